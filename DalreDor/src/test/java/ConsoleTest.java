import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;

import javax.mail.internet.MimeMessage;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import teldevex.CCMDATARecE10;
import teldevex.UECS_Manager;
import teldevex.UserMap;

/**
 * 同梱の設定ファイルでコンソールをmainから起動し、2回の毎分処理を待って各ジョブの結果を確かめます。
 */
public class ConsoleTest {

	static GreenMail smtp;
	static DatagramSocket node;
	/**
	 * Written by the node thread and read by the test thread, hence volatile.
	 */
	static volatile String request;
	static File sendFile = new File("target/SendTest.xml");
	/**
	 * Starting one second early leaves a margin, so files modified in the starting second still
	 * count as new in newest().
	 */
	static long start = System.currentTimeMillis() - 1000;
	/**
	 * Unique for each run, so stop() deletes only the rows this run inserted.
	 */
	static String gh = "console" + System.nanoTime();
	static int routineHour, routineMinute;

	/**
	 * Each row holds a CCM type, room and value. Room "0" marks an outdoor reading, which data()
	 * sends with region 41 instead of 1.
	 */
	static final String[][] NODE = {
		{"InAirTemp.mIC", "1", "24"}, {"InAirHumid.mIC", "1", "70"}, {"InAirCO2.mIC", "1", "380"},
		{"WAirTemp.mO", "0", "15"}, {"WAirHumid.mO", "0", "60"}, {"WRadiation.mO", "0", "0.5"},
		{"VenFan.mIC", "1", "0"}, {"IrHtr.mIC", "1", "0"}, {"HeatHP.mIC", "1", "0"}, {"CoolHP.mIC", "1", "0"},
		{"CO2Burn.mIC", "1", "0"}, {"SoilTemp.mIC", "1", "18"}, {"VenRfWin.mIC", "1", "30"}};

	/**
	 * For example, data("WAirTemp.mO", "0", "15") gives a DATA element with room 0, region 41,
	 * order 1, priority 29 and body 15, followed by IP 127.0.0.1.
	 */
	static byte[] data(String type, String room, String value) throws Exception {
		return ("<?xml version=\"1.0\"?><UECS ver=\"1.00-E10\"><DATA type=\"" + type + "\" room=\"" + room + "\" region=\""
				+ ("0".equals(room) ? "41" : "1") + "\" order=\"1\" priority=\"29\">" + value + "</DATA><IP>127.0.0.1</IP></UECS>").getBytes("UTF-8");
	}

	/**
	 * Writes a ROUTINE entry with value 3 and a ONETIME entry with value 4 for today, both at
	 * routineHour:routineMinute, then appends extra. The attr.replace calls change the type to
	 * rcR.mC and rcO.mC. One is added to the month because Calendar.MONTH counts from 0.
	 */
	static void writeSendFile(String extra) throws Exception {
		String attr = " type=\"rcA.mC\" room=\"1\" region=\"1\" order=\"1\" priority=\"10\"";
		Calendar c = Calendar.getInstance();
		Files.write(sendFile.toPath(), ("<ROOT><ROUTINE name=\"r\"" + attr.replace("rcA", "rcR") + " hour=\"" + routineHour + "\" minute=\"" + routineMinute
				+ "\" value=\"3\"/><ONETIME name=\"o\"" + attr.replace("rcA", "rcO") + " year=\"" + c.get(Calendar.YEAR) + "\" month=\"" + (c.get(Calendar.MONTH) + 1)
				+ "\" day=\"" + c.get(Calendar.DATE) + "\" hour=\"" + routineHour + "\" minute=\"" + routineMinute + "\" value=\"4\"/>" + extra + "</ROOT>").getBytes("UTF-8"));
	}

