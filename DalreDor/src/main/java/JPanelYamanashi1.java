/*
 * Builds a Swing panel of settings tables for one room, headed by a label and split into five
 * tabs. The basic tab holds a 24-row hourly schedule. A table model listener feeds its edits to
 * two JFreeChart line charts; on each change it re-reads every row and rewrites both datasets. The
 * receiver tab is filled from outside: setJComboBoxCCM installs the choosable keys in its third
 * column, and refreshCCM copies the latest values for the chosen keys from a UserMap. The table
 * models live in fields set by lazy getter methods that the constructor calls, so the public
 * methods work on them only after construction.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

import teldevex.UserMap;

public class JPanelYamanashi1 extends JPanel {
	String roomname;
	
	/**
	 * Constraints for the outer panel only; each tab getter builds its own local constraints, so
	 * settings made there do not carry over here.
	 */
	GridBagConstraints gbc;
	
	JTable
		tableEnv,
		tableCCM,
		tableVenti,
		tableDehumid,
		tableCO2,
		tableSendCCM,
		tableStatusMonitor;
	
	JTabbedPane
		jTabbedGraph,
		jTabbedBasic;
	
	JPanel 
		jPanelBasic,
		jPanelDetail,
		jPanelReceiver,
		jPanelSendCCM,
		jPanelStatusMonitor;
	
	JLabel
		jLabelRoomName;
		
	/**
	 * Created by the tab getters during construction; refreshCCM and the listener-driven charts
	 * rely on these models already existing.
	 */
	DefaultTableModel
		dtmBasic,
		dtmCCM,
		dtmCO2,
		dtmVenti,
		dtmDehumid,
		dtmSendCCM,
		dtmStatusMonitor;
	
	// Room reads these cells back with Double.parseDouble, so the dot is kept on any default locale.
	DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
	
	/**
	 * Builds a fresh JComboBoxTemp so the lookup matches the editor lists exactly. Index 0 is
	 * "無制御", and index k of 1 or more gives start + (k-1)/2, ending in ".5" when k is even. For
	 * example, start 5 with index 4 gives "6.5" and index 3 gives "6.0". An index past the last
	 * item gives null.
	 */
	public String getJComboBoxTempValue(int start, int end, int index) {
		JComboBoxTemp tempBox = new JComboBoxTemp(start, end);
		return (String)tempBox.getItemAt(index);
	}
	
	/**
	 * Index 0 is "無制御" and index 1 is "実施"; any other index gives null from getItemAt.
	 */
	public String getJComboBoxBoolValue(int index) {
		JComboBoxBool tempBox = new JComboBoxBool();
		return (String)tempBox.getItemAt(index);
	}
	
	/**
	 * Scans a freshly built list and returns -1 when _value is not an item. With start 5, "6.0"
	 * gives 3 and "4.5" gives -1. Items are distinct, so at most one index matches. A null _value
	 * throws NullPointerException.
	 */
	public int getJComboBoxTempIndex(int start, int end, String _value) {
		JComboBoxTemp tempBox = new JComboBoxTemp(start, end);
		int index = -1;
		for(int i = 0; i < tempBox.getItemCount(); i++) {
			if(_value.equals(tempBox.getItemAt(i))) {
				index = i;
			}
		}
		return index;
	}
	
	/**
	 * Returns 0 for "無制御", 1 for "実施" and -1 for any other string.
	 */
	public int getJComboBoxBoolIndex(String _value) {
		JComboBoxBool tempBox = new JComboBoxBool();
		int index = -1;
		for(int i = 0; i < tempBox.getItemCount(); i++) {
			if(_value.equals(tempBox.getItemAt(i))) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * The room name is stored before initialize runs because the chart titles built inside it read
	 * this field.
	 */
	public JPanelYamanashi1(String _roomname) {
		this.roomname = _roomname;
		initialize(_roomname);
	}

	private void initialize(String _roomname) {
		try {
			// Throws when that look and feel is not available; the message is printed and the
			// panel keeps the current look and feel.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			SwingUtilities.updateComponentTreeUI(this);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		
		this.setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(0, 0, 0, 0);
		
		// The header is added while both weights are still zero, so it keeps its preferred height
		// and all extra space goes to the tab row.
		this.add(getJLabelRoomName(_roomname), gbc);
		gbc.weightx = 0.5;
		gbc.weighty = 0.7;
		
		this.setSize(400, 300);
		
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.WEST;
		jTabbedBasic = new JTabbedPane();
		// The order of these tabs fixes the indexes 0 to 4 that setBackgroundAt colours below.
		jTabbedBasic.addTab("基本設定", null, getJPanelBasic(), "基本設定");
		jTabbedBasic.addTab("詳細設定", null, getJPanelDetail(), "詳細設定");
		jTabbedBasic.addTab("受信情報", null, getJPanelReceiver(), "受信情報");
		jTabbedBasic.addTab("送信CCM登録情報", null, getJPanelSendCCM(), "送信CCM登録情報");
		jTabbedBasic.addTab("ステータスモニター", null, getJPanelStatusMonitor(), "ステータスモニター");
		jTabbedBasic.setBackgroundAt(0, Color.blue);
		jTabbedBasic.setBackgroundAt(1, Color.green);
		jTabbedBasic.setBackgroundAt(2, Color.red);
		jTabbedBasic.setBackgroundAt(3, Color.yellow);
		jTabbedBasic.setBackgroundAt(4, Color.pink);
		this.add(jTabbedBasic, gbc);
	}
	
	public static void main(String args[]) {
	}
	
	/**
	 * Created once and cached; later calls return the same label and ignore _roomname.
	 */
	private JLabel getJLabelRoomName(String _roomname) {
		if (jLabelRoomName == null) {
			jLabelRoomName = new JLabel("●●● " + _roomname + " 室環境制御設定 ●●●");
			Font font = new Font("SansSerif", Font.BOLD, 22);
			jLabelRoomName.setFont(font);
			jLabelRoomName.setBackground(Color.white);
			jLabelRoomName.setForeground(Color.black);
			jLabelRoomName.setOpaque(true);
			jLabelRoomName.setVerticalAlignment(SwingConstants.CENTER); 
		}
		return jLabelRoomName;
	}
	
	/**
	 * Items run "00:00", "00:10" … "23:50" in ten-minute steps, 24 × 6 = 144 in all.
	 */
	private class JComboBoxTime extends JComboBox{
		private static final long serialVersionUID = 1L;
		JComboBoxTime() {
			DecimalFormat df = new DecimalFormat("00");
			for(int i = 0; i < 24; i++) {
				for(int j = 0; j < 60; j+=10) {
					this.addItem((df.format(i)) + ":" + (df.format(j)));
				}
			}
			this.setBorder(BorderFactory.createEmptyBorder());
		}
	}
	
	/**
	 * "無制御" comes first, then two items per whole degree from low to high inclusive, so 5..40
	 * gives 1 + 2 × 36 = 73 items. Selecting index 0 makes a new editor start on "無制御".
	 */
	private class JComboBoxTemp extends JComboBox {
		private static final long serialVersionUID = 1L;
		JComboBoxTemp(int low, int high) {
			this.addItem("無制御");
			for(int i = low; i <= high; i++) {
				this.addItem(Integer.toString(i) + ".0");
				this.addItem(Integer.toString(i) + ".5");
			}
			this.setSelectedIndex(0);
		}
	}
	
	/**
	 * 21 items from "0" to "100" in steps of 5.
	 */
	private class JComboBoxWindow extends JComboBox {
		JComboBoxWindow() {
			for(int i = 0; i <= 100; i+=5) {
				this.addItem(Integer.toString(i));
			}
		}
	}
	
	/**
	 * 101 items, "0" to "100" in steps of 1.
	 */
	private class JComboBoxAttr extends JComboBox {
		JComboBoxAttr() {
			for(int i = 0; i <= 100; i++) {
				this.addItem(Integer.toString(i));
			}
		}
	}
	
	/**
	 * Item i is written as i/100, a dot, then i%100, so 125 gives "1.25". "無制御" comes first and is
	 * selected.
	 */
	private class JComboBoxRad extends JComboBox {
		JComboBoxRad(int low, int high) {
			this.addItem("無制御");
			for(int i = low; i <= high; i++) {
				this.addItem(Integer.toString(i / 100) + "." + Integer.toString(i % 100));
			}
			this.setSelectedIndex(0);
		}
	}
	
	/**
	 * One instance serves a whole column. Each render empties it and adds only the cell's text, so
	 * the closed combo shows that cell's value.
	 */
	private class ComboCellRenderer extends JComboBox implements TableCellRenderer {
		private static final long serialVersionUID = 1L;
		private final JTextField editor;
		ComboCellRenderer() {
			super();
			// In editable mode the value is shown through the combo's text field, which is the
			// component that takes the selection colours below.
			setEditable(true);
			setBorder(BorderFactory.createEmptyBorder());
			editor = (JTextField)getEditor().getEditorComponent();
			editor.setBorder(BorderFactory.createEmptyBorder());
			editor.setOpaque(true);
		}
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			removeAllItems();
			if (isSelected) {
				editor.setForeground(table.getSelectionForeground());
				editor.setBackground(table.getSelectionBackground());
			} else {
				editor.setForeground(table.getForeground());
				editor.setBackground(table.getBackground());
			}
			// A null cell is shown as an empty string.
			addItem(value == null? "": value.toString());
			return this;
		}
	}
	
	/**
	 * Two items; setBool in the CO2 and dehumidify chart treats only "実施" as on.
	 */
	private class JComboBoxBool extends JComboBox {
		JComboBoxBool() {
			this.addItem("無制御");
			this.addItem("実施");
			this.setSelectedIndex(0);
		}
	}
	
	/**
	 * Any change to the basic model, even a single cell, makes both charts re-read all 24 rows.
	 */
	private class TableEnvListener implements TableModelListener {
		GraphEnvContTemp gect;
		GraphEnvContCO2Humid gecch;
		TableEnvListener(GraphEnvContTemp _gect, GraphEnvContCO2Humid _gecch) {
			gect = _gect;
			gecch = _gecch;
		}
		public void tableChanged(TableModelEvent event) {
			gect.setTemp();
			gecch.setBool();
		}
	}
	
	/**
	 * Keeps a line chart of the four temperature columns of the schedule table, with one series
	 * per column and one category per hour.
	 */
	private class GraphEnvContTemp {
		JFreeChart chartTemp;
		String[] 
				series = {"換気", "燃焼暖房", "HP暖房", "HP冷房"},
				category = {"0-1", "1-2", "2-3", "3-4", "4-5", "5-6", "6-7", "7-8", "8-9", "9-10", "10-11", "11-12", "12-13", "13-14", "14-15", "15-16", "16-17", "17-18", "18-19", "19-20", "20-21", "21-22", "22-23", "23-24" };
		DefaultCategoryDataset dataTemp;
		ChartPanel cpanelTemp;
		JTable jTableEnv;
		GraphEnvContTemp(JTable _jtableEnv) {
			jTableEnv = _jtableEnv;
			dataTemp = new DefaultCategoryDataset();
			chartTemp = ChartFactory.createLineChart(roomname + " 温度管理設定", "時間帯", "設定温度（℃)",
			dataTemp, PlotOrientation.VERTICAL, true, false, false);
			chartTemp.getTitle().setFont(new Font("MSUIGothic",Font.PLAIN,14));
			chartTemp.getLegend().setItemFont(new Font("MSUIGothic", Font.PLAIN, 10));
			chartTemp.getCategoryPlot().getDomainAxis().setLabelFont(new Font("MSUIGothic",Font.PLAIN, 12));
			chartTemp.getCategoryPlot().getRangeAxis().setLabelFont(new Font("MSUIGothic",Font.PLAIN, 12));
			chartTemp.getCategoryPlot().getDomainAxis().setTickLabelFont(new Font("MSUIGothic", Font.PLAIN, 10));
			// Turns the 24 hour labels a quarter turn so they fit under the axis.
			chartTemp.getCategoryPlot().getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.createDownRotationLabelPositions(Math.PI / 2.0));
			chartTemp.getCategoryPlot().getRenderer().setStroke(new BasicStroke(4.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			cpanelTemp = new ChartPanel(chartTemp);
			cpanelTemp.setPreferredSize(new Dimension(400, 200));
			cpanelTemp.setMinimumSize(new Dimension(400, 200));
		}
		/**
		 * Table column j+1 feeds series j. DefaultCategoryDataset.addValue replaces the value for
		 * an existing series and hour, so each run overwrites the earlier points instead of adding
		 * new ones.
		 */
		void setTemp() {
			for(int i = 0; i < 24; i++) {
				for(int j = 0; j < 4; j++) {
					try {
						// "無制御", a null cell or any non-number fails here and falls into the
						// catch, where it is drawn as 0; "22.5" is drawn as 22.5.
						double value = Double.valueOf((String)jTableEnv.getValueAt(i, j + 1));
						dataTemp.addValue(value, series[j], category[i]);
					} catch (Exception e) {
						dataTemp.addValue(0, series[j], category[i]);
					}
				}
			}
		}
	}

	/**
	 * Works like the temperature chart, but for the two on/off columns, each drawn as 1 or 0 per
	 * hour.
	 */
	private class GraphEnvContCO2Humid {
		JFreeChart chartBool;
		String[] 
				series = {"除湿", "CO2"},
				category = {"0-1", "1-2", "2-3", "3-4", "4-5", "5-6", "6-7", "7-8", "8-9", "9-10", "10-11", "11-12", "12-13", "13-14", "14-15", "15-16", "16-17", "17-18", "18-19", "19-20", "20-21", "21-22", "22-23", "23-24" };
			DefaultCategoryDataset dataBool;
		ChartPanel cpanelBool;
		JTable jTableEnv;
		GraphEnvContCO2Humid(JTable _jtableEnv) {
			jTableEnv = _jtableEnv;
			dataBool = new DefaultCategoryDataset();
			chartBool = ChartFactory.createLineChart(roomname + " CO2施用･除湿設定", "時間帯", "",
			dataBool, PlotOrientation.VERTICAL, true, false, false);
			chartBool.getTitle().setFont(new Font("MSUIGothic",Font.PLAIN,14));
			chartBool.getLegend().setItemFont(new Font("MSUIGothic", Font.PLAIN, 10));
			chartBool.getCategoryPlot().getDomainAxis().setLabelFont(new Font("MSUIGothic",Font.PLAIN, 12));
			chartBool.getCategoryPlot().getRangeAxis().setLabelFont(new Font("MSUIGothic",Font.PLAIN, 12));
			chartBool.getCategoryPlot().getDomainAxis().setTickLabelFont(new Font("MSUIGothic", Font.PLAIN, 10));
			chartBool.getCategoryPlot().getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.createDownRotationLabelPositions(Math.PI / 2.0));
			chartBool.getCategoryPlot().getRenderer().setStroke(new BasicStroke(4.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			cpanelBool = new ChartPanel(chartBool);
			cpanelBool.setPreferredSize(new Dimension(300, 200));
			cpanelBool.setMinimumSize(new Dimension(300, 200));
		}
		void setBool() {
			for(int i = 0; i < 24; i++) {
				for(int j = 0; j < 2; j++) {
					try {
						// Columns 5 and 6 feed the dehumidify and CO2 series. Calling equals on
						// the constant lets a null cell count as 0 without an exception.
						if("実施".equals(jTableEnv.getValueAt(i, j + 5))) {
							dataBool.addValue(1, series[j], category[i]);
						} else {
							dataBool.addValue(0, series[j], category[i]);
						}
					} catch (Exception e) {
						dataBool.addValue(0, series[j], category[i]);
					}
				}
			}
		}
	}

	


	/**
	 * The combo lists the keys in the set's iteration order. The editor and renderer go on column
	 * 2 of the receiver table, which exists once the constructor has run; a later call replaces
	 * both.
	 */
	public void setJComboBoxCCM(Set<String> key) {
		JComboBox jCombo = new JComboBox();
		Iterator<String> itr = key.iterator();
		while(itr.hasNext()) {
			jCombo.addItem(itr.next());
		}
		tableCCM.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(jCombo));
		tableCCM.getColumnModel().getColumn(2).setCellRenderer(new ComboCellRenderer());
	}
	
	/**
	 * For each row whose third column holds a key, searches the map's key set. On a match, the
	 * second column gets the value formatted with df, or "none" when the entry's validity flag is
	 * false. Rows whose key is not in the map keep their old reading. For example, 21.23456 shows
	 * as "21.235" and 20.0 as "20".
	 */
	public void refreshCCM(UserMap um) {
		for(int i = 0; i < dtmCCM.getRowCount(); i++) {
			String temp = (String)dtmCCM.getValueAt(i, 2);
			// Rows with no key chosen are skipped.
			if(temp == null) continue;
			Iterator<String> itr = um.keyset_recCCM().iterator();
			while(itr.hasNext()) {
				if(temp.equals(itr.next())) {
					if(um.get_recCCM(temp).validity) {
						dtmCCM.setValueAt(df.format(um.get_recCCM(temp).value), i, 1);
					} else {
						dtmCCM.setValueAt("none", i, 1);
					}
					// Stops at the first match, since keys in a set are distinct.
					break;
				}
			}
		}
	}
	/**
	 * Builds a five-row table with the control names in the first column. The status column starts
	 * empty, and every cell stays editable under the default model.
	 */
	private JPanel getJPanelStatusMonitor() {
		if (jPanelStatusMonitor == null) {
			jPanelStatusMonitor = new JPanel();
			jPanelStatusMonitor.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets(0, 0, 0, 0);
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 1;
			gbc.weighty = 1;
			String[] tableStatusMonitorName = {"制御", "ステータス"};
			dtmStatusMonitor = new DefaultTableModel(tableStatusMonitorName, 5);
			tableStatusMonitor = new JTable(dtmStatusMonitor);
			JScrollPane jScrollStatusMonitor = new JScrollPane(tableStatusMonitor);
			
			dtmStatusMonitor.setValueAt("換気制御", 0, 0);
			dtmStatusMonitor.setValueAt("燃焼暖房制御", 1, 0);
			dtmStatusMonitor.setValueAt("HP暖房制御", 2, 0);
			dtmStatusMonitor.setValueAt("HP冷房制御", 3, 0);
			dtmStatusMonitor.setValueAt("CO2制御", 4, 0);

			jPanelStatusMonitor.add(jScrollStatusMonitor, gbc);
		}
		return jPanelStatusMonitor;
	}
	
	/**
	 * Stacks three tables under captions. In each table, column 0 holds fixed labels and is
	 * locked, while the value columns use combo editors.
	 */
	private JPanel getJPanelDetail() {
		if (jPanelDetail == null) {
			jPanelDetail = new JPanel();
			jPanelDetail.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets(0, 0, 0, 0);
			
			String[] tableVentiName = {"換気ステージ", "天窓", "側窓上", "側窓下", "換気扇"};
			// 11 rows, labelled stages 0 to 10 by the loop below.
			dtmVenti = new DefaultTableModel(tableVentiName, 11) {
				public boolean isCellEditable(int row, int column) {
					boolean editable = true;
					if(column == 0) {
						editable = false;
					}
					return editable;
				};
			};
			tableVenti = new JTable(dtmVenti);
			// Each of columns 1 to 4 gets its own 0–100 step-5 combo editor.
			for(int i = 1; i <= 4; i++) {
				tableVenti.getColumnModel().getColumn(i).setCellEditor(new DefaultCellEditor(new JComboBoxWindow()));
			}
			JScrollPane scrollVenti = new JScrollPane(tableVenti);
			for(int i = 0; i < tableVenti.getRowCount(); i++) {
				dtmVenti.setValueAt("換気ステージ" + Integer.toString(i), i, 0);
			}
			
			String[] tableDehumidName = {"設定項目", "設定値"};
			dtmDehumid = new DefaultTableModel(tableDehumidName, 2) {
				public boolean isCellEditable(int row, int column) {
					boolean editable = true;
					if(column == 0) {
						editable = false;
					}
					return editable;
				};
			};
			dtmDehumid.setValueAt("除湿実施時の相対湿度（％）", 0, 0);
			dtmDehumid.setValueAt("除湿を実施する場合の最低気温（℃）", 1, 0);
			tableDehumid = new JTable(dtmDehumid);
			// One editor serves the whole value column and picks its list by row.
			tableDehumid.getColumnModel().getColumn(1).setCellEditor(new DehumidCellEditor());
			JScrollPane scrollDehumid = new JScrollPane(tableDehumid);
			
			String[] tableCO2Name = {"設定項目", "設定値"};
			dtmCO2 = new DefaultTableModel(tableCO2Name, 6) {
				public boolean isCellEditable(int row, int column) {
					boolean editable = true;
					if(column == 0) {
						editable = false;
					}
					return editable;
				};
			};
			dtmCO2.setValueAt("窓閉 + 屋外日射 0.1kW以下の時のCO2施用濃度(ppm)", 0, 0);
			dtmCO2.setValueAt("窓閉 + 屋外日射 0.1～0.3の時のCO2施用濃度(ppm)", 1, 0);
			dtmCO2.setValueAt("窓閉 + 屋外日射 0.3kW以上の時のCO2施用濃度(ppm)", 2, 0);
			dtmCO2.setValueAt("窓開時のCO2施用濃度(ppm)", 3, 0);
			dtmCO2.setValueAt("CO2施用のインターバル（minute）", 4, 0);
			dtmCO2.setValueAt("CO2施用の連続実施時間（minute）", 5, 0);
			tableCO2 = new JTable(dtmCO2);
			// Rows 0 to 3 hold concentrations and rows 4 and 5 hold minutes, matching the row
			// split in CO2CellEditor.
			tableCO2.getColumnModel().getColumn(1).setCellEditor(new CO2CellEditor());
			JScrollPane scrollCO2 = new JScrollPane(tableCO2);
			
			// Captions get weighty 0 and the three tables 0.5, 0.2 and 0.3, so extra height is
			// shared among the tables in that ratio.
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 1;
			gbc.weighty = 0.0;
			jPanelDetail.add(new JLabel("換気ステージ設定（下にいくほど，換気が大．ステージ１は除湿設定と共用．）"), gbc);
			gbc.gridy = 1;
			gbc.weighty = 0.5;
			jPanelDetail.add(scrollVenti, gbc);
			gbc.weighty = 0.0;
			gbc.gridy = 2;
			jPanelDetail.add(new JLabel("除湿条件設定"), gbc);
			gbc.gridy = 3;
			gbc.weighty = 0.2;
			jPanelDetail.add(scrollDehumid, gbc);
			gbc.weighty = 0.0;
			gbc.gridy = 4;
			jPanelDetail.add(new JLabel("CO2施用条件設定"), gbc);
			gbc.weighty = 0.3;
			gbc.gridy = 5;
			jPanelDetail.add(scrollCO2, gbc);
			jPanelDetail.setBackground(Color.green);
		}
		return jPanelDetail;
	}

	/**
	 * Builds the 24-hour schedule table and the two charts it feeds, placed side by side.
	 */
	private JPanel getJPanelBasic() {
		if (jPanelBasic == null) {
			jPanelBasic = new JPanel();
			jPanelBasic.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			
			String[] tablename = {"時間帯", "換気温度(C)", "燃焼暖房温度(C)", "HP暖房温度(C)", "HP冷房温度(C)", "除湿処理", "CO2施用"};
			// Column 0 holds the fixed hour labels; every other column is editable.
			dtmBasic = new DefaultTableModel(tablename, 24) {
				public boolean isCellEditable(int row, int column) {
					if(column == 0) {
						return false;
					} else {
						return true;
					}
				};
			};
			
			JTable tableEnv = new JTable(dtmBasic);
			JScrollPane scroll = new JScrollPane(tableEnv);
			
			// Each temperature column gets its own combo of "無制御" plus 5.0 to 40.0 in half-degree
			// steps; the last two columns take "無制御" or "実施".
			tableEnv.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBoxTemp(5, 40)));
			tableEnv.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new JComboBoxTemp(5, 40)));
			tableEnv.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(new JComboBoxTemp(5, 40)));
			tableEnv.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(new JComboBoxTemp(5, 40)));
			tableEnv.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(new JComboBoxBool()));
			tableEnv.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(new JComboBoxBool()));
			
			// Column 0 keeps the default renderer; the others are drawn as closed combos.
			for(int i = 1; i < tableEnv.getColumnCount(); i++) {
				tableEnv.getColumnModel().getColumn(i).setCellRenderer(new ComboCellRenderer());
			}
			
			// Labels run "0:00～1:00" to "23:00～24:00", and every setting starts as "無制御".
			for(int i = 0; i < tableEnv.getRowCount(); i++) {
				dtmBasic.setValueAt(Integer.toString(i) + ":00～" + Integer.toString(i+1) + ":00", i, 0);
				for(int j = 1; j < tableEnv.getColumnCount(); j++) {
					dtmBasic.setValueAt("無制御", i, j);
				}
			}
			
			// Both charts are filled once here from the initial cells, which all plot as 0.
			GraphEnvContTemp gect = new GraphEnvContTemp(tableEnv);
			gect.setTemp();
			GraphEnvContCO2Humid gecch = new GraphEnvContCO2Humid(tableEnv);
			gecch.setBool();
			// The listener is attached only after the 168 initial setValueAt calls, so filling the
			// table does not trigger a full chart refresh for every cell.
			tableEnv.getModel().addTableModelListener(new TableEnvListener(gect, gecch));
			
			jTabbedGraph = new JTabbedPane();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.insets = new Insets(0, 0, 0, 0);
			gbc.weighty = 0.0;
			jPanelBasic.add(new JLabel("環境制御基本設定"), gbc);

			gbc.gridx = 0;
			gbc.gridy = 1;
			// The table and the chart tabs share row 1 with horizontal weights 3 and 1, so the
			// table takes three quarters of any extra width.
			gbc.weightx = 3.0;
			gbc.weighty = 1.0;
			jPanelBasic.add(scroll, gbc);
			
			gbc.gridx = 1;
			gbc.weightx = 1.0;
			jTabbedGraph.addTab("温度設定", null, gect.cpanelTemp, "温度設定");
			jTabbedGraph.addTab("CO2･除湿設定", null, gecch.cpanelBool, "CO2･除湿設定");
			jTabbedGraph.setBackgroundAt(0, Color.blue);
			jTabbedGraph.setBackgroundAt(1, Color.blue);
			jPanelBasic.add(jTabbedGraph, gbc);
		}
		return jPanelBasic;
	}

	/**
	 * Builds 14 rows of readings. Columns 0 and 1 are locked, so only the key column can be
	 * edited; column 1 is written by refreshCCM.
	 */
	private JPanel getJPanelReceiver() {
		if (jPanelReceiver == null) {
			jPanelReceiver = new JPanel();
			jPanelReceiver.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets(0, 0, 0, 0);

			String[] tableCCMName = {"環境", "最新の受信値", "対応させるCCM"};
			dtmCCM = new DefaultTableModel(tableCCMName, 14) {
				public boolean isCellEditable(int row, int column) {
					boolean editable = true;
					if(column == 0 || column == 1) {
						editable = false;
					}
					return editable;
				};
			};
			tableCCM = new JTable(dtmCCM);
			JScrollPane scrollCCM = new JScrollPane(tableCCM);
			
			gbc.weighty = 0.0;
			gbc.weightx = 1.0;
			jPanelReceiver.add(new JLabel("CCM受信状況"), gbc);
			gbc.weighty = 1.0;
			gbc.weightx = 1.0;
			gbc.gridy = 1;
			jPanelReceiver.add(scrollCCM, gbc);
			dtmCCM.setValueAt("屋内気温", 0, 0);
			dtmCCM.setValueAt("屋内湿度", 1, 0);
			dtmCCM.setValueAt("屋内CO2", 2, 0);
			dtmCCM.setValueAt("天窓開度", 3, 0);
			dtmCCM.setValueAt("側窓(上）開度", 4, 0);
			dtmCCM.setValueAt("側窓(下）開度", 5, 0);
			dtmCCM.setValueAt("換気扇", 6, 0);
			dtmCCM.setValueAt("燃焼暖房", 7, 0);
			dtmCCM.setValueAt("HP暖房", 8, 0);
			dtmCCM.setValueAt("HP冷房", 9, 0);
			dtmCCM.setValueAt("CO2施用", 10, 0);
			dtmCCM.setValueAt("屋外日射", 11, 0);
			dtmCCM.setValueAt("屋外風速", 12, 0);
			dtmCCM.setValueAt("屋外降雨", 13, 0);
			
			jPanelReceiver.setBackground(Color.red);
		}
		return jPanelReceiver;
	}

	/**
	 * One row per outgoing operation, eight in all.
	 */
	private JPanel getJPanelSendCCM() {
		if (jPanelSendCCM == null) {
			jPanelSendCCM = new JPanel();
			jPanelSendCCM.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets(0, 0, 0, 0);
			
			String[] tableSendCCMName = {"送信CCM", "type属性", "room属性", "region属性", "order属性", "priority属性"};
			dtmSendCCM = new DefaultTableModel(tableSendCCMName, 8) {
				public boolean isCellEditable(int row, int column) {
					boolean editable = true;
					if(column == 0) {
						editable = false;
					}
					return editable;
				};
			};
			tableSendCCM = new JTable(dtmSendCCM);
			dtmSendCCM.setValueAt("天窓操作", 0, 0);
			dtmSendCCM.setValueAt("側窓上操作", 1, 0);
			dtmSendCCM.setValueAt("側窓下操作", 2, 0);
			dtmSendCCM.setValueAt("換気扇操作", 3, 0);
			dtmSendCCM.setValueAt("燃焼暖房操作", 4, 0);
			dtmSendCCM.setValueAt("HP暖房操作", 5, 0);
			dtmSendCCM.setValueAt("HP冷房操作", 6, 0);
			dtmSendCCM.setValueAt("CO2施用", 7, 0);

			// Columns 2 to 5 get 0–100 combo editors; column 1 keeps the default text editor.
			for(int i = 2; i < dtmSendCCM.getColumnCount(); i++) {
				tableSendCCM.getColumnModel().getColumn(i).setCellEditor(new DefaultCellEditor(new JComboBoxAttr()));
			}
			JScrollPane scrollSendCCM = new JScrollPane(tableSendCCM);
			
			gbc.weighty = 0.0;
			jPanelSendCCM.add(new JLabel("送信CCMの登録"), gbc);


			jPanelSendCCM.setBackground(Color.yellow);
			gbc.weighty = 1.0;
			gbc.weightx = 1.0;
			gbc.gridy = 1;
			jPanelSendCCM.add(scrollSendCCM, gbc);		
		}
		return jPanelSendCCM;
	}
	
	/**
	 * One editor serves the CO2 value column and swaps between two combos by row. stopCellEditing
	 * copies the selection into value before super notifies the table, which then reads it through
	 * getCellEditorValue. Without that copy the table would read a stale value.
	 */
	class CO2CellEditor extends AbstractCellEditor implements TableCellEditor{
		private JComboBox comboPPM, comboTime;
		private Object value;
		private Component editor;
		CO2CellEditor() {
			comboPPM = new JComboBox();
			comboTime = new JComboBox();
		}
		
		public boolean stopCellEditing() {
			value = ((JComboBox)editor).getSelectedItem();
			return super.stopCellEditing();
		}
		
		public Object getCellEditorValue() {
			return value;
		}
		/**
		 * The list is rebuilt each time an edit starts. Rows 0 to 3 get 0 to 2000 ppm in steps of
		 * 50 (41 items), and later rows get 0 to 60 minutes (61 items). The cell's current value
		 * is preselected when it matches an item.
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			if(row < 4) {
				comboPPM.removeAllItems();
				for(int i = 0; i <= 2000; i+=50) {
					comboPPM.addItem(Integer.toString(i));
				}
				comboPPM.setSelectedItem(value);
				editor = comboPPM;
			} else {
				comboTime.removeAllItems();
				for(int i = 0; i <= 60; i++) {
					comboTime.addItem(Integer.toString(i));
				}
				comboTime.setSelectedItem(value);
				editor = comboTime;
			}
			return editor;
		}
	}
	
	/**
	 * Uses the same scheme as CO2CellEditor. Row 0 takes a relative humidity from 60 to 100 (41
	 * items), and row 1 a temperature from 0 to 40 (41 items). Both lists are rebuilt at each edit
	 * start and read back through stopCellEditing.
	 */
	class DehumidCellEditor extends AbstractCellEditor implements TableCellEditor{
		private JComboBox comboRH, comboTemp;
		private Object value;
		private Component editor;
		DehumidCellEditor() {
			comboRH = new JComboBox();
			comboTemp = new JComboBox();
		}
		
		public boolean stopCellEditing() {
			value = ((JComboBox)editor).getSelectedItem();
			return super.stopCellEditing();
		}
		
		public Object getCellEditorValue() {
			return value;
		}
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			if(row == 0) {
				comboRH.removeAllItems();
				for(int i = 60; i <= 100; i++) {
					comboRH.addItem(Integer.toString(i));
				}
				comboRH.setSelectedItem(value);
				editor = comboRH;
			} else {
				comboTemp.removeAllItems();
				for(int i = 0; i <= 40; i++) {
					comboTemp.addItem(Integer.toString(i));
				}
				comboTemp.setSelectedItem(value);
				editor = comboTemp;
			}
			return editor;
		}
	}
}
