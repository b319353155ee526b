/**
 * 1日分の値の最大・最小・合計・個数を集計するクラス。
 */
public class DailyReport {
	/** 値が1つ以上入っていれば true */
	public boolean alive = false;
	/**
	 * Only meaningful while alive is true; clear sets all three to 0.
	 */
	public double min, max, sum;
	public int count;

	/**
	 * 値を追加する。最初の値で最大・最小を初期化する。
	 */
	public void addValue(double value) {
		// The first value seeds both min and max, so the 0 left by clear is not taken as an
		// extreme.
		if (!alive) {
			alive = true;
			min = max = value;
		} else if (value > max)
			max = value;
		else if (value < min)
			min = value;
		count++;
		sum += value;
	}

	public double getMax() {
		return max;
	}

	public double getMin() {
		return min;
	}

	/** 平均値（個数0では NaN） */
	public double getAverage() {
		return sum / count;
	}

	public int getCount() {
		return count;
	}

	/** 集計を初期化する */
	public void clear() {
		alive = false;
		min = max = sum = 0;
		count = 0;
	}
}
