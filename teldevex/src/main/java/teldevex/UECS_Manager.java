/*
 * Receives UECS DATA datagrams on UDP 16520, parses each one as XML and stores its value, sender
 * and time into the matching record in the shared UserMap, either a registered record or an entry
 * in the unknown list. A timer calls task() once a second, aligned to whole seconds, to invalidate
 * values older than their valid time. Subclasses extend task() and may call sendPacket() to send
 * flagged send records and REQUESTs. run() executes on its own thread and the timer on another,
 * and each record is locked while it is updated or expired.
 */
package teldevex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * UECSの送受信を管理するクラスです。
 * run()でCCMを受信し、intervalTimerStart()で毎秒task()を実行します。
 */
public class UECS_Manager {

	/**
	 * DATAを受信・送信するポート番号
	 */
	public static final int DATA_PORT = 16520;
	/**
	 * REQUESTを送るポート番号
	 */
	public static final int REQUEST_PORT = 16521;

	/**
	 * Shared by the receive thread, the timer thread and user code.
	 */
	public UserMap myData = new UserMap();
	/**
	 * Read only inside intervalTimerStart(), so a change after the timer starts has no effect.
	 */
	public int timer_interval_ms = 1000;

	/**
	 * The same socket both receives and sends, so outgoing DATA and REQUEST packets leave from
	 * port 16520, and nodes that reply to the source port reach run().
	 */
	private DatagramSocket socket;
	private Timer timer;
	private DocumentBuilder db;

