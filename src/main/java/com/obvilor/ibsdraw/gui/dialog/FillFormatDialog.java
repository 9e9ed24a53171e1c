package com.obvilor.ibsdraw.gui.dialog;

import com.obvilor.ibsdraw.gui.GUIConst;
import com.obvilor.ibsdraw.gui.GUIUtils;
import com.obvilor.ibsdraw.gui.GlobalSettings;
import com.obvilor.ibsdraw.gui.ToolFactory;
import com.obvilor.ibsdraw.gui.resource.CADResource;
import com.obvilor.ibsgraph.shape.decorate.FillFormat;
import com.obvilor.util.ObvilorUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * Dialog for customize new FillFormat.
 *
 */
public class FillFormatDialog extends JDialog implements ActionListener {
    private static final int STYLE_RENDERER = 1;
    private static final int LINE_RENDERER = 2;
    private static FillFormatDialog dialog;
    private static FillFormat result;
    // Fill and Fill line controls
    private JComboBox fillStyleCombo;
    private JButton fillColorButton;
    private JButton fillColor2Button;
    private JComboBox fillLineStyleCombo;
    private JButton fillLineColorButton;
    private Color fillColor;
    private Color fillColor2;
    private Color fillLineColor;
    
    // UI Resources
    ImageIcon[] fillStyleIcons;
    /**
     * Array order defines the fill style codes: the combo index stored in FillFormat is the
     * position in this array, so reordering or inserting entries changes the meaning of saved
     * formats.
     */
    public static String[] styleStrings = {
        "none",
        "solid",
        "slash",
        "slash_reverse",
        "line_vertical",
        "line_horizontal",
        "grid",
        "grid_inclined",
        "gradient_leftright",
        "gradient_rightleft",
        "gradient_updown",
        "gradient_downup",
        "gradient_upleft_rightdown",
        "gradient_upright_leftdown",
        "gradient_downleft_rightup",
        "gradient_downright_leftup"};
    ImageIcon[] fillLineStyleIcons;
    /**
     * Array order defines the fill line style codes, in the same way as styleStrings.
     */
    public static String[] fillLineStyleStrings = {
        "style_solid",
        "style_dot",
        "style_dash",
        "style_dashdot",
        "style_dashdotdot"};

    /**
     * Get a new FillFormat set in dialog. A UI for user to add a new fillformat.
     * @param frame   Parent frame
     * @param curFormat current fillformat
     * @return fillformat set
     */
    public static FillFormat getNewFillFormat(Frame frame, FillFormat curFormat) {
        return getNewFillFormat(frame, null, curFormat);
    }

    /**
     * Get a new FillFormat is set in dialog. A UI for user to add a new fillformat.
     * @param frame current frame
     * @param component relative component
     * @param curFormat current fillformat
     * @return fillformat set
     */
    public static FillFormat getNewFillFormat(Frame frame, Component component, FillFormat curFormat) {
        return showDialog(frame, component, curFormat);
    }

    /**
     * Show fill dialog for fill format selection.
     */
    public static FillFormat showDialog(Component component, Component relative, FillFormat curFormat) {
        Frame frame = JOptionPane.getFrameForComponent(component);
        // Each call replaces the static dialog instance; actionPerformed hides the dialog through
        // this field, so only one dialog can be open at a time.
        dialog = new FillFormatDialog(frame, relative, CADResource.getString("dialog.fillFormat"), curFormat);
        dialog.setVisible(true);
        dialog.dispose();
        // The dialog is modal, so setVisible blocks until it is hidden; by then the result is
        // either the confirmed format or null after cancel.
        return result;
    }

