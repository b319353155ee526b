/*
 * Builds the XML text of a request message naming a type, room, region and order, in the same way
 * as the data sender. setSendBuffer rebuilds the self-closing REQUEST element whenever an
 * attribute changes, and getStringCCM appends the closing UECS tag to it. The request text carries
 * no value and no priority attribute, yet priority still takes part in equality and hashing. init
 * points the address at the IPv4 limited broadcast address.
 */
package teldevex;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

public class CCMREQUESTSendE10 extends CCMDATA {

	public DecimalFormat df;
	public boolean isSend;
	public InetAddress address;
	public String ver = "1.00-E10";
	public String ip;
	private StringBuffer sendBuffer;
	/**
	 * Length of the full request element; getStringCCM cuts back to it before appending the
	 * closing tag, so repeated calls give the same text.
	 */
	private int sendBufferBaseLength;

	/**
	 * Creates sendBuffer before the first element is built. The attribute fields and ver are
	 * already set by then, and every overridden setter relies on the buffer existing.
	 */
	private void init(){
		df = new DecimalFormat();
		df.applyLocalizedPattern("#.###");

		try {
			address = InetAddress.getByName("255.255.255.255");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		sendBuffer = new StringBuffer(256);
		setSendBuffer();
	}

	public CCMREQUESTSendE10() {
		super();
		try {
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e1) {
			ip = "127.0.0.1";
		}
		init();
	}

	public CCMREQUESTSendE10(int room, int region, int order, int priority, String type){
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
		// The saved ints are written back if any of the four strings fails to parse. Type and the
		// element text change only once all four succeed.
		int _room,_region,_order,_priority;

		_room = this.room;
		_region = this.region;
		_order = this.order;
		_priority = this.priority;
		boolean isSuccess = true;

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

		String temp;
		try {
			temp = InetAddress.getLocalHost().toString();
			temp = temp.substring(temp.lastIndexOf("/")+1, temp.length());
		} catch (UnknownHostException e) {
			temp = "0.0.0.0";
		}

		sendBuffer.append("</UECS>");

		return sendBuffer.toString();
	}

	/**
	 * The element is closed inside the header itself, so the buffer is complete XML apart from the
	 * closing UECS tag that getStringCCM adds. For example, room 6 becomes the attribute text
	 * room="6".
	 */
	private void setSendBuffer(){
		sendBuffer.delete(0, sendBuffer.length());
		sendBuffer.append(
				"<?xml version=\"1.0\"?>"+
				"<UECS ver=\""+ver+"\">"+
				"<REQUEST type=\""+type+"\" room=\""+Integer.toString(room)+
				"\" region=\""+Integer.toString(region)+"\" order=\""+Integer.toString(order)+
				"\"/>"
		);
		sendBufferBaseLength = sendBuffer.length();
	}


	/**
	 * Equality and hashCode use all five attributes, priority included, so two requests that
	 * differ only in priority are distinct even though their text is identical.
	 */
	public boolean equals(Object obj) {
		boolean isTrue = false;

		if (obj != null && obj instanceof CCMREQUESTSendE10) {
			CCMREQUESTSendE10 cdr = (CCMREQUESTSendE10) obj;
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
