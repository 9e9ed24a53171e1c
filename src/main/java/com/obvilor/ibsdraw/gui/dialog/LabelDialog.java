/*
 * Shows a modal dialog with a text field preset to a label and returns the edited text. showDialog
 * builds a new dialog, stores it in the static dialog field and sets the static result to null. It
 * then blocks in setVisible until actionPerformed hides the dialog, and returns result. On
 * Confirm, result is the entered text, or "" once the user accepts empty text. On Cancel or on
 * closing the window it is null. The Component overload of getNewLabel turns null back into the
 * original label.
 */
package com.obvilor.ibsdraw.gui.dialog;

import com.obvilor.ibsdraw.gui.GUIConst;
import com.obvilor.ibsdraw.gui.GUIUtils;
import com.obvilor.ibsdraw.gui.resource.CADResource;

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
import javax.swing.JTextField;

/**
 * 标签对话框
 */
public class LabelDialog extends JDialog implements ActionListener {

	/**
	 * Static, so the latest showDialog call sets it, and actionPerformed uses it to hide that
	 * dialog.
	 */
	private static LabelDialog dialog;
	private static String result = "";
	JTextField textField;
	
	public static String 
	getNewLabel(Component parent, String label)
	{
		Frame frame = GUIUtils.getFrame(parent);
		String ret = getNewLabel(frame, label);
		// Cancelling returns the label unchanged, so callers of this overload cannot tell a cancel
		// from no change.
		if( ret == null )
			return label;
		return ret;
	}
	public static String 
	getNewLabel(Frame frame, String label){
		return getNewLabel(frame, null, label);
	}
	public static String 
	getNewLabel(Frame frame, Component locationComp, String label){
		return showDialog(frame, locationComp, label);
	}
	 
	private static String 
	showDialog(Component comp, Component locationComp, String label){
		
		Frame frame = JOptionPane.getFrameForComponent(comp);
		dialog = new LabelDialog(frame, locationComp, CADResource.getString("label.text.enterText"),
				CADResource.getString("dialog.label"), label);
		// Closing the window without a button is a cancel, as the Cancel button is.
		result = null;
		// The dialog is modal, so this call returns only after actionPerformed hides it.
		dialog.setVisible(true);
		dialog.dispose();
		return result;
	}
	
	LabelDialog(Frame frame, Component locationComp,
			String optionsTitle, String title, String label) 
	{
		super(frame, title, true);

		this.setResizable(false);
		JButton cancelButton = new JButton(CADResource.getString("button.cancel"));  	
		cancelButton.setFont(GUIConst.FONT_BUTTON);
		// No action command is set here, so Cancel reports its own text, and actionPerformed
		// treats anything but "Confirm" as a cancel.
		cancelButton.addActionListener(this);
		
		JButton confirmButton = new JButton(CADResource.getString("button.confirm"));  
		confirmButton.setFont(GUIConst.FONT_BUTTON);
		confirmButton.setActionCommand("Confirm");
		confirmButton.addActionListener(this);
		
		// Pressing Enter triggers Confirm.
		getRootPane().setDefaultButton(confirmButton);

		textField = new JTextField(20);
		textField.setAlignmentX(LEFT_ALIGNMENT);
		
		JPanel textPane = new JPanel();
		textPane.setLayout(new BoxLayout(textPane, BoxLayout.Y_AXIS));

		JLabel label_field = new JLabel(optionsTitle);
		label_field.setFont(GUIConst.FONT_LABEL);
		textPane.add(label_field);
		textPane.add(Box.createRigidArea(new Dimension(0,5)));
		textPane.add(textField);
		textPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(0,10,10,10));
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(confirmButton);
		buttonPane.add(Box.createRigidArea(new Dimension(10,0)));
		buttonPane.add(cancelButton);

		Container contentPane = getContentPane();
		contentPane.add(textPane, BorderLayout.CENTER);
		contentPane.add(buttonPane, BorderLayout.SOUTH);
		
		textField.setText(label);
		pack();
		this.setLocationRelativeTo(locationComp);
	}

	public void 
	actionPerformed(ActionEvent e)
	{
		if ("Confirm".equals(e.getActionCommand())) 
		{
			result = textField.getText();
			// Empty text needs a Yes to be accepted. Any other answer refocuses the field and
			// returns without hiding, so the dialog stays open.
			if (result == null || result.length() == 0)
			{
				if (JOptionPane.showConfirmDialog(
					this,
					CADResource.getString("dialog.text.emptyText"),
					CADResource.getString("sys.warn"),
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				{
					textField.requestFocus();
					return;
				}
				else
					result = "";
			}
		} else // Cancel
			result = null;
		// Hiding ends the modal setVisible call in showDialog.
		dialog.setVisible(false);
	}
}