    /**
     * Use as create fill custom format dialog
     * @param frame current frame
     * @param relative component the dialog is positioned relative to
     * @param title dialog title
     * @param curFormat current fill format
     */
    private FillFormatDialog(Frame frame, Component relative, String title, FillFormat curFormat) {
        super(frame, title, true);
        this.setResizable(false);

        // A null current format is replaced by a fresh FillFormat, so the controls below always
        // have a style index and colors to read.
        if (curFormat == null) {
            curFormat = new FillFormat();
        }
        // The result is reset on every construction; the static field is what showDialog returns
        // once the modal dialog closes: null unless Confirm set it, so closing the window cancels.
        result = null;

        // Create buttons
        JButton cancel = new JButton(CADResource.getString("button.cancel"));
        cancel.setFont(GUIConst.FONT_BUTTON);
        cancel.addActionListener(this);

        JButton confirm = new JButton(CADResource.getString("button.confirm"));
        confirm.setFont(GUIConst.FONT_BUTTON);
        confirm.setActionCommand("Confirm");
        confirm.addActionListener(this);
        // Pressing Enter triggers confirm.
        this.getRootPane().setDefaultButton(confirm);

        JButton defaultb = new JButton(CADResource.getString("button.defaultvalue"));
        defaultb.setFont(GUIConst.FONT_BUTTON);
        defaultb.setActionCommand("Default");
        defaultb.addActionListener(this);

        // Create labels
        JLabel label1 = new JLabel(CADResource.getString("label.fill.dialog.fillStyle"));
        label1.setFont(GUIConst.FONT_LABEL);
        label1.setPreferredSize(new Dimension(140, 32));
        JLabel label2 = new JLabel(CADResource.getString("label.fill.dialog.fillColor"));
        label2.setFont(GUIConst.FONT_LABEL);
        label2.setPreferredSize(new Dimension(140, 32));
        JLabel label3 = new JLabel(CADResource.getString("label.fill.dialog.fillColor2"));
        label3.setFont(GUIConst.FONT_LABEL);
        label3.setPreferredSize(new Dimension(140, 32));

        // Create fill controls
        Integer[] iFillArray = new Integer[styleStrings.length];
        fillStyleIcons = new ImageIcon[styleStrings.length];
        for (int i = 0; i < styleStrings.length; i++) {
            iFillArray[i] = new Integer(i);
            // Icon names are built from the style name plus the size suffix, for example
            // "fill/grid32"; a missing icon leaves a null entry that the renderer shows as text.
            fillStyleIcons[i] = ToolFactory.createIcon("fill/" + styleStrings[i] + "32");
            if (fillStyleIcons[i] != null) {
                fillStyleIcons[i].setDescription(styleStrings[i]);
            }
        }
        ComboBoxRenderer renderer = new ComboBoxRenderer(STYLE_RENDERER);
        renderer.setPreferredSize(new Dimension(60, 32));
        fillStyleCombo = new JComboBox(iFillArray);
        fillStyleCombo.setRenderer(renderer);
        // The stored fill style is used directly as a combo index, so it must lie in
        // 0..styleStrings.length-1 or setSelectedIndex throws.
        fillStyleCombo.setSelectedIndex(curFormat.getFillStyle());
        // At most five styles are visible at once in the open list; the remaining entries scroll.
        fillStyleCombo.setMaximumRowCount(5);

        fillColorButton = new JButton("");
        fillColorButton.setMargin(new Insets(0, 0, 0, 0));
        fillColorButton.setPreferredSize(new Dimension(30, 30));
        fillColorButton.setActionCommand("ChangeColor");
        fillColorButton.addActionListener(this);
        GUIUtils.setButtonBackground(fillColorButton, curFormat.getFillColor());
        // A copy of the color is kept, so the chooser edits a local value and the current format
        // stays unchanged until confirm.
        fillColor = new Color(curFormat.getFillColor().getRGB());
        JPanel panel1 = new JPanel();
        panel1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        panel1.add(fillColorButton, BorderLayout.CENTER);

        fillColor2Button = new JButton("");
        fillColor2Button.setMargin(new Insets(0, 0, 0, 0));
        fillColor2Button.setPreferredSize(new Dimension(30, 30));
        fillColor2Button.setActionCommand("ChangeColor2");
        fillColor2Button.addActionListener(this);
        GUIUtils.setButtonBackground(fillColor2Button, curFormat.getFillColor2());
        fillColor2 = new Color(curFormat.getFillColor2().getRGB());
        JPanel panel2 = new JPanel();
        panel2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        panel2.add(fillColor2Button, BorderLayout.CENTER);

        // Create fill line controls
        JLabel label4 = new JLabel(CADResource.getString("label.fill.dialog.fillLineStyle"));
        label4.setFont(GUIConst.FONT_LABEL);
        label4.setPreferredSize(new Dimension(140, 32));
        JLabel label5 = new JLabel(CADResource.getString("label.fill.dialog.fillLineColor"));
        label5.setFont(GUIConst.FONT_LABEL);
        label5.setPreferredSize(new Dimension(140, 32));

        Integer[] iFillLineArray = new Integer[fillLineStyleStrings.length];
        fillLineStyleIcons = new ImageIcon[fillLineStyleStrings.length];
        for (int i = 0; i < fillLineStyleStrings.length; i++) {
            iFillLineArray[i] = new Integer(i);
            // Line style icons are looked up under "line/" with the same size suffix, for example
            // "line/style_dash32".
            fillLineStyleIcons[i] = ToolFactory.createIcon("line/" + fillLineStyleStrings[i] + "32");
            if (fillLineStyleIcons[i] != null) {
                fillLineStyleIcons[i].setDescription(fillLineStyleStrings[i]);
            }
        }
        renderer = new ComboBoxRenderer(LINE_RENDERER);
        renderer.setPreferredSize(new Dimension(60, 32));
        fillLineStyleCombo = new JComboBox(iFillLineArray);
        fillLineStyleCombo.setRenderer(renderer);
        // The stored fill line style is used directly as an index into fillLineStyleStrings and
        // must lie in 0..4.
        fillLineStyleCombo.setSelectedIndex(curFormat.getFillLineStyle());
        fillLineStyleCombo.setMaximumRowCount(5);


        fillLineColorButton = new JButton("");
        fillLineColorButton.setMargin(new Insets(0, 0, 0, 0));
        fillLineColorButton.setPreferredSize(new Dimension(30, 30));
        fillLineColorButton.setActionCommand("ChangeLineColor");
        fillLineColorButton.addActionListener(this);
        GUIUtils.setButtonBackground(fillLineColorButton, curFormat.getFillLineColor());

        fillLineColor = new Color(curFormat.getFillLineColor().getRGB());
        JPanel panel3 = new JPanel();
        panel3.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        panel3.add(fillLineColorButton, BorderLayout.CENTER);
        

        // Create label panel
        JPanel labelPanel1 = new JPanel();
        labelPanel1.setLayout(new BoxLayout(labelPanel1, BoxLayout.Y_AXIS));
        labelPanel1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        labelPanel1.add(label1);
        // The 30 pixel gaps between labels and the 15 pixel gaps in the style panel are paired so
        // that each label lines up with its control.
        labelPanel1.add(Box.createRigidArea(new Dimension(0, 30)));
        labelPanel1.add(label2);
        labelPanel1.add(Box.createRigidArea(new Dimension(0, 30)));
        labelPanel1.add(label3);

        // Create style panel
        JPanel stylePanel1 = new JPanel();
        stylePanel1.setLayout(new BoxLayout(stylePanel1, BoxLayout.Y_AXIS));
        stylePanel1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        stylePanel1.add(Box.createRigidArea(new Dimension(0, 15)));
        stylePanel1.add(fillStyleCombo);
        stylePanel1.add(Box.createRigidArea(new Dimension(0, 15)));
        stylePanel1.add(panel1);
        stylePanel1.add(Box.createRigidArea(new Dimension(0, 15)));
        stylePanel1.add(panel2);

        // Create button1 panel
        JPanel buttonPanel1 = new JPanel();
        buttonPanel1.setLayout(new BoxLayout(buttonPanel1, BoxLayout.X_AXIS));
        buttonPanel1.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
        buttonPanel1.add(Box.createHorizontalGlue());
        buttonPanel1.add(labelPanel1);
        buttonPanel1.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel1.add(stylePanel1);

        // Create label panel2
        JPanel labelPanel2 = new JPanel();
        labelPanel2.setLayout(new BoxLayout(labelPanel2, BoxLayout.Y_AXIS));
        labelPanel2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        labelPanel2.add(label4);
        labelPanel2.add(Box.createRigidArea(new Dimension(0, 30)));
        labelPanel2.add(label5);

        // Create style panel2
        JPanel stylePanel2 = new JPanel();
        stylePanel2.setLayout(new BoxLayout(stylePanel2, BoxLayout.Y_AXIS));
        stylePanel2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        stylePanel2.add(Box.createRigidArea(new Dimension(0, 15)));
        stylePanel2.add(fillLineStyleCombo);
        stylePanel2.add(Box.createRigidArea(new Dimension(0, 15)));
        stylePanel2.add(panel3);

        // Create button panel2
        JPanel buttonPanel2 = new JPanel();
        buttonPanel2.setLayout(new BoxLayout(buttonPanel2, BoxLayout.X_AXIS));
        buttonPanel2.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
        buttonPanel2.add(Box.createHorizontalGlue());
        buttonPanel2.add(labelPanel2);
        buttonPanel2.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel2.add(stylePanel2);

        // Create button panel3
        JPanel buttonPanel3 = new JPanel();
        buttonPanel3.setLayout(new BoxLayout(buttonPanel3, BoxLayout.X_AXIS));
        buttonPanel3.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
        buttonPanel3.add(Box.createRigidArea(new Dimension(15, 0)));
        buttonPanel3.add(defaultb);
        buttonPanel3.add(Box.createRigidArea(new Dimension(15, 0)));
        buttonPanel3.add(confirm);
        buttonPanel3.add(Box.createRigidArea(new Dimension(15, 0)));
        buttonPanel3.add(cancel);

        // Do the layout
        Container pane = getContentPane();
        pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));

        // Add panels to dialog
        pane.add(buttonPanel1);
        pane.add(Box.createRigidArea(new Dimension(0, 5)));
        pane.add(new JSeparator(SwingConstants.HORIZONTAL));
        pane.add(Box.createRigidArea(new Dimension(0, 5)));
        pane.add(buttonPanel2);
        pane.add(Box.createRigidArea(new Dimension(0, 5)));
        pane.add(buttonPanel3);

        // Size and position the dialog
        pack();
        // A null relative component centers the dialog on the screen.
        this.setLocationRelativeTo(relative);
    }

    /**
     * Event triggered by controls
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if ("ChangeColor".equals(command)) {
            // User has selected color change
            Color newColor = JColorChooser.showDialog(this,
                    CADResource.getString("dialog.pickColor"),
                    fillColor);
            // If a new color was chosen
            if (newColor != null) {
                // Set the new color into the color field button
                GUIUtils.setButtonBackground(fillColorButton, newColor);
                // Save the new color
                fillColor = newColor;
            }
            return;
        }
        if ("ChangeColor2".equals(command)) {
            // User has selected color change
            Color newColor2 = JColorChooser.showDialog(this,
                    CADResource.getString("dialog.pickColor"),
                    fillColor2);
            // If a new color was chosen
            if (newColor2 != null) {
                // Set the new color into the color field button
                GUIUtils.setButtonBackground(fillColor2Button, newColor2);
                // Save the new color
                fillColor2 = newColor2;
            }
            return;
        }
        if ("ChangeLineColor".equals(command)) {
            // User has selected color change
            Color newColor = JColorChooser.showDialog(this,
                    CADResource.getString("dialog.pickColor"),
                    fillLineColor);
            // If a new color was chosen
            if (newColor != null) {
                // Set the new color into the color field button
                GUIUtils.setButtonBackground(fillLineColorButton, newColor);
                // Save the new color
                fillLineColor = newColor;
            }
            return;
        }
        // Confirm and Default both copy the control state into the result; Default additionally
        // stores it in the global settings and keeps the dialog open.
        if ("Confirm".equals(command) || "Default".equals(command)) {
            // User has confirmed the choice or saved it as default
            result = new FillFormat();
            result.setFillStyle(fillStyleCombo.getSelectedIndex());
            result.setFillColor(fillColor);
            result.setFillColor2(fillColor2);
            result.setFillLineStyle(fillLineStyleCombo.getSelectedIndex());
            result.setFillLineColor(fillLineColor);
            if ("Default".equals(command)) {
                // The global settings keep this object; the dialog still has no result until
                // Confirm.
                GlobalSettings.getInstance().setFillFormat(result);
                result = null;
                JOptionPane.showMessageDialog(ObvilorUtil.getInstance().getParent(),
                        CADResource.getString("message.defaultvalue.fillformat"),
                        CADResource.getString("sys.warn"),
                        JOptionPane.INFORMATION_MESSAGE);
            } else {
                dialog.setVisible(false);
            }
            return;
        }
        // The user picked the "Cancel" button
        result = null;
        dialog.setVisible(false);
    }


    /**
     * Cell Renderer for the combo box
     */
    class ComboBoxRenderer extends JLabel implements ListCellRenderer {

        private int type = STYLE_RENDERER;

        public ComboBoxRenderer(int type) {
            this.type = type;
            setOpaque(true);
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            // Set the background highlighting, also might be using an icon (which won't have the background set)
            int styleIndex = ((Integer) value).intValue();
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            // Set the icon and text based on the type.  If we don't have an icon - use text.
            ImageIcon icon;
            String text;
            // Any type other than STYLE_RENDERER is treated as the fill line style list.
            if (type == STYLE_RENDERER) {
                icon = fillStyleIcons[styleIndex];
                text = styleStrings[styleIndex];
                setIcon(icon);
            } else {
                icon = fillLineStyleIcons[styleIndex];
                text = fillLineStyleStrings[styleIndex];
                setIcon(icon);
            }
            // Only when no icon was loaded does the cell show the style name as text; with an icon
            // present the text is cleared, so the cell shows the icon alone.
            if (icon == null) {
                setText(text);
                setFont(list.getFont());
            } else {
                setText(null);
            }
            return this;
        }
    }
}
