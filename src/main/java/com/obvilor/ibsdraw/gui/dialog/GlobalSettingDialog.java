/*
 * Shows a modal dialog for the unit of measure and for whether exports include the grid and the
 * ruler. The choices are written straight into the GlobalSettings object the caller passed in.
 * showDialog builds the dialog, resets confirmed, blocks in setVisible(true) until a button hides
 * it, then disposes it and returns confirmed. Only Confirm changes the settings; cancel or closing
 * the window leaves them as they were and returns false. The static currentDialog, settingsResult
 * and confirmed hold the state of one dialog at a time.
 */
package com.obvilor.ibsdraw.gui.dialog;

import com.obvilor.ibsdraw.gui.GUIConst;
import com.obvilor.ibsdraw.gui.GlobalSettings;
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class GlobalSettingDialog extends JDialog implements ActionListener{
	private static GlobalSettingDialog currentDialog;
	/**
	 * The same object the caller passed in, not a copy, so Confirm edits the caller's settings in
	 * place.
	 */
	private static GlobalSettings settingsResult;
	private javax.swing.JComboBox measureCombo;
	/**
	 * True only after Confirm. showDialog resets it to false before showing, so a cancel or a
	 * closed window returns false.
	 */
	private static boolean confirmed = false;

	/**
	 * Index 0 is English and index 1 is metric; the switches below map these indexes to measure
	 * codes 1 and 2.
	 */
	String[] measureOptions = {
		CADResource.getString("label.globalsetting.measure.english")
		, CADResource.getString("label.globalsetting.measure.metric")
	};
	private javax.swing.JCheckBox exportWithGridCheck;
	private javax.swing.JCheckBox exportWithRulerCheck;

	public static boolean newGlobalSetting(Frame owner , GlobalSettings oldSetting){
		return newGlobalSetting(owner, null, oldSetting);
	}

	public static boolean newGlobalSetting(Frame owner, Component parent , GlobalSettings oldSetting){
		return showDialog(owner, parent, oldSetting);
	}

	private static boolean showDialog(Component owner, Component parent, GlobalSettings oldSetting){
		Frame frame = JOptionPane.getFrameForComponent(owner);
		currentDialog = new GlobalSettingDialog(frame, parent, CADResource.getString("dialog.globalsetting"), oldSetting);
		// Reset after construction and before the modal wait, so a true left by an earlier dialog
		// cannot carry over.
		confirmed = false;
		// The dialog is modal, so this returns only once actionPerformed hides it or the window is
		// closed.
		currentDialog.setVisible(true);
		currentDialog.dispose();
		return confirmed;
	}

	private GlobalSettingDialog(Frame owner, Component parent, String title, GlobalSettings oldSetting){
		super(owner , title , true);
		this.setResizable(false);

		// oldSetting must not be null, because its getters are called below.
		settingsResult = oldSetting;	

		// buttons
		JButton cancelButton = new JButton(CADResource.getString("button.cancel"));
		cancelButton.setFont(GUIConst.FONT_BUTTON);
		// With no action command, the command is the button label, which actionPerformed treats as
		// cancel.
		cancelButton.addActionListener(this);

		JButton confirmButton = new JButton(CADResource.getString("button.confirm"));
		confirmButton.setFont(GUIConst.FONT_BUTTON);
		confirmButton.setActionCommand("Confirm");
		confirmButton.addActionListener(this);
		this.getRootPane().setDefaultButton(confirmButton);


		//labels and combos
		JLabel measureLabel = new JLabel(CADResource.getString("label.globalsetting.measure"));
		measureLabel.setFont(GUIConst.FONT_LABEL);
		measureLabel.setPreferredSize(new Dimension(60, 25));

		measureCombo = new JComboBox(measureOptions);
		measureCombo.setFont(GUIConst.FONT_LABEL);
		measureCombo.setPreferredSize(new Dimension(20, 25));
		measureCombo.setEditable(false);
		//measure 1 is english, 2 is metric
		switch(oldSetting.getMeasure()){
			case 1:
				measureCombo.setSelectedIndex(0);
				break;
			case 2:
				measureCombo.setSelectedIndex(1);
				break;

		}

		//export options
		exportWithGridCheck = new JCheckBox(CADResource.getString("label.globalsetting.exportWithGrid"));
		exportWithGridCheck.setFont(GUIConst.FONT_LABEL);
		exportWithGridCheck.setSelected(oldSetting.isExportWithGrid());
		// Left alignment on both checkboxes and on the measure row lines them up along the left
		// edge of the vertical box.
		exportWithGridCheck.setAlignmentX(JCheckBox.LEFT_ALIGNMENT);
		exportWithRulerCheck = new JCheckBox(CADResource.getString("label.globalsetting.exportWithRuler"));
		exportWithRulerCheck.setFont(GUIConst.FONT_LABEL);
		exportWithRulerCheck.setSelected(oldSetting.isExportWithRuler());
		exportWithRulerCheck.setAlignmentX(JCheckBox.LEFT_ALIGNMENT);
		
		//construct
		//measure
		JPanel measureRow = new JPanel();
		measureRow.setLayout(new BoxLayout(measureRow, BoxLayout.X_AXIS));
		measureRow.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		measureRow.add(measureLabel);
		measureRow.add(Box.createRigidArea(new Dimension(5, 0)));
		measureRow.add(measureCombo);
		measureRow.setAlignmentX(JPanel.LEFT_ALIGNMENT);

		//center panel
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
		centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		centerPanel.add(measureRow);
		centerPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		centerPanel.add(exportWithGridCheck);
		centerPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		centerPanel.add(exportWithRulerCheck);

		//button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPanel.add(confirmButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(15, 0)));
		buttonPanel.add(cancelButton);

		Container contentPane = this.getContentPane();
		// JDialog's content pane uses BorderLayout by default, so the options sit in the center
		// and the buttons below them.
		contentPane.add(centerPanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);

		this.pack();
		this.setLocationRelativeTo(parent);
	}

	//--------------------------------------------------------------------------------------
	public void actionPerformed(ActionEvent e){
		String command = e.getActionCommand();

		if("Confirm".equals(command)){
			// Maps the index back to a measure code: 0 gives 1 and 1 gives 2.
			switch(measureCombo.getSelectedIndex()){
				case 0:
					settingsResult.setMeasure(1);
					break;
				case 1:
					settingsResult.setMeasure(2);
					break;
			}
			
			settingsResult.setExportWithGrid(this.exportWithGridCheck.isSelected());
			settingsResult.setExportWithRuler(this.exportWithRulerCheck.isSelected());
			
			confirmed = true;
			currentDialog.setVisible(false);
		}
		else{
			// Reached by the cancel button; the settings object is left untouched.
			confirmed = false;
			currentDialog.setVisible(false);
		}
	}
}
