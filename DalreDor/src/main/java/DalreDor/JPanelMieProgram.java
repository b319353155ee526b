/*
 * Builds a panel holding a single table of two rows by six columns, with each column's type read
 * from the first row and the second column edited through a drop-down list. The table sits in a
 * scroll pane that fills the panel.
 */
package DalreDor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class JPanelMieProgram extends JPanel {
	
	private String[] timeTable = {"Time", "0-1", "-1", "-2", "-3", "-4"};
	private Object[][] data = {
			{"Heat", "1", "2", "3", "4", "5"},
			{"Cool", "10", "20", "30", "40", "50"} };
	private JTable jTableSet = null;

	public JPanelMieProgram() {
		initialize();
	}

	private void initialize() {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		// Column class is taken from the first row so the table renders each column by its value type
		DefaultTableModel model = new DefaultTableModel( data, timeTable ){

	        public Class getColumnClass( int column ){
	             return getValueAt( 0, column ).getClass();
	        }
		};

		jTableSet = new JTable(model);
		
		
		JComboBox jComboBurnHeatTemp = new JComboBox(new String[]{"10", "20", "30"});
		
        // Column index 1 is the "0-1" column; its cells are edited by picking one of the fixed
        // string choices, which fits the String type the model reports for it.
        TableColumn col = jTableSet.getColumnModel().getColumn(1);
        col.setCellEditor(new DefaultCellEditor(jComboBurnHeatTemp));
        // BOTH fill with full weights lets the scroll pane take all extra space as the panel
        // resizes.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        add(new JScrollPane(jTableSet), gbc);
	}
}
