/*
 * Checks DailyReport's running maximum, minimum, average and count, and checks that
 * MakeDailyGraphThread writes a JPEG, adds the day's average to the chart and resets the daily
 * data.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GraphDailyTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dailyReport() {
		DailyReport r = new DailyReport();
		r.addValue(5);
		r.addValue(2);
		r.addValue(8);
		assertEquals(8, r.getMax(), 0);
		assertEquals(2, r.getMin(), 0);
		// (5 + 2 + 8) / 3 = 5.
		assertEquals(5, r.getAverage(), 1e-9);
		assertEquals(3, r.getCount());
		r.clear();
		// After clear, a single negative value becomes both the maximum and the minimum.
		r.addValue(-1);
		assertEquals(-1, r.getMax(), 0);
		assertEquals(-1, r.getMin(), 0);
		assertEquals(1, r.getCount());
	}

	@Test
	public void dailyGraphJob() throws Exception {
		// Set before any chart is built, so rendering needs no display.
		System.setProperty("java.awt.headless", "true");
		File f = new File(tmp.getRoot(), "d.jpg");
		GraphDaily gd = new GraphDaily("T", "t", f.getPath(), "C", 200, 150);
		// Deleting the file first means a readable file afterwards can only have come from the
		// thread.
		f.delete();
		gd.data.addValue(10);
		gd.data.addValue(20);
		MakeDailyGraphThread t = new MakeDailyGraphThread(Collections.singletonMap(0, gd));
		t.start();
		t.join();
		byte[] b = Files.readAllBytes(f.toPath());
		// 0xFF 0xD8 is the JPEG start-of-image marker.
		assertTrue(b.length > 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8);
		assertFalse(gd.data.alive);
		assertEquals(0, gd.data.count);
		// (10 + 20) / 2 = 15, the average of the day's two values.
		assertEquals(15, gd.dataLeft.getSeries(2).getValue(0).doubleValue(), 1e-9);
		// a day without values adds no point
		new MakeDailyGraphThread(Collections.singletonMap(0, gd)).run();
		assertEquals(1, gd.dataLeft.getSeries(0).getItemCount());
	}
}
