/*
 * Keeps a list of CheckItem records side by side with a list model of JCheckBox widgets, which is
 * what the JList shows and the renderer paints. refreshList rebuilds every widget from the items.
 * Each edit method therefore first calls readItems to copy the widgets' ticks back into the items,
 * then changes checkItems, then rebuilds. A removed item moves to a second list with state 3, and
 * that list still takes part in name lookup and id numbering. Mouse presses and the space key
 * toggle only the widget, so the items see a toggle only after the next readItems.
 */
package com.obvilor.ibsdraw.gui.dialog;

import com.obvilor.ibsdraw.gui.GUIUtils;
import com.obvilor.ibsdraw.gui.resource.CADResource;
import com.obvilor.ibsgraph.shape.union.CheckItem;
import com.obvilor.util.ObvilorUtil;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class JCheckBoxList extends JList {

	/**
	 * Shared by every renderer call as the border for unselected rows.
	 */
	protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

	/**
	 * Once refreshList has run, row i of the list model is built from element i of this list.
	 */
	private List checkItems = new ArrayList();
	/**
	 * Filled by removeSelected and never shown, but findItem, nextId and getNewItemCaption all
	 * still look at it.
	 */
	private List removedItems = new ArrayList();
	
	public int 
	getItemCount()
	{
		return checkItems.size();
	}
	
	/**
	 * Reads the items' flags, not the widgets, so it is current only after readItems. The counter
	 * is bumped before the test, so i-1 is the zero-based index: for [unchecked, checked] it
	 * returns 1. It returns -1 when nothing is checked or the list is empty.
	 */
	public  int
	getFirstCheckedIndex()
	{
		Iterator iter = checkItems.iterator();
		int i = 0;
		while( iter != null && iter.hasNext() )
		{
			i++;
			CheckItem item = (CheckItem) iter.next();
			if( item.getChecked() )
				return i-1;
		}
		return -1;
	}

	public List
	getCheckItemList()
	{
		// Hands out the live list, so a caller that changes it bypasses refreshList.
		return checkItems;
	}
	public void 
	setCheckItemList(List itemList)
	{
		// The new list holds the caller's item objects. Adding, removing or reordering here leaves
		// the caller's list as it was, but setChecked and setLabel change the shared items.
		checkItems = new ArrayList(itemList);
		refreshList();
	}
	private void
	refreshList()
	{
		// Builds a new JCheckBox for each item. An element that is not a CheckItem leaves a null
		// slot. The selection resets to row 0 whenever the list is non-empty, so callers that want
		// another row select it afterwards.
		int n = checkItems.size();
		Object [] items = new Object[n];
		for(int i=0; i< n; i++)
		{
			try
			{
				CheckItem item = (CheckItem)checkItems.get(i);
				JCheckBox newCheck = new JCheckBox(item.getLabel());
				newCheck.setSelected(item.getChecked());
				items[i] = newCheck;
			}
			catch(Exception e) { }
		}
		setListData(items);
		if( checkItems.size() > 0 )
			setSelectedIndex(0);
		repaint();
	}
	
	public List
	getRemovedCheckItemList()
	{
		return removedItems;
	}

	public String
	getNewItemCaption()
	{
		// Counting starts above the total of active and removed items. With 2 active and 1 removed
		// it tries the title plus 4, then 5, and so on, until itemExists is false.
		int n = checkItems.size() + removedItems.size();

		while(true)
		{
			n++;
			String caption = CADResource.getString("label.layer.title") + n ;
			if( ! itemExists(caption) )
				return caption;
		}
	}
	
	public boolean
	itemExists(String caption)
	{
		// A null or empty caption counts as absent, so add accepts it.
		if( caption == null || caption.equals("") )
			return false;
			
		CheckItem item = findItem(caption);
		// state 3 marks a removed item
		if( item == null || item.getState() == 3 )
			return false;
		return true;
	}

	private int
	nextId()
	{
		// Starting from 0 makes empty lists yield 1 and ignores negative ids. Including removed
		// items keeps their ids from being handed out again.
		int n = 0;
		Iterator iter = checkItems.iterator();
		while( iter!= null && iter.hasNext() )
		{
			CheckItem item = (CheckItem) iter.next();
			n = Math.max(n, item.getId());
		}
		iter = removedItems.iterator();
		while( iter!= null && iter.hasNext() )
		{
			CheckItem item = (CheckItem) iter.next();
			n = Math.max(n, item.getId());
		}
		return n+1;
	}
	
	public boolean
	add(String caption, boolean checked)
	{
		// The check is case-insensitive, because it goes through findItem.
		if( itemExists(caption) )
		{
			return false;
		}

		CheckItem item = new CheckItem();
		item.setId(nextId());
		item.setLabel(caption);
		item.setChecked(checked);
		item.setState(1);
		
		// New items go on top with state 1. refreshList then selects row 0, which is the new item.
		checkItems.add(0, item);
		refreshList();
		return true;
	}
	
	private CheckItem
	findItem(String caption)
	{
		// Both sides are lower-cased, so "A" matches "a". Active items are searched before removed
		// ones.
		caption = caption.toLowerCase();
		Iterator iter = checkItems.iterator();
		while( iter!= null && iter.hasNext() )
		{
			CheckItem item = (CheckItem) iter.next();
			if( item.getLabel().toLowerCase().equals(caption))
				return item;
		}
		iter = removedItems.iterator();
		while( iter!= null && iter.hasNext() )
		{
			CheckItem item = (CheckItem) iter.next();
			if( item.getLabel().toLowerCase().equals(caption))
				return item;
		}
		return null;
	}
	public void
	removeSelected()
	{
		int selectedIndex = getSelectedIndex();
		if( selectedIndex < 0 )
			return;
		// Done before any change so that the rebuilt widgets keep the user's unread toggles.
		readItems();
		try
		{
			CheckItem item = (CheckItem) checkItems.get(selectedIndex);
			checkItems.remove(selectedIndex);
			// The item is kept with state 3 instead of being dropped, so getRemovedCheckItemList
			// can report it to the caller.
			item.setState(3);
			removedItems.add(item);
			refreshList();
			// The selection moves to the row above. Removing row 0 keeps row 0 selected if
			// anything is left.
			if( selectedIndex > 0 )
				setSelectedIndex(selectedIndex-1);
			else if( checkItems.size() > 0 )
				setSelectedIndex(0);
		}
		catch( Exception e ) { }
	}
	
	public void
	modifySelected()
	{
		int selectedIndex = getSelectedIndex();
		if( selectedIndex < 0 )
			return;
		readItems();
		try
		{
			JFrame frame = GUIUtils.getJFrame(this);
			CheckItem item = (CheckItem) checkItems.get(selectedIndex);
			// The label changes only when inputText returns true; otherwise the item is untouched.
			if( InputBoxDialog.inputText(frame, item.getLabel()) )
			{
				item.setLabel(InputBoxDialog.getString());
				// An item still in state 1, as add leaves it, keeps that state; any other state
				// becomes 2.
				if( item.getState() != 1 )
					item.setState(2);
				refreshList();
			}
			// Restores the row, because refreshList reset the selection to row 0.
			setSelectedIndex(selectedIndex);
		}
		catch(Exception e) { }
	}
	
	public void
	addNewItem(String prompt)
	{
		try
		{
			readItems();
			JFrame frame = GUIUtils.getJFrame(this);
			if( prompt == null )
				prompt = "";
			// The default text is the prompt followed by the next free id: with ids up to 3 it is
			// the prompt plus "4".
			if( InputBoxDialog.inputText(frame, prompt + nextId()) )
			{
				String label = InputBoxDialog.getString();
				
				// A duplicate name only shows an error; nothing is added.
				if( itemExists(label))
					JOptionPane.showMessageDialog(
						ObvilorUtil.getInstance().getParent(),
						CADResource.getString("dialog.layerSetup.itemExsists"),
						CADResource.getString("sys.warn"),
						JOptionPane.ERROR_MESSAGE);
				else
				{
					add(label, true);
					refreshList();
				}
				// Selects the top row, where add placed the new item.
				if( checkItems.size() > 0 )
					setSelectedIndex(0);
			}
		}
		catch(Exception e) { }
	}

	public void
	moveUp()
	{
		int selectedIndex = getSelectedIndex();
		// Row 0 or no selection: there is nothing above, so nothing changes.
		if( selectedIndex <= 0 )
			return;
		readItems();
		try
		{
			CheckItem item = (CheckItem) checkItems.get(selectedIndex);
			CheckItem previous = (CheckItem) checkItems.get(selectedIndex - 1);
			checkItems.set(selectedIndex, previous);
			checkItems.set(selectedIndex - 1, item);
			refreshList();
			// The selection follows the moved item one row up.
			if( selectedIndex > 0 )
				setSelectedIndex(selectedIndex-1);
			else
				setSelectedIndex(selectedIndex );
		}
		catch( Exception e ) { }
	}

	public void
	moveDown()
	{
		int selectedIndex = getSelectedIndex();
		// The last row or no selection leaves everything as it is.
		if( selectedIndex < 0 || selectedIndex == checkItems.size() - 1)
			return;
		readItems();		
		try
		{
			CheckItem item = (CheckItem) checkItems.get(selectedIndex);
			CheckItem next = (CheckItem) checkItems.get(selectedIndex + 1);
			checkItems.set(selectedIndex, next);
			checkItems.set(selectedIndex + 1, item);
			refreshList();
			if( selectedIndex < checkItems.size() - 1)
				setSelectedIndex(selectedIndex+1);
			else
				setSelectedIndex(selectedIndex );
		}
		catch( Exception e ) { }
	}
	
	public void
	readItems()
	{
		// Copies each widget's tick into the item at the same index. A row with no matching item
		// is skipped by the swallowed exception. This must run before refreshList, which replaces
		// the widgets with ones built from the items.
		int n = getModel().getSize();
		
		for(int i = 0; i < n; i++)
		{
			JCheckBox checkBox = (JCheckBox) getModel().getElementAt(i);
			try
			{
				CheckItem checkItem = (CheckItem) checkItems.get(i);
				checkItem.setChecked(checkBox.isSelected());
			}
			catch(Exception e) { }
		}
	}

	public boolean 
	hasItemChecked()
	{
		// Like getFirstCheckedIndex, this reads item flags, not widgets.
		Iterator iter = checkItems.iterator();
		while( iter != null && iter.hasNext() )
		{
			CheckItem item = (CheckItem) iter.next();
			if( item.getChecked() )
				return true;
		}
		return false;
	}

	public JCheckBoxList() 
	{
		super();
		setCellRenderer(new CheckBoxCellRenderer());

		addMouseListener(
			new MouseAdapter() 
			{
				public void 
				mousePressed(MouseEvent e) 
				{
					// The press toggles the checkbox of the row found for the point, wherever in
					// the row the click lands.
					int index = locationToIndex(e.getPoint());
					if (index != -1) 
					{
						JCheckBox checkbox = (JCheckBox)getModel().getElementAt(index);
						checkbox.setSelected(!checkbox.isSelected());
						repaint();
					}
				}
			}
		);
		addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					// Space toggles the currently selected row, matching a mouse press.
					if( e.getKeyCode() == KeyEvent.VK_SPACE )
					{
						int index = getSelectedIndex();
						if (index != -1) 
						{
							JCheckBox checkbox = (JCheckBox)getModel().getElementAt(index);
							checkbox.setSelected(!checkbox.isSelected());
							repaint();
						}
					}
				}
			}
		 );
		 // Every edit method acts on getSelectedIndex, a single row.
		 setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Returns the model's own JCheckBox after styling it. The painted widget is therefore the same
	 * object the listeners toggle, so a repaint shows the new tick.
	 */
	protected class CheckBoxCellRenderer
			implements ListCellRenderer {
		/**
		 * Colours, font and enabled state come from the enclosing list held here, not from the
		 * list argument.
		 */
		final JCheckBoxList list;

		protected CheckBoxCellRenderer() {
			list = JCheckBoxList.this;
		}

		public Component 
		getListCellRendererComponent( JList list, 
									  Object value, 
									  int index, 
			  						  boolean isSelected, 
									  boolean cellHasFocus) 
		{
			JCheckBox checkbox = (JCheckBox) value;
				checkbox.setBackground(isSelected ? this.list.getSelectionBackground() : this.list.getBackground());
				checkbox.setForeground(isSelected ? this.list.getSelectionForeground() : this.list.getForeground());
				checkbox.setEnabled(this.list.isEnabled());
				checkbox.setFont(this.list.getFont());
		  		checkbox.setFocusPainted(false);
  				checkbox.setBorderPainted(true);
				checkbox.setBorder(isSelected ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);
				return checkbox;
		}
	}
}
