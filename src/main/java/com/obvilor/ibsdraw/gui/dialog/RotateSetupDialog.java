package com.obvilor.ibsdraw.gui.dialog;

import com.obvilor.ibsdraw.gui.GUIConst;
import com.obvilor.ibsdraw.gui.GlobalSettings;
import com.obvilor.ibsdraw.gui.resource.CADResource;
import com.obvilor.utils.commonutil.CommonUtil;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * dialog to allow user to set the usage of rotate step.
 */
public class RotateSetupDialog extends JDialog implements ActionListener {
    ////////////////////////////
    // public static constant //
    ////////////////////////////

    public static final int ROTATE_ANYANGLE = 1;
    public static final int ROTATE_FIXEDANGLE = 2;

    ////////////////////////
    // private attributes //
    ////////////////////////

    /**
     * static instance of this dialog
     */
    private static RotateSetupDialog instance;

    /**
     * flag of confirming
     */
    private boolean confirmed = false;

    /**
     * global settings from which user selectable options are initialized
     */
    private GlobalSettings settings;

    /**
     * rotation type combo box
     */
    JComboBox typeCombo;

    /**
     * angle step of the fixed mode
     */
    JTextField angleField;

    //////////////////////
    // public interface //
    //////////////////////

    /**
     * Setup rotate type dialog
     *
     * @param comp the component this dialog pops up nearby
     * @return true if the user choose to confirm the settings
     */
    public static boolean rotateSetup(Component comp) {
        Frame frame = JOptionPane.getFrameForComponent(comp);
        instance = new RotateSetupDialog(frame, CADResource.getString("rotate.setup.dialog.title"));
        instance.setVisible(true);
        instance.dispose();
        // The dialog is modal, so this read happens only after actionPerformed hides it; closing
        // through the window frame leaves confirmed false.
        return instance.confirmed;
    }

    /**
     * constructor
     *
     * @param frame the frame this dialog depends on
     * @param title the title of the dialog
     */
    private RotateSetupDialog(Frame frame, String title) {
        // Init the dialog
        super(frame, title, true);
        setResizable(false);

        settings = GlobalSettings.getInstance();

        // Set up buttons.
        JButton cancelButton = new JButton(CADResource.getString("button.cancel"));
        cancelButton.setFont(GUIConst.FONT_BUTTON);
        // With no action command set, this button reports its label text, which reaches the else
        // branch of actionPerformed.
        cancelButton.addActionListener(this);

        JButton okButton = new JButton(CADResource.getString("button.confirm"));
        okButton.setFont(GUIConst.FONT_BUTTON);
        okButton.setActionCommand("Confirm");
        okButton.addActionListener(this);
        getRootPane().setDefaultButton(okButton);

        // Set up the panel for type selection
        JLabel typeCombo_Label = new JLabel(CADResource.getString("rotate.setup.dialog.rotatetype"));
        typeCombo_Label.setFont(GUIConst.FONT_LABEL);

        // Stored types are 1-based (ROTATE_ANYANGLE = 1) while the combo index is 0-based, so
        // type 2 gives index 1; out-of-range stored values are clamped to index 0 or 1.
        int initSel = settings.getRotateType() - ROTATE_ANYANGLE;
        if (initSel < 0) initSel = 0;
        else if (initSel > (ROTATE_FIXEDANGLE - ROTATE_ANYANGLE)) initSel = ROTATE_FIXEDANGLE - ROTATE_ANYANGLE;

        final Dimension comboSize = new Dimension(140, 25);
        String comboItems[] = {
                CADResource.getString("rotate.setup.dialog.rotatetype.anyangle"),
                CADResource.getString("rotate.setup.dialog.rotatetype.fixedangle")
        };
        typeCombo = new JComboBox(comboItems);
        typeCombo.setFont(GUIConst.FONT_LABEL);
        typeCombo.setPreferredSize(comboSize);
        typeCombo.setMaximumSize(comboSize);
        typeCombo.setMinimumSize(comboSize);
        typeCombo.setEditable(false);
        typeCombo.setSelectedIndex(initSel);

        JPanel typePanel = new JPanel();
        typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.X_AXIS));
        typePanel.add(typeCombo_Label);
        typePanel.add(Box.createRigidArea(new Dimension(5, 0)));
        typePanel.add(typeCombo);
        typePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Set up the panel for angle step
        JLabel angleStep_Label = new JLabel(CADResource.getString("rotate.setup.dialog.rotatetype.fixedanglestep"));
        angleStep_Label.setFont(GUIConst.FONT_LABEL);

        angleField = new JTextField(5);
        angleField.setText("" + settings.getRotateAngle());
        final Dimension fieldSize = new Dimension(50, 25);
        angleField.setPreferredSize(fieldSize);

        JLabel degree_Label = new JLabel(CADResource.getString("rotate.setup.dialog.rotatetype.fixedanglestep.degree"));
        degree_Label.setFont(GUIConst.FONT_LABEL);

        JPanel anglePanel = new JPanel();
        anglePanel.setLayout(new BoxLayout(anglePanel, BoxLayout.X_AXIS));
        anglePanel.add(angleStep_Label);
        anglePanel.add(Box.createRigidArea(new Dimension(5, 0)));
        anglePanel.add(angleField);
        anglePanel.add(Box.createRigidArea(new Dimension(5, 0)));
        anglePanel.add(degree_Label);
        anglePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Set up button panel for the bottom.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        buttonPanel.add(Box.createRigidArea(new Dimension(30, 0)));
        buttonPanel.add(okButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel.add(cancelButton);

        // Layout the content pane.
        Container contentPane = getContentPane();

        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        contentPane.add(typePanel);
        contentPane.add(anglePanel);
        contentPane.add(buttonPanel);

        // final actions
        pack();
        // Passing null centers the dialog on the screen, not near the component given to
        // rotateSetup.
        setLocationRelativeTo(null);
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if ("Confirm".equals(cmd)) {
            // This reverses the mapping used to set the initial selection: index 0 becomes type 1
            // and index 1 becomes type 2.
            int type = typeCombo.getSelectedIndex() + ROTATE_ANYANGLE; // 0-based selection to 1-based settings
            double angle = CommonUtil.s2f(angleField.getText());
            // The step is clamped to 1 through 359 degrees, so for example 0 is saved as 1 and 720
            // is saved as 359.
            if (angle < 1) angle = 1;
            else if (angle > 359) angle = 359;
            settings.setRotateType(type);
            settings.setRotateAngle(angle);
            confirmed = true;
        } else {
            confirmed = false;
        }
        instance.setVisible(false);
    }


}
