/*
 * Redraws every graph in the map through makegraph, one after another, on its own thread.
 */
import java.util.Map;

/**
 * 分ごとのグラフをすべて保存するスレッド。
 */
public class MakeMinGraphThread extends Thread {
	private Map<Integer, GraphMin> graphMap;

	public MakeMinGraphThread(Map<Integer, GraphMin> graphMap) {
		this.graphMap = graphMap;
	}

	public void run() {
		for (GraphMin g : graphMap.values())
			g.makegraph();
	}
}
