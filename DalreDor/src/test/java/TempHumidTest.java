/*
 * Checks TempHumid's enthalpy, absolute humidity and vapour pressure deficit against reference
 * values within tolerances. It also checks that Ventilation's rates satisfy its energy and water
 * balance equations.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TempHumidTest {

	@Test
	public void formulas() {
		assertEquals(38.5, TempHumid.getEnthalpy(20, 50), 0.2);
		assertEquals(8.65, TempHumid.getAbsoluteHumid(20, 50), 0.05);
		// At 50% humidity the deficit equals the absolute humidity, since saturation is twice that
		// amount.
		assertEquals(8.65, TempHumid.getVaperDef(20, 50), 0.05);
		assertEquals(20.12, TempHumid.getEnthalpy(20, 0), 0.01);
		assertEquals(0, TempHumid.getAbsoluteHumid(20, 0), 1e-9);
		assertEquals(17.3, TempHumid.getVaperDef(20, 0), 0.1);
		assertEquals(0, TempHumid.getVaperDef(20, 100), 1e-9);
	}

	@Test
	public void ventilationBalance() {
		Ventilation v = new Ventilation("a", "b", "c", "d", "e", "f", "g", 0.8, 0.1, 6, 1.5);
		double vent = v.getVentilationRate(30, 70, 25, 60, 0.6);
		// Converts the hourly rate to a per-second flow using the factor 1.2.
		double g = vent * 1.2 / 3600;
		double dh = TempHumid.getEnthalpy(30, 70) - TempHumid.getEnthalpy(25, 60);
		assertTrue(vent > 0);
		// 0.6 × 0.8 × 0.9 = 0.432 on the left. On the right, 0.006 × 1.5 × 5 = 0.045, where 5 is
		// the 30 − 25 temperature difference, so g × dh must make up 0.387.
		assertEquals(0.6 * 0.8 * 0.9, 0.006 * 1.5 * 5 + g * dh, 1e-9);
		double dx = TempHumid.getHumidRatio(30, 70) - TempHumid.getHumidRatio(25, 60);
		// Evaporation is the flow times the humidity-ratio difference, scaled back to an hourly
		// figure by 3600.
		assertEquals(g * dx * 3600, v.getEvaporationRate(30, 70, 25, 60, 0.6), 1e-9);
		// hi <= ho: no exchange
		assertEquals(0, v.getVentilationRate(20, 50, 30, 80, 0.6), 0);
		assertEquals(0, v.getEvaporationRate(20, 50, 30, 80, 0.6), 0);
		// cover loss above solar input: negative flow is 0
		assertEquals(0, v.getVentilationRate(30, 70, 25, 60, 0), 0);
	}
}
