/*
 * Extends the base record with the sender's address, version and IP text, timing fields, and an
 * optional request object that setREQUEST builds from this record's own attributes.
 */
package teldevex;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class CCMDATARecE10 extends CCMDATA {

	public InetAddress address;
	public long lastrec;
	public long valid_mSec = 60 * 1000;
	public boolean validity = false;

	public String ver = "";
	public String ip = "127.0.0.1";


	public boolean needReq = false;

	public CCMREQUESTSendE10 reqCCM = null;

	public CCMDATARecE10() {
		super();
		try {
			address = InetAddress.getByName("127.0.0.1");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

	}



	public CCMDATARecE10(int room, int region, int order, int priority, String type){
		super(room,region,order,priority,type);
		try {
			address = InetAddress.getByName("127.0.0.1");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Equality and hashCode both use only the five attributes, so records with the same room,
	 * region, order, priority and type match as keys whatever their value or address.
	 */
	public boolean equals(Object obj) {
		boolean isTrue = false;

		if (obj != null && obj instanceof CCMDATARecE10) {
			CCMDATARecE10 cdr = (CCMDATARecE10) obj;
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


	/**
	 * The request copies the attributes as they are now, and later changes to this record do not
	 * reach it until setREQUEST is called again.
	 */
	public void setREQUEST(InetAddress address){
		reqCCM = new CCMREQUESTSendE10(room,region,order,priority,type);
		reqCCM.address = address;
		needReq = true;
	}

	public void removeRequest(){
		reqCCM = null;
		needReq = false;
	}
}
