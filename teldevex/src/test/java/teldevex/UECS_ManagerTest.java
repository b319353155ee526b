/*
 * Drives one UECS_Manager, shared by every test in the class, over loopback UDP. Its hook counts
 * received datagrams so each test can wait for its own packets. Because myData and the counter
 * persist between tests, each test records the count before sending and waits for that count plus
 * its own packets.
 */
package teldevex;

import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.BeforeClass;
import org.junit.Test;

public class UECS_ManagerTest {

	static UECS_Manager manager;
	/**
	 * Written by the receive thread and read by the test thread, so it is volatile.
	 */
	static volatile int packets;

	@BeforeClass
	public static void start() throws Exception {
		manager = new UECS_Manager() {
			public void everyRecPacketTask() {
				packets++;
			}
		};
		Thread t = new Thread(manager::run);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Sends from an ephemeral port, so replies are not expected here.
	 */
	static void send(String xml, int port) throws Exception {
		try (DatagramSocket s = new DatagramSocket()) {
			byte[] b = xml.getBytes("UTF-8");
			s.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), port));
		}
	}

	/**
	 * Builds a DATA packet with region 1, order 1 and priority 29 fixed; only type, room and value
	 * vary.
	 */
	static String data(String type, int room, String value) {
		return "<?xml version=\"1.0\"?><UECS ver=\"1.00-E10\"><DATA type=\"" + type + "\" room=\"" + room
				+ "\" region=\"1\" order=\"1\" priority=\"29\">" + value + "</DATA><IP>192.0.2.7</IP></UECS>";
	}

	/**
	 * Waits up to 100 × 20 ms for the count. The extra 50 ms is needed because the hook counts a
	 * packet before receiveCCM stores its fields.
	 */
	static void waitPackets(int n) throws Exception {
		for (int i = 0; i < 100 && packets < n; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(50);
	}

	@Test
	public void receiveFillsRegisteredAndUnknown() throws Exception {
		CCMDATARecE10 temp = new CCMDATARecE10(1, 1, 1, 29, "InAirTemp.mIC");
		manager.myData.put_recCCM("気温", temp);
		int before = packets;
		send(data("InAirTemp.mIC", 1, "21.5"), UECS_Manager.DATA_PORT);
		send(data("SoilTemp.mIC", 1, "18"), UECS_Manager.DATA_PORT);
		send(data("SoilTemp.mIC", 1, "19.25"), UECS_Manager.DATA_PORT);
		// 壊れたパケット、数値でない値、room違いのDATAは登録CCMを変えない
		send("<UECS><DATA type=", UECS_Manager.DATA_PORT);
		send(data("InAirTemp.mIC", 1, "abc"), UECS_Manager.DATA_PORT);
		send(data("InAirTemp.mIC", 2, "99"), UECS_Manager.DATA_PORT);
		// Six datagrams were sent, including the malformed one, so the count still rises by six.
		waitPackets(before + 6);

		assertTrue(temp.validity);
		// The room-2 packet with value 99 does not overwrite 21.5, because room is part of the
		// match.
		assertEquals(21.5, temp.value, 0);
		assertEquals("192.0.2.7", temp.ip);
		assertEquals("1.00-E10", temp.ver);
		assertEquals("127.0.0.1", temp.address.getHostAddress());
		assertEquals(before + 6, packets);

		int soil = 0;
		for (CCMDATARecE10 r : manager.myData.unKnownCCM) {
			if (r.getType().equals("SoilTemp.mIC")) {
				soil++;
				assertEquals(19.25, r.value, 0);
				assertTrue(r.validity);
			}
		}
		// Both SoilTemp packets land in one unknown entry, which holds the later value 19.25.
		assertEquals(1, soil);
	}

	@Test
	public void valueExpiresAfterValidTime() throws Exception {
		CCMDATARecE10 hum = new CCMDATARecE10(1, 1, 1, 29, "InAirHumid.mIC");
		hum.valid_mSec = 300;
		manager.myData.put_recCCM("湿度", hum);
		// 受信したことのない値（計算値）は期限切れにならない
		CCMDATARecE10 derived = new CCMDATARecE10(1, 1, 1, 29, "InAirHD.cMC");
		derived.validity = true;
		manager.myData.put_recCCM("飽差", derived);
		int before = packets;
		send(data("InAirHumid.mIC", 1, "70"), UECS_Manager.DATA_PORT);
		waitPackets(before + 1);
		// Right after reception the age is under 300 ms, so the value stays valid.
		manager.task();
		assertTrue(hum.validity);
		// After 400 ms the age exceeds valid_mSec of 300, so the next task() invalidates the
		// value.
		Thread.sleep(400);
		manager.task();
		assertFalse(hum.validity);
		// derived never received a packet (lastrec 0), so it keeps its validity.
		assertTrue(derived.validity);
	}

	@Test
	public void flaggedSendRecordGoesOutOnce() throws Exception {
		CCMDATASendE10 s = new CCMDATASendE10(3, 1, 1, 10, "Time");
		s.address = InetAddress.getByName("127.0.0.1");
		s.value = 120000;
		s.isSend = true;
		manager.myData.put_sendCCM("Time", s);
		int before = packets;
		manager.sendPacket();
		manager.sendPacket();
		waitPackets(before + 2);
		assertFalse(s.isSend);
		// Two sendPacket calls produce a single packet, because the first call clears isSend. The
		// manager receives its own packet on 16520, which is why the count rises by one.
		assertEquals(before + 1, packets);
		// The lookup builds a record with the same key fields and relies on equals to find the
		// unknown entry.
		CCMDATARecE10 got = manager.myData.unKnownCCM.get(manager.myData.unKnownCCM.indexOf(new CCMDATARecE10(3, 1, 1, 10, "Time")));
		assertEquals(120000, got.value, 0);
	}

	@Test
	public void requestIsSentUntilTheAnswerMakesTheValueValid() throws Exception {
		CCMDATARecE10 rec = new CCMDATARecE10(6, 1, 2, 10, "opr.aSC");
		rec.setREQUEST(InetAddress.getByName("127.0.0.1"));
		manager.myData.put_recCCM("カーテン", rec);
		// Binding 16521 lets the test act as the node that answers REQUESTs.
		try (DatagramSocket node = new DatagramSocket(UECS_Manager.REQUEST_PORT)) {
			node.setSoTimeout(2000);
			manager.sendPacket();
			DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
			node.receive(p);
			assertTrue(new String(p.getData(), 0, p.getLength(), "UTF-8")
					.contains("<REQUEST type=\"opr.aSC\" room=\"6\" region=\"1\" order=\"2\"/>"));
			int before = packets;
			byte[] b = ("<?xml version=\"1.0\"?><UECS ver=\"1.00-E10\"><DATA type=\"opr.aSC\" room=\"6\" region=\"1\" order=\"2\" priority=\"10\">50</DATA><IP>127.0.0.1</IP></UECS>").getBytes("UTF-8");
			// The reply goes to the request's source port, which is 16520 because the manager
			// sends from its receiving socket.
			node.send(new DatagramPacket(b, b.length, p.getAddress(), p.getPort()));
			waitPackets(before + 1);
			assertTrue(rec.validity);
			assertEquals(50, rec.value, 0);

			// A timeout on this receive is the passing outcome, since a valid value must not be
			// requested again.
			node.setSoTimeout(300);
			manager.sendPacket();
			try {
				node.receive(p);
				fail("a valid value is not requested again");
			} catch (java.net.SocketTimeoutException e) {
			}
		}
	}
}
