/*
 * Draws a time-series line chart with JFreeChart and saves it as a JPEG file, with each series
 * placed on a left or right range axis. The constructor makes one TimeSeries per key and files it
 * in the left or right collection by the matching axis flag. It builds the chart from the left
 * collection and, only when some flag is 1, adds the right collection on a second axis with its
 * own renderer. addValue stores a value under a key in one-minute steps, and makegraph rewrites
 * the file, so new values reach the image only after makegraph is called again.
 */
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class GraphMin {
	private static final long serialVersionUID = 1L;

	JFreeChart chart;
	TimeSeriesCollection dataLeft, dataRight;
	TimeSeries ts;
	File file;
	int width = 400;
	int height = 300;
	int maxItem = 1440;

	public String[] key;
	int[] axisNum;// 0 なら左軸、1なら右軸
	public XYPlot thisplot;

	public GraphMin() {}	
	
	GraphMin(String[] data_key, int[] _axisNum, String title,
			String filename, String rangename1, String rangename2, int _width, int _height, int _maxItem) {
		file = new File(filename);

		// JfreeChart
		dataLeft = new TimeSeriesCollection();
		dataRight = new TimeSeriesCollection();
		this.key = new String[data_key.length];
		// _axisNum must have at least as many entries as data_key, since the loop indexes it by
		// key position.
		axisNum = new int[_axisNum.length];
		width = _width;
		height = _height;
		boolean useAnotherAxis = false;

		// 系列の生成
		for (int i = 0; i < data_key.length; i++) {
			// Only the value 1 selects the right axis; 0 or any other value puts the series on the
			// left.
			if ((axisNum[i] = _axisNum[i]) == 1)
				useAnotherAxis = true;
			this.key[i] = data_key[i];
			ts = new TimeSeries(data_key[i]);
			if (axisNum[i] == 1) {
				dataRight.addSeries(ts);
				// Once a series holds _maxItem points, adding one more removes its oldest.
				dataRight.getSeries(data_key[i]).setMaximumItemCount(_maxItem);
			} else {
				dataLeft.addSeries(ts);
				dataLeft.getSeries(data_key[i]).setMaximumItemCount(_maxItem);
			}
		}
		// タイトル、凡例、軸名の設定
		chart = ChartFactory.createTimeSeriesChart(title, "Time", rangename1,
				dataLeft, true, false, false);

		thisplot = chart.getXYPlot();
		
		NumberAxis anotherAxis = null;
		// 右軸の設定
		if (useAnotherAxis) {
			anotherAxis = new NumberAxis(rangename2);
			thisplot.setRangeAxis(1, anotherAxis);
			thisplot.setDataset(1, dataRight);
			// Binds dataset 1 to range axis 1, so right-hand series are scaled by their own axis.
			thisplot.mapDatasetToRangeAxis(1, 1);
			StandardXYItemRenderer renderer2 = new StandardXYItemRenderer();
			thisplot.setRenderer(1, renderer2);

		}

		// 以下、フォントの設定
		chart.getTitle().setFont(new Font("MSUIGothic", Font.PLAIN, 14));
		chart.getLegend().setItemFont(new Font("MSUIGothic", Font.PLAIN, 10));
		thisplot.getRangeAxis().setLabelFont(new Font("MSUIGothic", Font.PLAIN, 12));
		thisplot.getDomainAxis().setLabelFont(new Font("MSUIGothic", Font.PLAIN, 12));

		// X軸ラベルのフォーマットの設定
		DateAxis axis = (DateAxis) thisplot.getDomainAxis();
		axis.setAutoRange(true);
		axis.setDateFormatOverride(new SimpleDateFormat("M/d H:mm"));

		// Y軸を自動調整にするかどうか, trueで自動調整
		thisplot.getRangeAxis().setAutoRange(true);
		// Writes the chart once with no data, so the image file exists right after construction.
		makegraph();
	}

	/**
	 * Searches the left collection before the right and returns the matching series, or null when
	 * neither has the key. Minute truncates the time, so values at 10:15:20 and 10:15:50 share one
	 * point and the later one replaces the earlier.
	 */
	public TimeSeries addValue(Date date, String _key, double _value) {
		ts = dataLeft.getSeries(_key);
		if (ts != null)
			ts.addOrUpdate(new Minute(date), _value);
		else if ((ts = dataRight.getSeries(_key)) != null)
			ts.addOrUpdate(new Minute(date), _value);

		return ts;
	}

	// グラフ(TimeSeries)を保存
	public boolean makegraph() {
		boolean success = true;
		try {
			ChartUtilities.saveChartAsJPEG(file, chart, width, height);
		} catch (IOException e) {
			success = false;
		}

		return success;
	}



}
