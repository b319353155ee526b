/*
 * Writes a snapshot of the CCM data held in a UserMap as an HTML status table and an XML data
 * series, each saved over its file in UTF-8 whenever run executes. Each run truncates both buffers
 * back to their fixed preambles and stamps the current time. It then lists the named CCMs from
 * keyset_recCCM, followed by the entries of unKnownCCM, writing either the value or "none"
 * according to each entry's validity. Text taken from the entries passes through escape before it
 * is placed in markup. With onlyXML true, no HTML rows are built and no HTML file is written. Save
 * failures go to UECSLoga_E10_2012Mie1.appendTextWithDate instead of being thrown.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;

import teldevex.CCMDATARecE10;
import teldevex.UserMap;

public class MakeWebTable extends Thread {
	boolean onlyXML = false;
	StringBuffer xmlBuf = new StringBuffer(
			"<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ System.getProperty("line.separator"));
	/**
	 * Fixed HTML preamble; its length, saved in the constructor, marks where each run starts
	 * rewriting.
	 */
	StringBuffer htmlBuf = new StringBuffer(
			"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"><HTML><HEAD>"
					+ "<META http-equiv=\"Content-Type\" content=\"text/html\"; charset=\"utf-8\">"
					+ "<META http-equiv=\"Content-Style-Type\" content=\"text/css\">"
					+ "<TITLE>" + "CCM受信状況" + "</TITLE></HEAD>"
					+ "<BODY bgcolor=\"#FFFFFF\"><H1 align=\"center\">＊＊＊　CCM受信状況　＊＊＊</H1>");

	/**
	 * Table header row, appended again after the timestamp on every run.
	 */
	String html2nd = "<CENTER><TABLE border=\"1\" cellpadding=\"1\" cellspacing=\"3\"><TBODY><TR><TH color=\"#FFFFFF\" bgcolor=\"#FF9933\">CCM名</TH><TH color=\"#FFFFFF\" bgcolor=\"#FF9933\">値</TH><TH color=\"#FFFFFF\" bgcolor=\"#FF9933\">type属性</TH><TH color=\"#FFFFFF\" bgcolor=\"#FF9933\">room/region/order/priority属性</TH><TH color=\"#FFFFFF\" bgcolor=\"#FF9933\">アドレス（カッコ内はCCMからの情報）</TH><TH color=\"#FFFFFF\" bgcolor=\"#FF9933\">UECSバージョン</TH></TR>";
	UserMap um;
	/**
	 * Up to three fraction digits: 3.14159 prints as 3.142, 20.0 as 20, with a dot on any default
	 * locale.
	 */
	DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.ROOT));

	/**
	 * 24-hour clock with zero-padded fields, shown in the page heading.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	Date date = new Date();
	Calendar cal = java.util.GregorianCalendar.getInstance();
	int bufbaselength = 0;
	int xmlbaselength = 0;
	/**
	 * Reused as the loop variable in run; the instance created here is replaced by the first entry
	 * read.
	 */
	CCMDATARecE10 cdr = new CCMDATARecE10();
	File htmlfile;
	File xmlfile;

	public MakeWebTable(UserMap _um, String htmlfilename, String xmlfilename) {
		um = _um;
		// These base lengths let run delete everything but the preambles, so tables from earlier
		// runs do not pile up.
		bufbaselength = htmlBuf.length();
		xmlbaselength = xmlBuf.length();
		htmlfile = new File(htmlfilename);
		xmlfile = new File(xmlfilename);
	}

	public void run() {
		date.setTime(System.currentTimeMillis());
		htmlBuf.delete(bufbaselength, htmlBuf.length());// 前にセットした重複バッファ開始位置からの文字列削除
		xmlBuf.delete(xmlbaselength, xmlBuf.length());// XML宣言以降を削除
		htmlBuf.append("<h2 align=\"center\">受信日時: " + sdf.format(date) + "</h2>");
		htmlBuf.append(html2nd);

		cal.setTime(date);
		// Numbers are written without padding: 9:05:03 gives hour="9" minute="5" second="3".
		xmlBuf.append("<UECS>" + System.getProperty("line.separator")
				+ "<DATASERIES year=\"" + Integer.toString(cal.get(Calendar.YEAR))
				+ "\"" + " month=\""
				+ Integer.toString(cal.get(Calendar.MONTH) + 1) + "\"" // Calendar.JUNE==5
				+ " day=\"" + Integer.toString(cal.get(Calendar.DATE)) + "\""
				+ " hour=\""
				+ Integer.toString(cal.get(Calendar.HOUR_OF_DAY)) + "\""
				+ " minute=\"" + Integer.toString(cal.get(Calendar.MINUTE)) + "\""
				+ " second=\"" + Integer.toString(cal.get(Calendar.SECOND)) + "\">"
				+ System.getProperty("line.separator"));

		// 受信CCM表
		Iterator<String> itr = um.keyset_recCCM().iterator();
		while (itr.hasNext()) {
			String str = itr.next();
			// The loop needs an entry for every key, since cdr.validity is read directly on the
			// next line.
			cdr = um.get_recCCM(str);
			// Valid entries show the value formatted by df; otherwise the value cell and the DATA
			// text are "none". The attributes are written in both cases.
			if(cdr.validity){ //正常な値が受信されているなら
				if (!onlyXML)
					htmlBuf.append("<TR><TD>" + escape(str)
							+ "</TD><TD>"
							+ df.format(cdr.value) + "</TD><TD>" + escape(cdr.getType())
							+ "</TD><TD>"
							+ Integer.toString(cdr.getRoom()) + "/"
							+ Integer.toString(cdr.getRegion()) + "/"
							+ Integer.toString(cdr.getOrder()) + "/"
							+ Integer.toString(cdr.getPriority())
							+ "</TD><TD><a href =\"http:/"
							+ escape(cdr.address) + "\">"
							+ escape(cdr.address) + "</a>(<a href = \"http://"
							+ escape(cdr.ip) +"\">"+ escape(cdr.ip) + "</a>)</TD><TD>"+ escape(cdr.ver) + "</TD>");
				// The XML row is written whether or not onlyXML is set; only the HTML row depends
				// on it.
				xmlBuf.append("<DATA name=\"" + escape(str) + "\" type=\"" + escape(cdr.getType())
						+ "\" room=\"" + Integer.toString(cdr.getRoom())
						+ "\" region=\"" + Integer.toString(cdr.getRegion())
						+ "\" order=\"" + Integer.toString(cdr.getOrder())
						+ "\" priority=\"" + Integer.toString(cdr.getPriority())
						+ "\">"
						+ df.format(cdr.value)
						+ "</DATA>" + System.getProperty("line.separator"));
			} else { //有効な値が無いなら
				if (!onlyXML)
					htmlBuf.append("<TR><TD>" + escape(str)
							+ "</TD><TD>none</TD><TD>" + escape(cdr.getType())
							+ "</TD><TD>" + Integer.toString(cdr.getRoom())
							+ "/" + Integer.toString(cdr.getRegion())
							+ "/" + Integer.toString(cdr.getOrder())
							+ "/" + Integer.toString(cdr.getPriority())
							+ "</TD><TD><a href =\"http:/"
							+ escape(cdr.address) + "\">"
							+ escape(cdr.address) + "</a>(<a href = \"http://"
							+ escape(cdr.ip) +"\">"+ escape(cdr.ip) + "</a>)</TD><TD>"+ escape(cdr.ver) + "</TD>");
				xmlBuf.append("<DATA name=\"" + escape(str) + "\" type=\"" + escape(cdr.getType())
						+ "\" room=\"" + Integer.toString(cdr.getRoom())
						+ "\" region=\"" + Integer.toString(cdr.getRegion())
						+ "\" order=\"" + Integer.toString(cdr.getOrder())
						+ "\" priority=\"" + Integer.toString(cdr.getPriority())
						+ "\">none</DATA>" 
						+ System.getProperty("line.separator"));
			}
		}

		// 未登録CCM表
		Iterator<CCMDATARecE10> itr2 = um.unKnownCCM.iterator();
		while (itr2.hasNext()) {
			cdr = itr2.next();
			if(cdr.validity){ //正常な値か
				if (!onlyXML)
					htmlBuf.append("<TR><TD></TD><TD>"
							+ df.format(cdr.value) + "</TD><TD>" + escape(cdr.getType())
							+ "</TD><TD>"
							+ Integer.toString(cdr.getRoom()) + "/"
							+ Integer.toString(cdr.getRegion()) + "/"
							+ Integer.toString(cdr.getOrder()) + "/"
							+ Integer.toString(cdr.getPriority())
							+ "</TD><TD><a href =\"http:/"
							+ escape(cdr.address) + "\">"
							+ escape(cdr.address) + "</a>(<a href = \"http://"
							+ escape(cdr.ip) +"\">"+ escape(cdr.ip) + "</a>)</TD><TD>"+ escape(cdr.ver) + "</TD>");
				xmlBuf.append("<DATA type=\"" + escape(cdr.getType())
						+ "\" room=\"" + Integer.toString(cdr.getRoom())
						+ "\" region=\"" + Integer.toString(cdr.getRegion())
						+ "\" order=\"" + Integer.toString(cdr.getOrder())
						+ "\" priority=\"" + Integer.toString(cdr.getPriority())
						+ "\">"
						+ df.format(cdr.value)
						+ "</DATA>" + System.getProperty("line.separator"));
			} else {
				if (!onlyXML)
					htmlBuf.append("<TR><TD></TD><TD>none</TD><TD>"
							+ escape(cdr.getType()) + "</TD><TD>"
							+ Integer.toString(cdr.getRoom()) + "/"
							+ Integer.toString(cdr.getRegion()) + "/"
							+ Integer.toString(cdr.getOrder()) + "/"
							+ Integer.toString(cdr.getPriority())
							+ "</TD><TD><a href =\"http:/"
							+ escape(cdr.address) + "\">"
							+ escape(cdr.address) + "</a>(<a href = \"http://"
							+ escape(cdr.ip) +"\">"+ escape(cdr.ip) + "</a>)</TD><TD>"+ escape(cdr.ver) + "</TD>");
				xmlBuf.append("<DATA type=\"" + escape(cdr.getType())
						+ "\" room=\"" + Integer.toString(cdr.getRoom())
						+ "\" region=\"" + Integer.toString(cdr.getRegion())
						+ "\" order=\"" + Integer.toString(cdr.getOrder())
						+ "\" priority=\"" + Integer.toString(cdr.getPriority())
						+ "\">none</DATA>"
						+ System.getProperty("line.separator"));
			}
		}
		if (!onlyXML) {
			htmlBuf.append("</TR></TBODT></TABLE><p>powered by UECSLoga(2012)</CENTER></BODY></HTML>");
			// A failed HTML write is only reported; the XML file is still closed out and saved.
			if (!saveFile(htmlfile, htmlBuf)) //htmlファイル出力
				UECSLoga_E10_2012Mie1.appendTextWithDate(htmlfile + "の保存に失敗しました");
		}
		// Closes the DATASERIES and UECS elements opened earlier in this run.
		xmlBuf.append("</DATASERIES>"
				+ System.getProperty("line.separator")
				+ "</UECS>");
		if (!saveFile(xmlfile, xmlBuf)) //xmlファイル出力
			UECSLoga_E10_2012Mie1.appendTextWithDate(xmlfile + "の保存に失敗しました");

	}

	// HTML/XML用に文字をエスケープ（環境制御設定の保存でも使う）
	static String escape(Object o) {
		String s = String.valueOf(o);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Covers the five characters special in text and quoted attributes: a<b&"c" becomes
			// a&lt;b&amp;&quot;c&quot;.
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// file上書き保存
	private boolean saveFile(File _file, StringBuffer buf) {
		boolean success = false;
		try {
			PrintWriter pw = new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(_file,
							false),"utf-8")));
			pw.print(buf);
			success = true;
			// Closing flushes the BufferedWriter; without it the buffered text might never reach
			// the file.
			pw.close();
		} catch (IOException e) {
			success = false;
		}
		return success;
	}

}
