/*
 * Lists applications as a one-column table whose rows are ApplicationTableItem panels, each used
 * as its own cell renderer. Painting a row calls that item's update(), so the shown server state
 * is re-read on every repaint. While started, mouse listeners highlight the row under the pointer.
 * A press either asks a sleeping server to wake up, or marks the item active, stores it as
 * selected and notifies the selection listener. start() resets hover and selection and installs
 * the listeners; stop() removes them.
 */
package de.alritia.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class ApplicationTable extends JComponent {
	
	protected UIDefaults uiDefaults;
	
	private final Vector<ApplicationTableItem> items = new Vector<ApplicationTableItem>();
	
	private final DefaultTableModel tm = new DefaultTableModel() {
		
		public int getColumnCount() {
			return 1;
		}
		
		public String getColumnName(int columnIndex) {
			return "";
		}
		
		public int getRowCount() {
			return items.size();
		}
		
		// Refreshes the item before returning it so the renderer paints its current state; a row
		// out of range gives the text "unknown".
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (rowIndex>=0 && rowIndex < items.size()) {
				ApplicationTableItem a = items.get(rowIndex);
				a.update();
				return a;
			}
			return "unknown";
		}
		
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
	
	};
	
	private final TableCellRenderer renderer = new TableCellRenderer() {
		
		private final JLabel label = new JLabel();
		
		public Component getTableCellRendererComponent(final JTable table, 
				final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			
			// An item is returned as the painted component itself; anything else, such as the
			// "unknown" text, goes through the shared plain label.
			if(value instanceof ApplicationTableItem) {  
				return (ApplicationTableItem) value;
			}
			
			label.setText(value.toString());
			
			return label;
		}
	
	};
	
	private UiMessages uiMessages;
	
	private final JTable table = new JTable(tm);
	
	private ApplicationTableItem lastHover;
	private ApplicationTableItem selected;
	private ActionListener itemSelected;
	
	private final MouseAdapter tableMListen = new MouseAdapter() {

		public void mouseExited(final MouseEvent e) {
			revertLastSelected();
		}

		public void mouseEntered(final MouseEvent e) {
			processMouseMoved(e);
		}
		
		public void mousePressed(final MouseEvent e) {
			final int row = table.rowAtPoint(e.getPoint());
			// Presses below the last row are ignored, because rowAtPoint returns -1 there.
			if (row>=0 && row<items.size()) {
				final ApplicationTableItem item = items.get(row);
				
				// A down server is woken unless its state allows a forced start; a running server,
				// or a forced start, selects the item instead. The listener is called without a
				// null check, so setAppSelectedListener must be called before the first such
				// press.
				if(!item.isServerUp() && !item.forceStartApplication()) {
				    item.wakeUp();
				} else {
	                item.setActive(true);
	                selected = item;
	                itemSelected.actionPerformed(null);
				}
				
			}
		}
		
	};
	
	private final MouseMotionAdapter tableMMotionListen = new MouseMotionAdapter() {
		public void mouseMoved(final MouseEvent e) {
			processMouseMoved(e);
		}

	};
	
	public ApplicationTable(UiMessages messages) {
		uiMessages = messages;
		uiDefaults = uiMessages.getUiDefaults();
		setLayout(new BorderLayout());
		add(table, BorderLayout.CENTER);
		table.getColumnModel().getColumn(0).setCellRenderer(renderer);
		table.setRowHeight(70);
		table.setBackground(uiDefaults.getColor(UIDefaults.COLOR_APPL_BG_DEFAULT));
	}

	
	public void start() {
		selected = null;
		lastHover = null;
		
		// Each start() adds both listeners once more, so each start() pairs with one stop().
		table.addMouseMotionListener(tableMMotionListen);
		table.addMouseListener(tableMListen);
		
		for (final ApplicationTableItem i : items) {
			i.setActive(false);
		}
	}

	public void stop() {
		table.removeMouseMotionListener(tableMMotionListen);
		table.removeMouseListener(tableMListen);
	}
	
	public ApplicationTableItem getSelected() {
		return selected;
	}
	
	private void processMouseMoved(final MouseEvent e) {
		final int row = table.rowAtPoint(e.getPoint());
		if (row>=0 && row<items.size()) {

			final ApplicationTableItem hover = items.get(row);

			// Acts only when the pointer reaches a new row. The old row is restored, the new one
			// gets the hover color unless it is active, and the model is notified so the table
			// repaints.
			if (lastHover!=hover) {
				revertLastSelected();
				if ( ! hover.isActive()) {
					hover.setColor(uiDefaults.getColor(UIDefaults.COLOR_APPL_BG_OVER));
				}
				hover.setHighlighted(true);
				
				tm.fireTableDataChanged();
				lastHover = hover;
			}
		}
	}
	
	private void revertLastSelected() {
		// Resets the last hovered row to the default background and forgets it; runs when the
		// pointer leaves the table or moves to another row.
		if (lastHover!=null) {
			lastHover.setColor(uiDefaults.getColor(UIDefaults.COLOR_APPL_BG_DEFAULT));
			
			tm.fireTableDataChanged();

			lastHover.setHighlighted(false);
			lastHover = null;
		}
	}
	
	
	/**
	 * Replaces every row with a new item built from the given list; each new item starts inactive.
	 */
	public void setApplicationVector(final Vector<de.alritia.sshclient.Application> applications) {
		items.clear();
		for (de.alritia.sshclient.Application app : applications) {
			items.add(new ApplicationTableItem(app, uiMessages));
		}
		tm.fireTableDataChanged();
	}

	/**
	 * @return The number of rows in the table
	 */
	public int getNumItems() {
		return this.items.size();
	}
	
	/**
	 * Retrieves an item of the table by index
	 * @param i The index of the item in the table
	 * @return The requested item
	 */
	public ApplicationTableItem getItem(final int i) {
		return this.items.get(i);
	}
	
	public void setAppSelectedListener(final ActionListener listener) {
		this.itemSelected = listener;
	}
	
	public void setUiMessages(final UiMessages messages) {
	  uiMessages = messages;
	  uiDefaults = uiMessages.getUiDefaults();
	  for(ApplicationTableItem item : items) {
	    item.setUiMessages(messages);
	  }
	}
	
}
