/*
 * Builds the XML text of one outgoing CCM message: a header with version, type and the room,
 * region, order and priority attributes, then the formatted value and the host's IP. The header is
 * cached in sendBuffer, and setSendBuffer rebuilds it whenever one of those attributes is set.
 * getStringCCM cuts the buffer back to the header length and appends the current value and trailer
 * on each call, so the header is not rebuilt per message. init creates the buffer, so both
 * constructors run it once the attributes are in place.
 */
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import teldevex.CCMDATA;

@SuppressWarnings("serial")
public class CCMDATASendTime extends CCMDATA {

	public DecimalFormat df;
	public Calendar cal = GregorianCalendar.getInstance();
	public InetAddress address;
	public String ver = "1.00-E10";
	public String ip;
	private String name;
	private StringBuffer sendBuffer;
	private String footer = "</DATA></UECS>";
	/**
	 * Length of the cached header; everything after this index is the value part that getStringCCM
	 * rewrites.
	 */
	private int sendBufferBaseLength;

	private void init() {
		// Both constructors set the address written in <IP>.
		try {
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			ip = "127.0.0.1";
		}
		df = new DecimalFormat();
		// Up to three fraction digits with trailing zeros dropped: 21.5 prints as 21.5, 1.23456 as
		// 1.235. The root locale's symbols keep the dot as the decimal point on any default locale.
		df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
		df.applyLocalizedPattern("#.###");
		try {
			// On failure the stack trace is printed and address stays null.
			address = InetAddress.getByName("255.255.255.255");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		sendBuffer = new StringBuffer(256);
		setSendBuffer();
	}

	public CCMDATASendTime() {
		init();
	}

	public CCMDATASendTime(int room, int region, int order, int priority,
			String type, String name) {
		super(room, region, order, priority, type);
		this.name = name;

		// Runs after super and the name are set, so the first header already carries the given
		// attributes.
		init();
	}

	public void setAttribute(int room, int region, int order, int priority,
			String type) {
		this.room = room;
		this.region = region;
		this.order = order;
		this.priority = priority;
		this.type = type;
		setSendBuffer();
	}

	public boolean setAttribute(String room, String region, String order,
			String priority, String type) {
		int _room = this.room;
		int _region = this.region;
		int _order = this.order;
		int _priority = this.priority;
		boolean isSuccess = true;
		// If any of the four numbers fails to parse, the catch restores all four old values and
		// returns false. Type is assigned only after all parses pass, so a region of "x" leaves
		// both type and room unchanged.
		try {
			this.room = Integer.parseInt(room);
			this.region = Integer.parseInt(region);
			this.order = Integer.parseInt(order);
			this.priority = Integer.parseInt(priority);
			this.type = type;

			setSendBuffer();
		} catch (Exception e) {
			this.room = _room;
			this.order = _order;
			this.priority = _priority;
			this.region = _region;
			isSuccess = false;
		}
		return isSuccess;
	}

	public void setRoom(int _room) {
		room = _room;
		setSendBuffer();
	}

	public void setRegion(int _region) {
		region = _region;
		setSendBuffer();
	}

	public void setOrder(int _order) {
		order = _order;
		setSendBuffer();
	}

	public void setPriority(int _priority) {
		priority = _priority;
		setSendBuffer();
	}
	public void setType(String _type) {
		type = _type;
		setSendBuffer();
	}

	public String getStringCCM() {
		// Drops the previous value and trailer: with a 120-character header and a 150-character
		// last message, characters 120 to 149 are removed.
		sendBuffer.delete(sendBufferBaseLength, sendBuffer.length());
		sendBuffer.append(df.format(value));
		sendBuffer.append("</DATA><IP>" + ip + "</IP></UECS>");

		return sendBuffer.toString();
	}

	// attribute部分をStringBufferへセットする。
	private void setSendBuffer() {
		sendBuffer.delete(0, sendBuffer.length());
		sendBuffer.append("<?xml version=\"1.0\"?><UECS ver=\"" + ver + "\">"
				+ "<DATA type=\"" + type + "\" room=\"" + Integer.toString(room)
				+ "\" region=\"" + Integer.toString(region) + "\" order=\""
				+ Integer.toString(order) + "\" priority=\""
				+ Integer.toString(priority) + "\">");
		sendBufferBaseLength = sendBuffer.length();
	}
	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return name;
	}
}
