/*
 * Writes SendUECS.xml files into a temporary folder and checks what ReadSendFile loads into its
 * routine, one-time and just lists. Loading at construction skips JUST entries, which appear only
 * after a reload with parseSendFile. A malformed entry is skipped without losing the others, and a
 * missing file gives three empty lists.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class ReadSendFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared attributes, so every parsed entry must report room 1, region 2, order 3 and priority
	 * 10.
	 */
	private static final String ATTR = " type=\"rcA.mC\" room=\"1\" region=\"2\" order=\"3\" priority=\"10\"";

	/**
	 * Always writes the same file name, so a later call replaces the earlier content.
	 */
	private File write(String body) throws Exception {
		File f = new File(tmp.getRoot(), "SendUECS.xml");
		Files.write(f.toPath(), ("<ROOT>" + body + "</ROOT>").getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * The minute is fixed at 30, so only the hour and value vary between entries.
	 */
	private String routine(String name, String hour, String value) {
		return "<ROUTINE name=\"" + name + "\"" + ATTR + " hour=\"" + hour + "\" minute=\"30\" value=\"" + value + "\"/>";
	}

	private static final String ONETIME = "<ONETIME name=\"once\"" + ATTR
			+ " year=\"2027\" month=\"3\" day=\"15\" hour=\"18\" minute=\"5\" value=\"0\"/>";
	private static final String JUST = "<JUST name=\"now\"" + ATTR + " value=\"2.5\"/>";

	@Test
	public void parsesAllKindsAndJustOnlyOnReload() throws Exception {
		File f = write(routine("morning", "6", "1") + ONETIME + JUST);
		ReadSendFile rsf = new ReadSendFile(f.getPath());

		assertEquals(1, rsf.routineList.size());
		assertEquals(1, rsf.oneTimeList.size());
		// The JUST entry is in the file but is not loaded at construction.
		assertEquals(0, rsf.justList.size());

		CCMDATASendTime r = rsf.routineList.get(0);
		assertEquals("morning", r.getName());
		assertEquals("rcA.mC", r.getType());
		assertEquals(1, r.getRoom());
		assertEquals(2, r.getRegion());
		assertEquals(3, r.getOrder());
		assertEquals(10, r.getPriority());
		assertEquals(1.0, r.value, 0);
		assertEquals(6, r.cal.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, r.cal.get(Calendar.MINUTE));
		// 送信文はXMLとして読め、verとこの機のIPを持つ
		Element uecs = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(r.getStringCCM()))).getDocumentElement();
		assertEquals("1.00-E10", uecs.getAttribute("ver"));
		assertEquals("1", uecs.getElementsByTagName("DATA").item(0).getTextContent());
		// The IP element must equal this machine's own address as Java reports it.
		assertEquals(InetAddress.getLocalHost().getHostAddress(), uecs.getElementsByTagName("IP").item(0).getTextContent());

		Calendar c = rsf.oneTimeList.get(0).cal;
		assertEquals(2027, c.get(Calendar.YEAR));
		// Month 3 in the file becomes Calendar.MARCH, because Calendar months count from 0.
		assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
		assertEquals(15, c.get(Calendar.DATE));
		assertEquals(18, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, c.get(Calendar.MINUTE));

		// 更新後の再読み込み（MyTaskと同じ手順）
		write(routine("morning", "7", "0") + ONETIME + JUST);
		// Clearing the one-time list before the reload keeps the file's single ONETIME entry from
		// being counted twice.
		rsf.oneTimeList.clear();
		rsf.parseSendFile(false);

		// The routine list still has one entry, now at hour 7, so the reload replaces routines
		// instead of adding to them.
		assertEquals(1, rsf.routineList.size());
		assertEquals(7, rsf.routineList.get(0).cal.get(Calendar.HOUR_OF_DAY));
		assertEquals(1, rsf.oneTimeList.size());
		assertEquals(1, rsf.justList.size());
		assertEquals("now", rsf.justList.get(0).getName());
		assertEquals(2.5, rsf.justList.get(0).value, 0);
	}

	@Test
	public void skipsMalformedEntryAndMissingFileGivesEmptyLists() throws Exception {
		// The hour "x" cannot be parsed, so only that entry is dropped; the good routine and the
		// ONETIME entry still load.
		File f = write(routine("bad", "x", "1") + routine("good", "6", "1") + ONETIME);
		ReadSendFile rsf = new ReadSendFile(f.getPath());
		assertEquals(1, rsf.routineList.size());
		assertEquals("good", rsf.routineList.get(0).getName());
		assertEquals(1, rsf.oneTimeList.size());

		ReadSendFile none = new ReadSendFile(new File(tmp.getRoot(), "none.xml").getPath());
		assertTrue(none.routineList.isEmpty() && none.oneTimeList.isEmpty() && none.justList.isEmpty());
	}
}
