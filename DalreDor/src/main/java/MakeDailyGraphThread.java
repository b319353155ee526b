/*
 * Runs makeDailyGraph on every graph in the map, one after another, on its own thread.
 */
import java.util.Map;

/**
 * 日ごとのグラフに当日の値を追加して保存し、翌日の集計を始めるスレッド。
 */
public class MakeDailyGraphThread extends Thread {
	private Map<Integer, GraphDaily> graphMap;

	public MakeDailyGraphThread(Map<Integer, GraphDaily> graphMap) {
		this.graphMap = graphMap;
	}

	public void run() {
		for (GraphDaily g : graphMap.values())
			g.makeDailyGraph();
	}
}
