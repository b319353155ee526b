/**
 * 温室の熱収支・水収支から換気量と蒸発散量を推定するクラス。
 * 床面積1m²あたりで、透過日射 = 被覆からの貫流熱 + 換気によるエンタルピー交換 とし、
 * 換気（乾き空気の質量流量 G, kg(DA)/m²・s）= (透過日射 − 貫流熱)/(hi − ho) を求める。
 * <ul>
 * <li>透過日射(kW/m²) = 屋外日射(kW/m²) × lightThrRate（被覆の日射透過率, 0～1） × (1 − lightRefRate（室内の日射反射率, 0～1）)</li>
 * <li>貫流熱(kW/m²) = thermoThrRate（被覆の熱貫流率, W/m²・K）/1000 × ratioFilmToFloor（被覆面積/床面積） × (ti − to)</li>
 * <li>hi, ho は TempHumid.getEnthalpy による室内・屋外のエンタルピー(kJ/kg(DA))</li>
 * </ul>
 * hi − ho が0以下、または G が負か有限でないときは換気なし（G = 0）とする。
 */
public class Ventilation {
	/** 空気の密度(kg/m³) */
	private static final double RHO = 1.2;

	/** 室温・室内湿度・外気温・外気湿度・外気日射・換気量・蒸発散量のCCM名 */
	public String inAirTemp, inAirHumid, wAirTemp, wAirHumid, wRadiation, venti, evapo;
	double lightThrRate, lightRefRate, thermoThrRate, ratioFilmToFloor;

	public Ventilation(String inAirTemp, String inAirHumid, String wAirTemp, String wAirHumid, String wRadiation,
			String venti, String evapo, double lightThrRate, double lightRefRate, double thermoThrRate,
			double ratioFilmToFloor) {
		this.inAirTemp = inAirTemp;
		this.inAirHumid = inAirHumid;
		this.wAirTemp = wAirTemp;
		this.wAirHumid = wAirHumid;
		this.wRadiation = wRadiation;
		this.venti = venti;
		this.evapo = evapo;
		this.lightThrRate = lightThrRate;
		this.lightRefRate = lightRefRate;
		this.thermoThrRate = thermoThrRate;
		this.ratioFilmToFloor = ratioFilmToFloor;
	}

	// 乾き空気の質量流量 G(kg(DA)/m²・s)
	private double getMassFlow(double ti, double rhi, double to, double rho, double rad) {
		double dh = TempHumid.getEnthalpy(ti, rhi) - TempHumid.getEnthalpy(to, rho);
		double g = (rad * lightThrRate * (1 - lightRefRate) - thermoThrRate / 1000 * ratioFilmToFloor * (ti - to)) / dh;
		if (dh <= 0 || !(g >= 0) || Double.isInfinite(g))
			return 0;
		return g;
	}

	/**
	 * 換気量(m³/m²・h、床面積あたり) = G × 3600 / 1.2。
	 * @param ti 室温(℃)
	 * @param rhi 室内相対湿度(%)
	 * @param to 外気温(℃)
	 * @param rho 外気相対湿度(%)
	 * @param rad 屋外日射(kW/m²)
	 */
	public double getVentilationRate(double ti, double rhi, double to, double rho, double rad) {
		return getMassFlow(ti, rhi, to, rho, rad) * 3600 / RHO;
	}

	/**
	 * 蒸発散量(kg/m²・h = mm/h) = G × (xi − xo) × 3600、x は混合比(kg/kg(DA))。
	 * 引数は getVentilationRate と同じ。
	 */
	public double getEvaporationRate(double ti, double rhi, double to, double rho, double rad) {
		return getMassFlow(ti, rhi, to, rho, rad) * (TempHumid.getHumidRatio(ti, rhi) - TempHumid.getHumidRatio(to, rho)) * 3600;
	}
}
