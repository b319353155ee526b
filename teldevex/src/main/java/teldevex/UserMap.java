/*
 * Holds the state shared by the receive thread, the timer task and user code: registered receive
 * records and send records keyed by name, plus the unknown records found by the receiver. The put,
 * get and clear methods pass straight through to the maps.
 */
package teldevex;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 受信CCMと送信CCMを名前で保持するクラスです。
 */
public class UserMap {

	/**
	 * 登録された受信CCM（登録順）
	 */
	public Map<String, CCMDATARecE10> recCCM = new LinkedHashMap<String, CCMDATARecE10>();

	/**
	 * 送信CCM（UECS_Managerが送信します）
	 */
	Map<String, CCMDATASendE10> sendCCM = new ConcurrentHashMap<String, CCMDATASendE10>();

	/**
	 * 登録されていない受信CCM。受信スレッドが追加する間も他のスレッドが読むので、追加のみで減りません。
	 */
	public List<CCMDATARecE10> unKnownCCM = new CopyOnWriteArrayList<CCMDATARecE10>();

	/**
	 * Putting an existing name replaces its record.
	 */
	public void put_recCCM(String name, CCMDATARecE10 ccm){
		recCCM.put(name, ccm);
	}

	/**
	 * @return 名前の受信CCM、無ければnull
	 */
	public CCMDATARecE10 get_recCCM(String name){
		return recCCM.get(name);
	}

	/**
	 * Returns the map's live key view, so later puts and clears show through it.
	 */
	public Set<String> keyset_recCCM(){
		return recCCM.keySet();
	}

	public void clear_recCCM(){
		recCCM.clear();
	}

	public void put_sendCCM(String name, CCMDATASendE10 ccm){
		sendCCM.put(name, ccm);
	}

	public CCMDATASendE10 get_sendCCM(String name){
		return sendCCM.get(name);
	}

	public void clear_sendCCM(){
		sendCCM.clear();
	}
}
