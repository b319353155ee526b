/*
 * Builds the XML text of one data message from the record's attributes and value. The header, from
 * the XML declaration to the opening DATA tag, is kept in sendBuffer. setSendBuffer rebuilds it
 * whenever an attribute changes, through init, both setAttribute forms and every overridden
 * setter. getStringCCM then trims the buffer back to that header and appends the formatted value
 * and a trailer with the local host's address, so each call reflects the current value.
 */
package teldevex;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CCMDATASendE10 extends CCMDATA {

	public DecimalFormat df;
	public boolean isSend;
	public InetAddress address;
	public String ver = "1.00-E10";
	public String ip;
	private StringBuffer sendBuffer;
	private String footer = "</DATA></UECS>";
	/**
	 * Length of the header in sendBuffer; everything after it is the value and trailer, rebuilt on
	 * each call of getStringCCM.
	 */
	private int sendBufferBaseLength;

	/**
	 * Runs after the superclass constructor and the field initializers, so ver and the attributes
	 * are already set when the first header is built. sendBuffer must be created here before any
	 * setter runs, since every setter rebuilds it.
	 */
	private void init(){
		df = new DecimalFormat();
		// At most three decimals and no trailing zeros: 21.5 gives "21.5", 0.12345 gives "0.123".
		// The root locale's symbols keep the dot as the decimal point on any default locale.
		df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
		df.applyLocalizedPattern("#.###");

		try {
			// -Duecs.address=127.0.0.1 keeps the data on this machine.
			address = InetAddress.getByName(System.getProperty("uecs.address", "255.255.255.255"));
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		sendBuffer = new StringBuffer(256);
		setSendBuffer();
	}

	public CCMDATASendE10() {
		super();
		try {
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e1) {
			ip = "127.0.0.1";
		}
		init();
	}

	public CCMDATASendE10(int room, int region, int order, int priority, String type){
		super(room,region,order,priority,type);
		init();
	}

	/**
	 * 属性を設定します
	 */
	public void setAttribute(int room,int region,int order,int priority,String type){
		this.room = room;
		this.region = region;
		this.order = order;
		this.priority = priority;
		this.type = type;

		setSendBuffer();

	}

	/**
	 * 属性をセットしようと試みます。
	 * @param room 部屋番号
	 * @param region 地域番号
	 * @param order 順番号
	 * @param priority 優先順位
	 * @param type タイプ
	 * @return セットができたかどうか。
	 */
	public boolean setAttribute(String room,
			String region,
			String order,
			String priority,
			String type){
		int _room,_region,_order,_priority;

		_room = this.room;
		_region = this.region;
		_order = this.order;
		_priority = this.priority;
		boolean isSuccess = true;

		// If any of the four strings fails to parse, setSendBuffer is never reached, so the header
		// keeps the restored attributes and needs no rebuild.
		try{
			this.room = Integer.parseInt( room );
			this.region = Integer.parseInt( region );
			this.order = Integer.parseInt( order );
			this.priority = Integer.parseInt( priority );
			this.type = type;
			setSendBuffer();
		}catch(Exception e){
			this.room = _room;
			this.order = _order;
			this.priority = _priority;
			this.region = _region;
			isSuccess = false;
		}
		return isSuccess;
	}

	public void setRoom(int _room) {
		super.setRoom(_room);
		setSendBuffer();
	}


	public void setRegion(int _region) {
		super.setRegion(_region);
		setSendBuffer();
	}


	public void setOrder(int _order) {
		super.setOrder(_order);
		setSendBuffer();
	}


	public void setPriority(int _priority) {
		super.setPriority(_priority);
		setSendBuffer();
	}


	public void setType(String _type) {
		super.setType(_type);
		setSendBuffer();
	}


	public String getStringCCM(){
		sendBuffer.delete(sendBufferBaseLength, sendBuffer.length());
		sendBuffer.append(df.format(value));

		String temp;
		try {
			// InetAddress.toString gives the host name, a slash and the literal address, so only
			// the text after the last slash is kept. If the local host cannot be resolved, the
			// fallback text in the catch is used instead.
			temp = InetAddress.getLocalHost().toString();
			temp = temp.substring(temp.lastIndexOf("/")+1, temp.length());
		} catch (UnknownHostException e) {
			temp = "0.0.0.0";
		}

		sendBuffer.append("</DATA><IP>"+temp+"</IP></UECS>");

		return sendBuffer.toString();
	}

	private void setSendBuffer(){
		sendBuffer.delete(0, sendBuffer.length());
		sendBuffer.append(
				"<?xml version=\"1.0\"?>"+
				"<UECS ver=\""+ver+"\">"+
				"<DATA type=\""+type+"\" room=\""+Integer.toString(room)+
				"\" region=\""+Integer.toString(region)+"\" order=\""+Integer.toString(order)+
				"\" priority=\""+Integer.toString(priority)+"\">"
		);
		sendBufferBaseLength = sendBuffer.length();
	}


	/**
	 * Matches on the five attributes only, and hashCode combines the same fields. For example, an
	 * empty type (hash 0) with room, region, order and priority all 1 gives 19 + 23 + 47 + 43 =
	 * 132.
	 */
	public boolean equals(Object obj) {
		boolean isTrue = false;

		if (obj != null && obj instanceof CCMDATASendE10) {
			CCMDATASendE10 cdr = (CCMDATASendE10) obj;
			if (room == cdr.room
					&& region == cdr.region
					&& order == cdr.order
					&& priority == cdr.priority
					&& cdr.type.equals(type)) {

				isTrue = true;

			}
		}
		return isTrue;
	}

	public int hashCode(){
		int temp = type.hashCode()*13 + room*19 + region*23 + order*47+ priority*43;
		return temp;
	}
}
