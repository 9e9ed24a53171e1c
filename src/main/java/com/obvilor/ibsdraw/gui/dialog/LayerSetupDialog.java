/*
 * Lets the user edit a page's layer list in a modal dialog built around a JCheckBoxList.
 * layerSetup calls showDialog, which builds the dialog (its constructor loads
 * page.getLayerItemList into the list), resets confirmed and blocks until the dialog is hidden.
 * actionPerformed passes New, Update, Remove and the move buttons to the list. Confirm first
 * checks that at least one layer exists and one is checked. It then writes the active and removed
 * lists back with setLayerItemList and sets confirmed. The result is true only after such a
 * confirm; Cancel or closing the window leaves it false.
 */
package com.obvilor.ibsdraw.gui.dialog;

import com.obvilor.ibsdraw.gui.GUIConst;
import com.obvilor.ibsdraw.gui.resource.CADResource;
import com.obvilor.ibsgraph.shape.union.JFPage;
import com.obvilor.util.ObvilorUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** 
 * 图层设置对话框
 */
public class LayerSetupDialog extends JDialog implements ActionListener 
{
	/**
	 * The Cancel button gets none of these commands, so it falls through to the final else in
	 * actionPerformed.
	 */
	private static final String CMD_CONFIRM = "Confirm";
	private static final String CMD_NEW = "New";
	private static final String CMD_UPDATE = "Update";
	private static final String CMD_REMOVE = "Remove";
	private static final String CMD_MOVE_UP = "MoveUp";
	private static final String CMD_MOVE_DOWN = "MoveDown";

	private static LayerSetupDialog dialog;
	private static JFPage currentPage;
	/**
	 * Static, like dialog and currentPage, so actionPerformed works on the most recently built
	 * dialog.
	 */
	private static JCheckBoxList checkBoxList;
	/**
	 * Reset to false before each dialog is shown; only Confirm sets it.
	 */
	private static boolean confirmed = false;
	
	public static boolean
	layerSetup(Frame frame, JFPage page)
	{
		// A null page returns false without showing anything.
		if( page == null )
			return false;
		return layerSetup(frame, null, page);
	}
	
	public static boolean
	layerSetup(Frame frame, Component locationComp, JFPage page)
	{
		if( page == null )
			return false;
		return showDialog(frame, locationComp, page);
	}
	 
	private static boolean 
	showDialog(Component comp, Component locationComp, JFPage page )
	{
		Frame frame = JOptionPane.getFrameForComponent(comp);
		dialog = new LayerSetupDialog(frame, 
			locationComp, 
			CADResource.getString("dialog.layerSetup"), 
			page);
		// Reset after construction and before showing, so only a Confirm during this showing can
		// make it true.
		confirmed = false;
		// Blocks here until actionPerformed hides the dialog.
		dialog.setVisible(true);
		dialog.dispose();
		
		return confirmed;
	}
	
