/**
 * 警報の設定（CCM名、閾値、継続時間）と送信状態を保持するクラス。
 */
public class Alert {
	/** 上限警報(OVER)・下限警報(UNDER) */
	public enum ThreadValue { OVER, UNDER }

	/**
	 * Key of the received CCM that the alert checks.
	 */
	public String name;
	/**
	 * Limit: OVER fires at a value >= this, UNDER at a value <= this.
	 */
	public double value;
	/** 警報を送るまでの継続時間(分) */
	public int minute;
	public ThreadValue thread;
	/** 送信済みなら true */
	public boolean send = false;
	/** 閾値を超えた最初の時刻(ms)。0 は未計測 */
	public long firsttime = 0;

	public Alert(String name, double value, int minute, ThreadValue thread) {
		this.name = name;
		this.value = value;
		this.minute = minute;
		this.thread = thread;
	}
}
