/*
 * Extends the UECS manager with a per-tick task. On ticks that fall in second 0 of a minute, it
 * writes the unknown records seen so far to test.html as an HTML table and prints it. On every
 * tick it sends pending packets. The constructor registers one received record with a request
 * aimed at the host named by the uecs.request.address property.
 */
package teldevex;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

/**
 * UECS_Managerの派生クラスです。task()を実装します。
 *
 */
public class MyTask extends UECS_Manager{

	Calendar cal;
	StringBuffer buf;

	int countWin;

	public MyTask() throws SocketException{
		super();
		countWin = 1;
		cal = GregorianCalendar.getInstance();
		buf = new StringBuffer();
		try {
			// The request is built from this record's attributes, so it asks for the same type,
			// room, region and order.
			CCMDATARecE10 recE10 = new CCMDATARecE10(6,1,2,10,"opr.aSC");
			recE10.setREQUEST(InetAddress.getByName(System.getProperty("uecs.request.address", "10.101.10.12")));
			myData.put_recCCM("カーテン",recE10);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}


	/**
	 * タスクです。
	 */
	public void task(){
		super.task();
		CCMDATARecE10 CCMrec = new CCMDATARecE10(); //処理用CCMデータ

		{
			cal.setTimeInMillis(System.currentTimeMillis());

			// The check reads the wall clock, so it fires only when a tick lands in second 0; with
			// a 1000 ms interval that is about once a minute.
			if(cal.get(GregorianCalendar.SECOND) == 0){
				buf.delete(0, buf.length());
				Iterator<CCMDATARecE10> itr2 = myData.unKnownCCM.iterator();
				buf.append("<html><body><Table border=\"1\">");
				while(itr2.hasNext()){
					CCMrec = itr2.next();
					// Text fields from received records are escaped before going into the table,
					// while the numbers and the address are written as they are.
					buf.append("<TR><TD></TD><TD>"+
							CCMrec.value+"</TD><TD>"+
							escapeHtml(CCMrec.type) + "</TD><TD>"+
							CCMrec.room+"</TD><TD>"+
							CCMrec.region + "</TD><TD>"+
							CCMrec.order + "</TD><TD>"+
							CCMrec.priority + "</TD><TD>"+
							CCMrec.address.getHostAddress()+"("+
							escapeHtml(CCMrec.ip) + ")"+"</TD><TD>"+
							escapeHtml(CCMrec.ver) + "</TD></TR>");
				}
				buf.append("</Table></body></html>");
				saveHtmlFile(buf);
				System.out.println("test:"+buf);
				System.out.println(myData.recCCM.get("カーテン").validity);
			}

			try {
				sendPacket();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

	}
	
	/**
	 * Null becomes the text "null"; e.g. a<b becomes a&lt;b.
	 */
	private static String escapeHtml(String s){
		if(s == null){
			return "null";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private boolean saveHtmlFile(StringBuffer buf){
		boolean success = false;
		try {
			// Passing false to FileWriter overwrites test.html in the working directory on each
			// save.
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter("test.html",false)));
			pw.print(buf);
			success = true;
			pw.close();
		} catch (IOException e) {
			success = false;
		}

		return success;
	}
}
