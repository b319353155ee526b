/*
 * Shows a tabbed pane whose one tab holds a nine-column table of received data records. The
 * components are built lazily along the chain initialize, getJTabbedSetting, getJPanelTest,
 * getJScrollPaneTest and getJTableTest, each getter creating its part once and returning the
 * cached one afterwards. The shared model dtmTest must exist before that chain runs, because
 * getJTableTest and setValue both write through it. setValue fills one row with a record's name,
 * value or "none", attributes, IP and version.
 */
package setfile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import teldevex.CCMDATARecE10;

public class JPanelSetFile extends JPanel{
	
	private static final long serialVersionUID = 1L;
	
	private JTabbedPane jTabbedSetting = null;
	private JPanel jPanelTest ;
	private JScrollPane jScrollPaneTest;
	private DefaultTableModel dtmTest;
	private JTable jTableTest;
	
	private JScrollPane jScrollPaneTest1 = null;
	private JTable jTableTest1 = null;
	/**
	 * This is the default constructor
	 */
	public JPanelSetFile() {
		super();
		// Created before initialize because building the table reads this model; the nine columns
		// match the nine header names set in getJTableTest.
		dtmTest = new DefaultTableModel(6, 9);
		initialize();
	}
	
	private void initialize(){
		this.setSize(300, 200);
		this.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 0.8;
		this.add(this.getJTabbedSetting(), gbc);
	}
	
	private JTabbedPane getJTabbedSetting(){
		if(jTabbedSetting == null){
			jTabbedSetting = new JTabbedPane();
			jTabbedSetting.addTab("受信グラフ等", this.getJPanelTest());
		}
		return jTabbedSetting;
	}
	
	private JPanel getJPanelTest(){
		if(jPanelTest == null){
			jPanelTest =  new JPanel();
			jPanelTest.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.NORTH;
			gbc.weightx = 1.0;
			gbc.weighty = 0.7;
			gbc.fill = GridBagConstraints.BOTH;
			jPanelTest.add(this.getJScrollPaneTest(), gbc);
		}
		return jPanelTest;
	}
	
	private JScrollPane getJScrollPaneTest(){
		if(jScrollPaneTest == null){
			jScrollPaneTest = new JScrollPane();
			jScrollPaneTest.setViewportView(this.getJTableTest());
		}
		return jScrollPaneTest;
	}
	
	private JTable getJTableTest(){
		if(jTableTest == null){
			String[] colName = {"名　前", "値", "type", "room", "region", "order", "priority", "IPアドレス", "UECSバージョン"};
			jTableTest = new JTable(dtmTest);
			// Each model column takes the header at the same index, so colName needs at least as
			// many entries as the model has columns.
			for(int i = 0; i < jTableTest.getColumnCount(); i++){
				jTableTest.getColumnModel().getColumn(i).setHeaderValue(colName[i]);
			}
			// Seeds a sample record at row 8: the model starts with 6 rows, so setValue appends 3
			// empty rows and fills the last one.
			CCMDATARecE10 temp = new CCMDATARecE10();
			temp.setAttribute(0, 1, 1, 29, "InAirTemp");
			this.setValue(8, temp, "気温");
		}
		return jTableTest;
	}
	
	
	public void setValue(int index, CCMDATARecE10 ccm, String name){
		int rowCount = dtmTest.getRowCount();
		// Only fills a row that lies beyond the current table; existing rows are left untouched
		if(index > rowCount - 1){
			// Appends enough rows for index to exist, e.g. 6 rows and index 8 gives 8 - 6 + 1 = 3
			// new rows, ending at 9 rows.
			for(int i = 0; i < index - rowCount + 1; i++){
				dtmTest.addRow(new Vector());
			}
		}else{
			return;
		}
		dtmTest.setValueAt(name, index, 0);
		// An invalid record shows "none" in the value column instead of its stored value.
		if(ccm.validity){
			dtmTest.setValueAt(ccm.value, index, 1);
		}else{
			dtmTest.setValueAt("none", index, 1);
		}
		dtmTest.setValueAt(ccm.getType(), index, 2);
		dtmTest.setValueAt(ccm.getRoom(), index, 3);
		dtmTest.setValueAt(ccm.getRegion(), index, 4);
		dtmTest.setValueAt(ccm.getOrder(), index, 5);
		dtmTest.setValueAt(ccm.getPriority(), index, 6);
		dtmTest.setValueAt(ccm.ip, index, 7);
		dtmTest.setValueAt(ccm.ver, index, 8);
	}
}
