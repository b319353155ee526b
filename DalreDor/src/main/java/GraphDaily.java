/*
 * Draws one CCM's daily maximum, minimum and average as three series of a JFreeChart time-series
 * chart. The constructor builds the series and chart, sets the fonts and a month/day date axis,
 * then draws once through the inherited makegraph. Each makeDailyGraph call turns the totals in
 * data into today's point, redraws, and clears the totals for the next day.
 */
import java.awt.Font;
import java.io.File;
import java.text.SimpleDateFormat;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.axis.DateAxis;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * 1つのCCMの日ごとの最大・最小・平均を折れ線で描き、JPEGで保存するグラフ。
 */
public class GraphDaily extends GraphMin {
	private static final String[] SERIES = { "最大", "最小", "平均" };

	/** 描画するCCM名 */
	public String dataName;
	/** 当日分の集計 */
	public DailyReport data = new DailyReport();

	GraphDaily(String key, String title, String filename, String rangeName, int _width, int _height) {
		dataName = key;
		file = new File(filename);
		width = _width;
		height = _height;

		// 系列の生成（約1年分を保持）
		dataLeft = new TimeSeriesCollection();
		for (String s : SERIES) {
			ts = new TimeSeries(s);
			// 366 points cover a leap year; older days drop out as new ones are added.
			ts.setMaximumItemCount(366);
			dataLeft.addSeries(ts);
		}
		chart = ChartFactory.createTimeSeriesChart(title, "Date", rangeName, dataLeft, true, false, false);
		thisplot = chart.getXYPlot();

		// 以下、フォントの設定
		chart.getTitle().setFont(new Font("MSUIGothic", Font.PLAIN, 14));
		chart.getLegend().setItemFont(new Font("MSUIGothic", Font.PLAIN, 10));
		thisplot.getRangeAxis().setLabelFont(new Font("MSUIGothic", Font.PLAIN, 12));
		thisplot.getDomainAxis().setLabelFont(new Font("MSUIGothic", Font.PLAIN, 12));
		((DateAxis) thisplot.getDomainAxis()).setDateFormatOverride(new SimpleDateFormat("M/d"));
		makegraph();
	}

	/**
	 * 当日の最大・最小・平均を今日の日付で追加し（値があるときのみ）、保存して集計を初期化する。
	 */
	public boolean makeDailyGraph() {
		// With no samples nothing is added, so no NaN average is plotted, but the chart is still
		// redrawn.
		if (data.count > 0) {
			Day today = new Day();
			// Same order as SERIES, so index i pairs each value with its series.
			double[] v = { data.max, data.min, data.sum / data.count };
			for (int i = 0; i < SERIES.length; i++)
				dataLeft.getSeries(i).addOrUpdate(today, v[i]);
		}
		boolean success = makegraph();
		data.clear();
		return success;
	}
}