	private LayerSetupDialog(Frame frame, Component locationComp,
			String title, JFPage page) 
	{
		super(frame, title, true);
		
		this.setResizable(false);

		JButton cancelButton = new JButton(CADResource.getString("button.cancel"));  
		cancelButton.setFont(GUIConst.FONT_BUTTON);
		cancelButton.addActionListener(this);
		
		JButton confirmButton = new JButton(CADResource.getString("button.confirm"));  
		confirmButton.setFont(GUIConst.FONT_BUTTON);
		confirmButton.setActionCommand(CMD_CONFIRM);
		confirmButton.addActionListener(this);
		
		JLabel titleLabel = new JLabel(CADResource.getString("label.layerSetup.layers"));
		
		titleLabel.setFont(GUIConst.FONT_LABEL);
		

		titleLabel.setAlignmentX(CENTER_ALIGNMENT);
		getRootPane().setDefaultButton(confirmButton);

		currentPage = page;

		checkBoxList = new JCheckBoxList();
		
		Dimension size = new Dimension( 100 , 120 );
		checkBoxList.setFont(GUIConst.FONT_LABEL);
		
		// Minimum and preferred sizes are fixed, while the maximum is unbounded so the BoxLayout
		// may stretch the list.
		checkBoxList.setMinimumSize(size);
		checkBoxList.setPreferredSize(size);
		checkBoxList.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		// setCheckItemList copies the page's list, builds the checkboxes and selects the first
		// row.
		checkBoxList.setCheckItemList(currentPage.getLayerItemList());

		// The same size is reused for all five side buttons.
		size = new Dimension( 120 , 25 );
		JButton itemNew = new JButton(CADResource.getString("label.layerSetup.new"));
		itemNew.setFont(GUIConst.FONT_BUTTON);
		itemNew.setMinimumSize(size);
		itemNew.setPreferredSize(size);
		itemNew.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		itemNew.setAlignmentX(LEFT_ALIGNMENT);
		itemNew.setActionCommand(CMD_NEW);
		itemNew.addActionListener(this);

		JButton itemRename = new JButton(CADResource.getString("label.layerSetup.update"));
		itemRename.setFont(GUIConst.FONT_BUTTON);
		itemRename.setMinimumSize(size);
		itemRename.setPreferredSize(size);
		itemRename.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		itemRename.setAlignmentX(LEFT_ALIGNMENT);
		itemRename.setActionCommand(CMD_UPDATE);
		itemRename.addActionListener(this);
		
		JButton itemRemove = new JButton(CADResource.getString("label.layerSetup.remove"));
		itemRemove.setFont(GUIConst.FONT_BUTTON);
		itemRemove.setMinimumSize(size);
		itemRemove.setPreferredSize(size);
		itemRemove.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		itemRemove.setAlignmentX(LEFT_ALIGNMENT);
		itemRemove.setActionCommand(CMD_REMOVE);
		itemRemove.addActionListener(this);
		
		JButton itemMoveUp = new JButton(CADResource.getString("label.layerSetup.moveUp"));
		itemMoveUp.setFont(GUIConst.FONT_BUTTON);
		itemMoveUp.setMinimumSize(size);
		itemMoveUp.setPreferredSize(size);
		itemMoveUp.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		itemMoveUp.setAlignmentX(LEFT_ALIGNMENT);
		itemMoveUp.setActionCommand(CMD_MOVE_UP);
		itemMoveUp.addActionListener(this);

		JButton itemMoveDown = new JButton(CADResource.getString("label.layerSetup.moveDown"));
		itemMoveDown.setFont(GUIConst.FONT_BUTTON);
		itemMoveDown.setMinimumSize(size);
		itemMoveDown.setPreferredSize(size);
		itemMoveDown.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		itemMoveDown.setAlignmentX(LEFT_ALIGNMENT);
		itemMoveDown.setActionCommand(CMD_MOVE_DOWN);
		itemMoveDown.addActionListener(this);
		
		JPanel layersPane = new JPanel();
		layersPane.setLayout(new BoxLayout(layersPane, BoxLayout.Y_AXIS));
		layersPane.add(checkBoxList);
		layersPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		JPanel buttonsPane = new JPanel();
		buttonsPane.setLayout(new BoxLayout(buttonsPane, BoxLayout.Y_AXIS));
		buttonsPane.add(itemNew);
		buttonsPane.add(Box.createRigidArea(new Dimension(0,10)));
		buttonsPane.add(itemRename);
		buttonsPane.add(Box.createRigidArea(new Dimension(0,10)));
		buttonsPane.add(itemRemove);
		buttonsPane.add(Box.createRigidArea(new Dimension(0,10)));
		
		buttonsPane.add(itemMoveUp);

		buttonsPane.add(Box.createRigidArea(new Dimension(0,10)));
		
		buttonsPane.add(itemMoveDown);
		
		buttonsPane.add(Box.createRigidArea(new Dimension(0,10)));
		
		buttonsPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

		JPanel listPane = new JPanel();
		listPane.setLayout(new BoxLayout(listPane, BoxLayout.X_AXIS));
		listPane.add(layersPane);
		listPane.add(Box.createRigidArea(new Dimension(10,0)));
		listPane.add(buttonsPane);
		listPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		listPane.setAlignmentX(CENTER_ALIGNMENT);

		JPanel bottomPane = new JPanel();
		bottomPane.setLayout(new BoxLayout(bottomPane, BoxLayout.X_AXIS));
		bottomPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		bottomPane.add(Box.createRigidArea(new Dimension(30,0)));
		bottomPane.add(confirmButton);
		bottomPane.add(Box.createRigidArea(new Dimension(10,0)));
		bottomPane.add(cancelButton);
		bottomPane.setAlignmentX(CENTER_ALIGNMENT);

		JPanel mainPane = new JPanel();
		mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.Y_AXIS));
		mainPane.add(titleLabel);
		mainPane.add(Box.createRigidArea(new Dimension(0,1)));
		mainPane.add(listPane);
		mainPane.add(Box.createRigidArea(new Dimension(0,10)));
		mainPane.add(bottomPane);
		mainPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		Container contentPane = getContentPane();
		contentPane.add(mainPane, BorderLayout.CENTER);

		pack();
		this.setLocationRelativeTo(locationComp);
	}

	public void 
	actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		
		if( CMD_CONFIRM.equals(cmd) )
		{
			// Reads the ticks first, because getItemCount and getFirstCheckedIndex look at the
			// items, not the widgets.
			checkBoxList.readItems();
			// An empty list or one with nothing checked only shows an error; the dialog stays open
			// and confirmed stays false.
			if( checkBoxList.getItemCount() == 0)
			{
				JOptionPane.showMessageDialog(
					ObvilorUtil.getInstance().getParent(),
					CADResource.getString("dialog.layerSetup.noItems"),
					CADResource.getString("sys.warn"),
					JOptionPane.ERROR_MESSAGE);
			}
			else if( checkBoxList.getFirstCheckedIndex() < 0 )
			{
				JOptionPane.showMessageDialog(
					ObvilorUtil.getInstance().getParent(),
					CADResource.getString("dialog.layerSetup.noCheckedItems"),
					CADResource.getString("sys.warn"),
					JOptionPane.ERROR_MESSAGE);
			}				
			else
			{
				// The removed items go back too, each with state 3, so the page learns which
				// layers were taken out.
				currentPage.setLayerItemList(
						checkBoxList.getCheckItemList(),
						checkBoxList.getRemovedCheckItemList());
				confirmed = true;
				dialog.setVisible(false);
			}
		}
		else if( CMD_NEW.equals(cmd) )
		{
			// The layer title is the prompt, so the suggested name is that title followed by the
			// next free id.
			checkBoxList.addNewItem(CADResource.getString("label.layer.title"));
		}
		else if( CMD_UPDATE.equals(cmd))
		{
			checkBoxList.modifySelected();
		}
		else if( CMD_REMOVE.equals(cmd))
		{
			// The question is asked only when a row is selected; with no selection the button does
			// nothing.
			if( checkBoxList.getSelectedIndex() >= 0 &&
				JOptionPane.showConfirmDialog(this,
					CADResource.getString("dialog.layerSetup.removeAlert"),
					CADResource.getString("sys.warn"),
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{
				checkBoxList.removeSelected();
			}
		}
		else if( CMD_MOVE_UP.equals(cmd))
		{
			checkBoxList.moveUp();
		}		
		else if( CMD_MOVE_DOWN.equals(cmd))
		{
			checkBoxList.moveDown();
		}
		else
		{
			// Reached by the Cancel button; the dialog closes with confirmed left false.
			confirmed = false;
			dialog.setVisible(false);
		}
	}
}