	/**
	 * コンストラクタ。UDPポート16520を開きます。
	 */
	public UECS_Manager() throws SocketException {
		// Throws SocketException if 16520 is already bound, so only one instance can run per host.
		socket = new DatagramSocket(DATA_PORT);
		socket.setBroadcast(true);
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// A packet that carries a DOCTYPE fails to parse and is dropped by receiveCCM. If the
			// parser does not support this feature, the constructor fails with
			// IllegalStateException.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			db = dbf.newDocumentBuilder();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 受信ループです。パケット毎にeveryRecPacketTask()を呼び、CCMを登録済みまたは未登録の一覧へ入れます。
	 */
	public void run() {
		// The buffer is reused for every packet; a datagram longer than 4096 bytes is cut off and
		// then usually fails to parse.
		byte[] buf = new byte[4096];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(packet);
			} catch (IOException e) {
				// A failed receive is skipped, and the loop condition is checked again.
				continue;
			}
			// The hook runs before parsing, so it counts every datagram, including malformed ones.
			everyRecPacketTask();
			receiveCCM(packet);
		}
	}

	/**
	 * 受信パケット毎に呼ばれます。
	 */
	public void everyRecPacketTask() {
	}

	/**
	 * DATAを解析して該当するCCMへ値をセットします。解析できないパケットは読み飛ばします。
	 */
	private void receiveCCM(DatagramPacket packet) {
		CCMDATARecE10 rec = new CCMDATARecE10();
		String ver, ip, value;
		try {
			// Only the received length is parsed, so bytes left from an earlier, longer packet in
			// the shared buffer are ignored.
			Document doc = db.parse(new ByteArrayInputStream(packet.getData(), packet.getOffset(), packet.getLength()));
			Element uecs = doc.getDocumentElement();
			NodeList data = uecs.getElementsByTagName("DATA");
			// The root element must be UECS and hold at least one DATA element; only the first
			// DATA element is used.
			if (!"UECS".equals(uecs.getTagName()) || data.getLength() == 0) {
				return;
			}
			Element e = (Element) data.item(0);
			if (!rec.setAttribute(e.getAttribute("room"), e.getAttribute("region"), e.getAttribute("order"),
					e.getAttribute("priority"), e.getAttribute("type"))) {
				// A false return from setAttribute drops the packet before any record is touched.
				return;
			}
			value = e.getTextContent().trim();
			// A non-numeric value such as "abc" throws here and is caught below, which leaves
			// every record unchanged.
			rec.value = Double.parseDouble(value);
			ver = uecs.getAttribute("ver");
			NodeList ipList = uecs.getElementsByTagName("IP");
			// A packet with no IP element stores an empty string.
			ip = ipList.getLength() > 0 ? ipList.item(0).getTextContent().trim() : "";
		} catch (Exception e) {
			return;
		}

		// Registered records are checked first, using the same equals that the unknown list's
		// indexOf relies on.
		CCMDATARecE10 target = null;
		for (CCMDATARecE10 r : myData.recCCM.values()) {
			if (r.equals(rec)) {
				target = r;
				break;
			}
		}
		// An unregistered CCM reuses its existing unknown entry, so repeated packets update one
		// entry instead of adding duplicates.
		if (target == null) {
			int index = myData.unKnownCCM.indexOf(rec);
			if (index >= 0) {
				target = myData.unKnownCCM.get(index);
			} else {
				target = rec;
			}
		}
		// Locks on the same monitor as expire(), so the timer never sees a half-written value,
		// time and validity.
		synchronized (target) {
			target.value = rec.value;
			target.address = packet.getAddress();
			target.ip = ip;
			target.ver = ver;
			target.lastrec = System.currentTimeMillis();
			target.validity = true;
		}
		// A new record is added only after its fields are filled, so readers of the list never see
		// an empty entry.
		if (target == rec) {
			myData.unKnownCCM.add(rec);
		}
	}

	/**
	 * 毎秒のタスクです。受信してから有効時間を過ぎた値を無効にします（受信したことのない値、例えば計算値は対象外）。
	 */
	public void task() {
		// One timestamp is taken for the whole pass, so every record is compared against the same
		// now.
		long now = System.currentTimeMillis();
		for (CCMDATARecE10 r : myData.recCCM.values()) {
			expire(r, now);
		}
		for (CCMDATARecE10 r : myData.unKnownCCM) {
			expire(r, now);
		}
	}

	private void expire(CCMDATARecE10 r, long now) {
		synchronized (r) {
			// lastrec 0 marks a value that was never received, and such a value is never expired.
			// Example: with valid_mSec 300, a value received at t stays valid at t+300 and becomes
			// invalid at t+400.
			if (r.validity && r.lastrec != 0 && now - r.lastrec > r.valid_mSec) {
				r.validity = false;
			}
		}
	}

	/**
	 * タイマーを開始します。各秒の始まりにtask()を実行するので、毎分の0秒にも必ず実行されます。
	 */
	public void intervalTimerStart() {
		// new Timer(String) creates a non-daemon thread, which keeps the JVM alive after main
		// returns.
		timer = new Timer("UECS timer");
		long now = System.currentTimeMillis();
		// The first delay is 1000 - now % 1000. For example, at now ending in 250 ms the delay is
		// 750, so the first run lands on the next whole second. Fixed-rate scheduling then keeps
		// later runs on second boundaries.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				try {
					// An exception that escaped run() would cancel the Timer, so it is caught to
					// keep the ticks going.
					task();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000 - now % 1000, timer_interval_ms);
	}

	/**
	 * 送信フラグの立ったCCMをポート16520へ、要求が必要で値が無効なCCMのREQUESTをポート16521へ送ります。
	 */
	public void sendPacket() throws IOException {
		// sendCCM is a ConcurrentHashMap, so this loop may run while other threads put into it.
		for (CCMDATASendE10 s : myData.sendCCM.values()) {
			if (s.isSend) {
				send(s.getStringCCM(), s.address, DATA_PORT);
				// Clearing the flag makes each flag produce one packet. If send throws first, the
				// flag stays set and the rest of the loop is skipped.
				s.isSend = false;
			}
		}
		for (CCMDATARecE10 r : myData.recCCM.values()) {
			// A REQUEST goes out on every call while the value is invalid, and stops once an
			// answer makes it valid.
			if (r.needReq && r.reqCCM != null && !r.validity) {
				send(r.reqCCM.getStringCCM(), r.reqCCM.address, REQUEST_PORT);
			}
		}
	}

	private void send(String text, InetAddress address, int port) throws IOException {
		// Text is sent as UTF-8, the same encoding the test nodes use.
		byte[] b = text.getBytes("UTF-8");
		socket.send(new DatagramPacket(b, b.length, address, port));
	}
}
