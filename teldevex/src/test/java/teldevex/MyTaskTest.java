/*
 * Starts a real MyTask with its timer and receive thread, sends one unknown DATA packet, waits for
 * a second-0 tick to write test.html, then checks the table row and the REQUEST address.
 */
package teldevex;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MyTaskTest {

	@Test
	public void secondZeroTickWritesTheUnknownTable() throws Exception {
		File html = new File("test.html");
		// The file is deleted first, so its existence shows it was written during this run.
		html.delete();
		MyTask task = new MyTask();
		task.intervalTimerStart();
		Thread t = new Thread(task::run);
		t.setDaemon(true);
		t.start();
		UECS_ManagerTest.send(UECS_ManagerTest.data("SoilTemp.mIC", 4, "18.5"), UECS_Manager.DATA_PORT);
		// Polling up to 650 × 100 ms (65 s) covers a wait of up to a full minute for second 0.
		for (int i = 0; i < 650 && !html.exists(); i++) {
			Thread.sleep(100);
		}
		// The extra 200 ms lets the writer finish after the file first appears.
		Thread.sleep(200);
		String text = new String(Files.readAllBytes(html.toPath()), "UTF-8");
		assertTrue(text, text.contains("<TD>18.5</TD><TD>SoilTemp.mIC</TD><TD>4</TD>"));
		// カーテンの要求はuecs.request.address（127.0.0.1）宛て
		assertEquals("127.0.0.1", task.myData.get_recCCM("カーテン").reqCCM.address.getHostAddress());
	}
}
