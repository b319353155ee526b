/**
 * 気温と相対湿度から湿り空気の値（エンタルピー・絶対湿度・飽差）を求めるクラス。
 * 大気圧は標準気圧 101.325kPa、飽和水蒸気圧は Tetens の式で求める。
 */
public class TempHumid {
	/** 標準気圧(kPa) */
	private static final double P = 101.325;

	/** 気温のCCM名 */
	public String temperature;
	/** 相対湿度のCCM名 */
	public String rh;

	public TempHumid(String temperatureName, String rhName) {
		temperature = temperatureName;
		rh = rhName;
	}

	// 水蒸気圧(kPa)。t:気温(℃), rh:相対湿度(%)
	private static double getVaporPress(double t, double rh) {
		return 0.61078 * Math.exp(17.27 * t / (t + 237.3)) * rh / 100;
	}

	// 絶対湿度（重量、混合比）kg/kg(DA) = 0.622・e/(P−e)。Ventilation でも使う
	static double getHumidRatio(double t, double rh) {
		double e = getVaporPress(t, rh);
		return 0.622 * e / (P - e);
	}

	/**
	 * 湿り空気のエンタルピー(kJ/kg(DA)) = 1.006・t + x・(2501 + 1.86・t)、x は混合比(kg/kg(DA))。
	 * @param t 気温(℃)
	 * @param rh 相対湿度(%)
	 */
	public static double getEnthalpy(double t, double rh) {
		return 1.006 * t + getHumidRatio(t, rh) * (2501 + 1.86 * t);
	}

	/**
	 * 絶対湿度（容積）(g/m³) = 217・e(hPa)/(t + 273.15)。
	 * @param t 気温(℃)
	 * @param rh 相対湿度(%)
	 */
	public static double getAbsoluteHumid(double t, double rh) {
		return 2170 * getVaporPress(t, rh) / (t + 273.15);
	}

	/**
	 * 飽差(g/m³) = 飽和絶対湿度 − 絶対湿度。相対湿度100%で0。
	 * @param t 気温(℃)
	 * @param rh 相対湿度(%)
	 */
	public static double getVaperDef(double t, double rh) {
		return getAbsoluteHumid(t, 100) - getAbsoluteHumid(t, rh);
	}
}