	/**
	 * Polls every 100 ms until the current second lies within from..to inclusive. waitSecond(0, 0)
	 * waits for the start of a minute, and returns at once if the clock is already in second 0.
	 */
	static void waitSecond(int from, int to) throws Exception {
		int s;
		while ((s = Calendar.getInstance().get(Calendar.SECOND)) < from || s > to) Thread.sleep(100);
	}

	@BeforeClass
	public static void runConsole() throws Exception {
		smtp = new GreenMail(new ServerSetup(2525, "127.0.0.1", "smtp"));
		smtp.start();
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "")) {
			// Runs uecs.sql as a single script, so the uecsdata table exists before the
			// application inserts rows.
			c.createStatement().execute(new String(Files.readAllBytes(Paths.get("uecs.sql")), "UTF-8"));
		}
		// ノードの代わり：要求(16521)に答え、各CCMを送る
		node = new DatagramSocket(UECS_Manager.REQUEST_PORT);
		Thread n = new Thread(() -> {
			try {
				DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
				// Only the first request is received; the reply goes to the sender's address, and
				// all later traffic is the fixed NODE loop.
				node.receive(p);
				request = new String(p.getData(), 0, p.getLength(), "UTF-8");
				byte[] b = data("VenRfWin.mIC", "1", "30");
				node.send(new DatagramPacket(b, b.length, p.getAddress(), UECS_Manager.DATA_PORT));
				while (true) {
					for (String[] d : NODE) {
						b = data(d[0], d[1], d[2]);
						node.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), UECS_Manager.DATA_PORT));
					}
					Thread.sleep(500);
				}
			} catch (Exception e) {
			}
		});
		n.setDaemon(true);
		n.start();

		// Stays clear of the minute boundary, so the minute computed next is still the next one
		// while the schedule is written and the application starts.
		waitSecond(5, 45);
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MINUTE, 1);
		routineHour = next.get(Calendar.HOUR_OF_DAY);
		routineMinute = next.get(Calendar.MINUTE);
		writeSendFile("");
		Thread t = new Thread(() -> {
			try {
				UECSLoga_E10_2012Mie1.main(new String[] {"InitUECS.xml", sendFile.getPath()});
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
		while (UECSLoga_E10_2012Mie1.mytask == null) Thread.sleep(100);
		Thread.sleep(2000);
		// Adding a JUST entry makes the file differ from what was loaded at startup.
		writeSendFile("<JUST name=\"j\" type=\"rcJ.mC\" room=\"1\" region=\"1\" order=\"1\" priority=\"10\" value=\"5\"/>");
		// Moving the timestamp 5 s into the future makes the change visible even if it falls in
		// the same second as the first write.
		sendFile.setLastModified(System.currentTimeMillis() + 5000);
		UECSLoga_E10_2012Mie1.sendTime = true;
		UECSLoga_E10_2012Mie1.jPanelPostgre.dbs.greenhouse = gh;
		// invokeAndWait runs the clicks on the Swing event thread and returns only after they
		// finish, so the minute wait starts with everything switched on.
		SwingUtilities.invokeAndWait(() -> {
			UECSLoga_E10_2012Mie1.jPanelMailSendBasic.jToggleButtonSet.doClick();
			UECSLoga_E10_2012Mie1.jPanelEnvCont.jToggleEnvCont.doClick();
			UECSLoga_E10_2012Mie1.jPanelPostgre.jRadioButtonUpDate.setSelected(true);
		});
		// 1回目の毎分処理の後、保存ボタンを押し、2回目（警報メール）を待つ
		waitSecond(0, 0);
		// Leaves second 0, so the next waitSecond(0, 0) waits for the following minute instead of
		// returning at once.
		waitSecond(2, 59);
		UECSLoga_E10_2012Mie1.pushSaveButton = true;
		UECSLoga_E10_2012Mie1.saveSysLog = true;
		waitSecond(0, 0);
		// Gives the second per-minute run three seconds to write its files and rows before any
		// test reads them.
		Thread.sleep(3000);
	}

	@AfterClass
	public static void stop() throws Exception {
		smtp.stop();
		// Closing the socket also ends the node thread.
		node.close();
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
				PreparedStatement ps = c.prepareStatement("DELETE FROM uecsdata WHERE greenhouse = ?")) {
			ps.setString(1, gh);
			ps.execute();
		}
	}

	/**
	 * Returns the first record of this type in unKnownCCM, or null if there is none.
	 */
	static CCMDATARecE10 unknown(String type) {
		for (CCMDATARecE10 r : UECSLoga_E10_2012Mie1.mytask.myData.unKnownCCM)
			if (r.getType().equals(type)) return r;
		return null;
	}

	static File newest(String prefix) {
		File found = null;
		for (File f : new File("DATA").listFiles())
			if (f.getName().startsWith(prefix) && f.lastModified() >= start && (found == null || f.getName().compareTo(found.getName()) > 0)) found = f;
		assertNotNull(prefix, found);
		return found;
	}

	static String read(File f, String cs) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), cs);
	}

	/**
	 * Searches depth-first and returns the first component of that type at any depth, or null if
	 * there is none.
	 */
	static Component find(Container c, Class<?> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) return k;
			Component f = k instanceof Container ? find((Container) k, type) : null;
			if (f != null) return f;
		}
		return null;
	}

	@Test
	public void startRegistersAndOffersTheNames() {
		// Joins the console text with the newest syslog file, since a message may appear in
		// either.
		String log = UECSLoga_E10_2012Mie1.getText() + read(newest("syslog"));
		assertTrue(log.contains("受信CCMの登録は正常に終了し、合計\"12\"個登録しました"));
		assertTrue(log.contains("上限警報(室内気温が23.0以上"));
		JPanelYamanashi1 room = UECSLoga_E10_2012Mie1.jPanelEnvCont.listRoom.get(0).jPanelYamanashi;
		javax.swing.JComboBox<?> combo = (javax.swing.JComboBox<?>) room.tableCCM.getColumnModel().getColumn(2).getCellEditor()
				.getTableCellEditorComponent(room.tableCCM, "室内気温", false, 0, 2);
		// The editor offered for column 2 holds 17 names, with the cell's current name first.
		assertEquals(17, combo.getItemCount());
		assertEquals("室内気温", combo.getItemAt(0));
	}

	@Test
	public void badAlertLevelIsLoggedAndTheGraphsStillRegister() throws Exception {
		File f = new File("target/BadAlert.xml");
		// String.replace empties every value="23" in the shipped file, so the alert level cannot
		// be parsed while the graph entries stay valid.
		Files.write(f.toPath(), read(new File("InitUECS.xml"), "UTF-8").replace("value=\"23\"", "value=\"\"").getBytes("UTF-8"));
		ReadInitFile rif = new ReadInitFile(f.getPath(), new UserMap());
		assertEquals(1, rif.GraphMinMap.size());
		assertEquals(1, rif.GraphDailyMap.size());
		assertTrue(UECSLoga_E10_2012Mie1.getText().contains("設定ファイルのALERT解析中にエラーが発生しました"));
	}

	/**
	 * Reads as Shift-JIS and wraps checked exceptions, so tests without a throws clause can call
	 * it.
	 */
	static String read(File f) {
		try {
			return read(f, "Shift-JIS");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void receivesRequestsAndCounts() {
		// The received request is passed as the failure message, so a mismatch shows what actually
		// arrived.
		assertTrue(request, request.contains("<REQUEST type=\"VenRfWin.mIC\" room=\"1\" region=\"1\" order=\"1\"/>"));
		assertEquals(30, UECSLoga_E10_2012Mie1.mytask.myData.get_recCCM("天窓開度").value, 0);
		assertTrue(UECSLoga_E10_2012Mie1.mytask.myData.get_recCCM("室内気温").validity);
		String log = UECSLoga_E10_2012Mie1.getText() + read(newest("syslog"));
		// The first and last positions are equal only if the warning appears at most once,
		// although the packet arrives every 500 ms; the next line checks that it appears at all.
		assertEquals(log.indexOf("未登録のCCM \"SoilTemp.mIC\""), log.lastIndexOf("未登録のCCM \"SoilTemp.mIC\""));
		assertTrue(log.contains("未登録のCCM \"SoilTemp.mIC\""));
		// The pattern requires a positive count with no leading zero.
		assertTrue(UECSLoga_E10_2012Mie1.jLabelPacketCount.getText().matches("受信パケット: [1-9][0-9]* /秒"));
	}

	@Test
	public void sendsTimeDateAndTheSchedule() {
		assertNotNull(unknown("Time"));
		Calendar c = Calendar.getInstance();
		// Date is encoded as (year - 2000) * 10000 + month * 100 + day, with month moved from
		// 0-based to 1-based.
		assertEquals((c.get(Calendar.YEAR) - 2000) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DATE), unknown("Date").value, 0);
		// Values 3, 4 and 5 come from the ROUTINE, ONETIME and JUST entries written during setup.
		assertEquals(3, unknown("rcR.mC").value, 0);
		assertEquals(4, unknown("rcO.mC").value, 0);
		assertEquals(5, unknown("rcJ.mC").value, 0);
		String log = read(newest("syslog"));
		assertTrue(log.contains("データ送信 : <DATA type=\"rcJ.mC\""));
		assertTrue(log.contains("送信設定ファイルが更新されました"));
		assertTrue(log.contains("データ送信 : <DATA type=\"rcR.mC\""));
	}

	@Test
	public void computesDerivedValuesAndMailsTheAlert() throws Exception {
		CCMDATARecE10 h = UECSLoga_E10_2012Mie1.mytask.myData.get_recCCM("室内エンタルピー");
		assertTrue(h.validity);
		// 24 and 70 are the InAirTemp and InAirHumid values sent by the node thread.
		assertEquals(TempHumid.getEnthalpy(24, 70), h.value, 1e-9);
		assertEquals(TempHumid.getVaperDef(24, 70), UECSLoga_E10_2012Mie1.mytask.myData.get_recCCM("室内飽差").value, 1e-9);
		assertTrue(UECSLoga_E10_2012Mie1.mytask.myData.get_recCCM("換気量").value > 0);
		// 1分以上続いた判定は0秒毎なので、時刻の揺れで次の分になることがある
		assertTrue(smtp.waitForIncomingEmail(65000, 1));
		MimeMessage[] m = smtp.getReceivedMessages();
		assertEquals(1, m.length);
		assertEquals("UECS警報", m[0].getSubject());
		// The node's temperature of 24 is above the level of 23 in the shipped settings.
		assertTrue(((String) m[0].getContent()).contains("上限警報: 室内気温が23を上回る状態が"));
	}

	@Test
	public void savesLogsWebFilesGraphsAndRows() throws Exception {
		String csv = read(newest("uecslog"));
		assertTrue(csv.startsWith("CCM名,室内気温,室内湿度"));
		// These are the node's readings in NODE order, from indoor temperature through roof window
		// opening.
		assertTrue(csv.contains(",24,70,380,15,60,0.5,30,"));
		assertTrue(read(newest("unknownuecslog")).contains("SoilTemp.mIC"));
		assertTrue(read(new File("DATA/table.html"), "UTF-8").contains("<TR><TD>室内気温</TD><TD>24</TD><TD>InAirTemp.mIC</TD><TD>1/1/1/29</TD>"));
		assertTrue(read(new File("DATA/table.xml"), "UTF-8").contains("<DATA name=\"室内湿度\" type=\"InAirHumid.mIC\" room=\"1\" region=\"1\" order=\"1\" priority=\"29\">70</DATA>"));
		assertTrue(newest("Graph0.jpg").length() > 0);
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
				PreparedStatement ps = c.prepareStatement("SELECT value FROM uecsdata WHERE greenhouse = ? AND name = ?")) {
			ps.setString(1, gh);
			ps.setString(2, "室内CO2");
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			assertEquals(380, rs.getDouble(1), 0);
		}
	}

	@Test
	public void roomControlSendsItsDecisions() {
		JPanelYamanashi1 room = UECSLoga_E10_2012Mie1.jPanelEnvCont.listRoom.get(0).jPanelYamanashi;
		// 燃焼暖房15℃・HP暖房18℃に対し室温24℃なのでoff、冷房は無制御
		assertEquals("通常（off）", room.dtmStatusMonitor.getValueAt(1, 1));
		assertEquals("自律", room.dtmStatusMonitor.getValueAt(3, 1));
		// Zero matches the off state at 24 °C; no CoolHP.rcA record means nothing was sent for
		// cooling.
		assertEquals(0, unknown("IrHtr.rcA").value, 0);
		assertEquals(0, unknown("HeatHP.rcA").value, 0);
		assertNull(unknown("CoolHP.rcA"));
	}

	@Test
	public void co2IntervalWithAFractionStillShowsTheStatus() {
		Room r = UECSLoga_E10_2012Mie1.jPanelEnvCont.listRoom.get(0);
		JPanelYamanashi1 p = r.jPanelYamanashi;
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		Object co2 = p.dtmBasic.getValueAt(hour, 6), interval = p.dtmCO2.getValueAt(4, 1);
		// Turns CO2 on for the current hour and sets a fractional interval. The finally block
		// restores both cells, so other tests still see the shipped values.
		p.dtmBasic.setValueAt("実施", hour, 6);
		p.dtmCO2.setValueAt("2.5", 4, 1);
		try {
			assertTrue(r.setEnvirControl(false));
			assertTrue(String.valueOf(p.dtmStatusMonitor.getValueAt(4, 1)).contains("次回のCO2判定までの時間は"));
		} finally {
			p.dtmBasic.setValueAt(co2, hour, 6);
			p.dtmCO2.setValueAt(interval, 4, 1);
		}
	}

	@Test
	public void savesARoomNameWithMarkupSoItLoadsAgain() throws Exception {
		File env = new File("MieEnv.xml");
		// The shipped file is kept as bytes and written back in finally, because saveXML
		// overwrites it.
		byte[] shipped = Files.readAllBytes(env.toPath());
		JPanelYamanashi1 p = UECSLoga_E10_2012Mie1.jPanelEnvCont.listRoom.get(0).jPanelYamanashi;
		String name = p.roomname;
		// The ampersand, angle brackets and quotes must be escaped when saved, or reloading it
		// would fail or change the name.
		p.roomname = "A&B <\"1\">";
		try {
			UECSLoga_E10_2012Mie1.jPanelEnvCont.saveXML();
			assertEquals("A&B <\"1\">", new JPanelEnvCont("MieEnv.xml").listRoom.get(0).name);
		} finally {
			p.roomname = name;
			Files.write(env.toPath(), shipped);
		}
	}

	@Test
	public void receiveTableAndProgramTabs() {
		// The first frame is taken to be the application window, whose content pane is the tab
		// set.
		JTabbedPane tabs = (JTabbedPane) ((UECSLoga_E10_2012Mie1) Frame.getFrames()[0]).getContentPane();
		JTable set = (JTable) find((Container) tabs.getComponentAt(tabs.indexOfTab("受信表")), JTable.class);
		assertEquals("値", set.getColumnModel().getColumn(1).getHeaderValue());
		// Row 8 of the receive table is checked in its value and type columns.
		assertEquals("none", set.getValueAt(8, 1));
		assertEquals("InAirTemp", set.getValueAt(8, 2));
		JTable program = (JTable) find((Container) tabs.getComponentAt(tabs.indexOfTab("プログラム")), JTable.class);
		assertEquals("Heat", program.getValueAt(0, 0));
	}
}
