/*
 * Shows a read-only three-column Swing table of actions (time, description, result), with each
 * cell colored by the action's state. The model reads rows straight from the vector handed in, and
 * the renderer returns the label that getValueAt already filled, so all text and color choices
 * happen in getValueAt. Callers change the vector, then call update() to repaint and scroll on the
 * event thread.
 */
package de.alritia.ui;

import de.alritia.sshclient.Action;
import de.alritia.sshclient.ActionHistory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class ActionTable extends JComponent {
	
	/**
	 * Column indexes used by getColumnName, getValueAt and the renderer setup in the constructor;
	 * they must stay 0 to 2 to match getColumnCount().
	 */
	private final int TIME_COL_ID = 0;
	private final int DESCR_COL_ID = 1;
	private final int SUCCESS_COL_ID = 2;
	
	private Vector<Action> actions = new Vector<Action>(0);
	
	private final java.util.GregorianCalendar gc = new java.util.GregorianCalendar();
	
	private final Color DEFAULT_TIME_AND_DESC_COLOR = Color.GRAY;
	private Color timeAndDescCol = DEFAULT_TIME_AND_DESC_COLOR;
	
	private final DefaultTableModel tm = new DefaultTableModel() {

		// One label shared by all cells. Each getValueAt call rewrites its text and color and
		// returns it, and the renderer returns it unchanged, so it only ever holds the cell last
		// fetched.
		private final JLabel statLabel = new JLabel();
		
		public int getColumnCount() {
			return 3;
		}
		
		public String getColumnName(int columnIndex) {
			switch (columnIndex) {
				case TIME_COL_ID: return "Zeitpunkt";
				case DESCR_COL_ID: return "Aktion";
				case SUCCESS_COL_ID: return "Ergebnis";
			}
			return "";
		}
		
		public int getRowCount() {
			return actions.size();
		}
		
		public Object getValueAt(int rowIndex, int columnIndex) {
			// A row outside the vector yields the text "error", and an unmatched column yields
			// "unknown"; the renderer shows both as plain labels.
			if (rowIndex>=0 && rowIndex < actions.size()) {
				Action a = actions.get(rowIndex);
				switch (columnIndex) {
					case TIME_COL_ID:
						statLabel.setText(getTimestampString(a.getTimestamp()));
						statLabel.setForeground(timeAndDescCol);
						return statLabel;
					case DESCR_COL_ID:
						statLabel.setText(a.getDescription());
						switch (a.getState()) {
							// Only a failed action turns its description red; waiting and
							// successful ones use the configurable text color.
							case INIT: statLabel.setForeground(timeAndDescCol); break;
							case FAILED: statLabel.setForeground(Color.RED); break;
							case SUCCESS: statLabel.setForeground(timeAndDescCol); break;
						}
						return statLabel;
					case SUCCESS_COL_ID:
						switch (a.getState()) {
							case INIT: 
								statLabel.setText("Bitte warten");
								statLabel.setForeground(Color.ORANGE); 
								break;
							case FAILED: 
								statLabel.setText("Fehler");
								statLabel.setForeground(Color.RED); 
								break;
							case SUCCESS: 
								statLabel.setText("OK");
								statLabel.setForeground(Color.GREEN.darker()); 
								break;
						}
						return statLabel;
				}
				return "unknown";
			}
			return "error";
		}
		
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
	
	};
	
	private final TableCellRenderer renderer = new TableCellRenderer() {

		private final JLabel label = new JLabel();
		
		public Component getTableCellRendererComponent(final JTable table, final Object value, 
				final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			
		      if(value instanceof JLabel) {  
		    	  return (JLabel) value;
		      }
		      label.setText(value.toString());
		      
		      return label;
		}
	
	};
	
	private final JTable table = new JTable(tm);
	
	public ActionTable() {
		
		setLayout(new BorderLayout());
		
		add(table, BorderLayout.CENTER);
		
		table.getColumnModel().getColumn(TIME_COL_ID).setCellRenderer(renderer);
		table.getColumnModel().getColumn(DESCR_COL_ID).setCellRenderer(renderer);
		table.getColumnModel().getColumn(SUCCESS_COL_ID).setCellRenderer(renderer);
		table.getColumnModel().getColumn(SUCCESS_COL_ID).setMaxWidth(70);
		table.getColumnModel().getColumn(SUCCESS_COL_ID).setMaxWidth(70);
		// Equal minimum and maximum pin the time column at 130 pixels, while the result column is
		// only capped at 70.
		table.getColumnModel().getColumn(TIME_COL_ID).setMaxWidth(130);
		table.getColumnModel().getColumn(TIME_COL_ID).setMinWidth(130);
		
		table.setAutoscrolls(true);
		table.setShowGrid(false);
		
	}
	
	public void setActionVector(Vector<Action> actionVector) {
		// Stored as is, not copied, so the caller's later additions appear once update() repaints
		// the table.
		actions = actionVector;
	}
	
	public void setOpaque(boolean isOpaque) {
		table.setOpaque(isOpaque);
		super.setOpaque(isOpaque);
	}
	
	/**
	 * Text color of the time and description columns
	 * @param color
	 */
	public void setTextColor(Color color) {
		// Takes effect on the next repaint, since getValueAt reads this field for each cell.
		timeAndDescCol = color;
	}
	
	/**
	 * Builds day.month.year hour:minute:second. MONTH counts from zero, hence the +1, and the hour
	 * is not padded, so day 5, MONTH 2 and 9:07:03 give "05.03.<year> 9:07:03".
	 */
	private String getTimestampString(long timestamp) {
		
		gc.setTime(new java.util.Date(timestamp));

		return zeroAdd(gc.get(java.util.GregorianCalendar.DAY_OF_MONTH)) + "." +
			zeroAdd(gc.get(java.util.GregorianCalendar.MONTH)+1) + "." +
			gc.get(java.util.GregorianCalendar.YEAR) + " " +
			gc.get(java.util.GregorianCalendar.HOUR_OF_DAY) + ":" +
			zeroAdd(gc.get(java.util.GregorianCalendar.MINUTE)) + ":" +
			zeroAdd(gc.get(java.util.GregorianCalendar.SECOND));
	}

	/**
	 * Pads single digits only: 7 gives "07", 12 gives "12".
	 */
	private String zeroAdd(int val) {
		if (val<10) {
			return "0" + val;
		}
		return val + "";
	}

	public void update() {
		// Notifies the model on the event thread, then scrolls to the last row's rectangle so the
		// newest action stays visible.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				tm.fireTableDataChanged();
				table.scrollRectToVisible(table.getCellRect(table.getRowCount()-1, 0, true));
			}
		});
		
	}

	public void setActionHistory(ActionHistory actionHistory) {
		actions = actionHistory.getVector();
	}
	
}
