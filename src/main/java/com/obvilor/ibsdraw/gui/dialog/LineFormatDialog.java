/*
 * Modal dialog that edits a line style, line width and line color, and returns the chosen
 * LineFormat through a single static call. showDialog builds a new instance and keeps it in the
 * static dialog field. It then blocks in setVisible until actionPerformed hides that instance. The
 * outcome travels in the static result field, which the constructor resets to null, so only
 * Confirm returns a format. The two combos hold index codes that become LineFormat codes
 * unchanged. The color is edited in a separate field through JColorChooser, and Default copies the
 * current values into GlobalSettings without closing the dialog.
 */
package com.obvilor.ibsdraw.gui.dialog;

import com.obvilor.ibsdraw.gui.GUIConst;
import com.obvilor.ibsdraw.gui.GUIUtils;
import com.obvilor.ibsdraw.gui.GlobalSettings;
import com.obvilor.ibsdraw.gui.ToolFactory;
import com.obvilor.ibsdraw.gui.resource.CADResource;
import com.obvilor.ibsgraph.shape.decorate.LineFormat;
import com.obvilor.util.ObvilorUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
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
import javax.swing.ListCellRenderer;

/**
 * 线条格式对话框：线型、线宽和线条颜色
 */
public class LineFormatDialog extends JDialog implements ActionListener
{
    /**
     * The instance being shown; actionPerformed hides the dialog through this field.
     */
    private static LineFormatDialog dialog;

    /**
     * Static so that it can still be read after showDialog has disposed the dialog.
     */
    private static LineFormat result;

    private JComboBox lineStyleCombo;

    private JComboBox lineWidthCombo;

    private JButton lineColorButton;

    /**
     * Working color that the chooser updates; it goes into the result only on Confirm or Default.
     */
    private Color lineColor;

    /**
     * 线型名称，下标即 LineFormat 的线型代码，也是图标名 "line/&lt;name&gt;32"
     */
    public static String[] styleStrings = LineFormat.LINESTYLE_NAMES;

    /**
     * 线宽名称，下标即 LineFormat 的线宽代码
     */
    public static String[] widthStrings = LineFormat.LINEWIDTH_NAMES;

    /**
     * 显示对话框，返回编辑后的线条格式，取消时返回 null
     * @param component 取得父窗体的组件
     * @param relative 对话框相对的位置组件
     * @param curFormat 当前线条格式
     */
    public static LineFormat showDialog(Component component, Component relative, LineFormat curFormat)
    {
        // Finds the Frame that owns component, so the modal dialog has an owner window.
        Frame frame = JOptionPane.getFrameForComponent(component);
        dialog = new LineFormatDialog(frame, relative, "线条格式", curFormat);
        // 模态对话框，setVisible 返回时 result 已是确认的格式或取消后的 null
        dialog.setVisible(true);
        // The result is read after dispose; this works because it is held statically, not in the
        // disposed instance.
        dialog.dispose();
        return result;
    }

    private LineFormatDialog(Frame frame, Component relative, String title, LineFormat curFormat)
    {
        super(frame, title, true);
        this.setResizable(false);

        // A null format becomes a fresh LineFormat, so the controls start from whatever values its
        // constructor sets.
        if (curFormat == null)
        {
            curFormat = new LineFormat();
        }
        // 只有确认给出结果，取消或关闭窗口都返回 null
        result = null;

        // The current code is used as the selected index, so it must be -1 or lie in
        // 0..names.length-1; any other value makes setSelectedIndex throw
        // IllegalArgumentException.
        lineStyleCombo = createCombo(styleStrings, "line/", curFormat.getLineStyle());
        lineWidthCombo = createCombo(widthStrings, "line/", curFormat.getLineWidth());

        // The button has no text; its background shows the chosen color.
        lineColorButton = new JButton("");
        lineColorButton.setMargin(new Insets(0, 0, 0, 0));
        lineColorButton.setPreferredSize(new Dimension(30, 30));
        lineColorButton.setActionCommand("ChangeColor");
        lineColorButton.addActionListener(this);
        GUIUtils.setButtonBackground(lineColorButton, curFormat.getLineColor());
        // 编辑的是颜色的副本，确认前当前格式不变
        lineColor = new Color(curFormat.getLineColor().getRGB());
        JPanel colorPanel = new JPanel();
        colorPanel.add(lineColorButton);

        // Three rows of label and control pairs with 10-pixel gaps.
        JPanel controlPanel = new JPanel(new GridLayout(3, 2, 10, 10));
        controlPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
        controlPanel.add(createLabel(CADResource.getString("label.line.linestyle")));
        controlPanel.add(lineStyleCombo);
        controlPanel.add(createLabel(CADResource.getString("label.line.linewidth")));
        controlPanel.add(lineWidthCombo);
        controlPanel.add(createLabel(CADResource.getString("label.line.linecolor")));
        controlPanel.add(colorPanel);

        Container pane = getContentPane();
        pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
        pane.add(controlPanel);
        // createButtonPanel registers this dialog as the listener, so Confirm, Cancel and Default
        // all reach actionPerformed.
        pane.add(createButtonPanel(this));

        // pack sets the size before setLocationRelativeTo, so the placement uses the real size.
        pack();
        this.setLocationRelativeTo(relative);
    }

    /**
     * 事件处理
     */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        if ("ChangeColor".equals(command))
        {
            // The chooser returns null when it is cancelled, and then the old color and button
            // background stay.
            Color newColor = JColorChooser.showDialog(this,
                    CADResource.getString("dialog.pickColor"), lineColor);
            if (newColor != null)
            {
                GUIUtils.setButtonBackground(lineColorButton, newColor);
                lineColor = newColor;
            }
            return;
        }
        // 确认把控件的值作为结果；设为默认值只把它存入全局设置，对话框保持打开
        if ("Confirm".equals(command) || "Default".equals(command))
        {
            result = new LineFormat();
            // Combo items are the codes 0..n-1 in order, so the selected index is the LineFormat
            // code; for example, the third entry gives style 2.
            result.setLineStyle(lineStyleCombo.getSelectedIndex());
            result.setLineWidth(lineWidthCombo.getSelectedIndex());
            result.setLineColor(lineColor);
            if ("Default".equals(command))
            {
                // A clone is stored so that GlobalSettings holds its own object. result is then
                // cleared, so closing the dialog later still returns null.
                GlobalSettings.getInstance().setLineFormat((LineFormat) result.clone());
                result = null;
                JOptionPane.showMessageDialog(ObvilorUtil.getInstance().getParent(),
                        "已将当前线条格式设为默认值。",
                        CADResource.getString("sys.warn"),
                        JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
                // Hiding the modal dialog lets showDialog's setVisible call return.
                dialog.setVisible(false);
            }
            return;
        }
        // 取消
        result = null;
        dialog.setVisible(false);
    }

    static JLabel createLabel(String text)
    {
        JLabel label = new JLabel(text);
        label.setFont(GUIConst.FONT_LABEL);
        // The fixed 100x32 size keeps the label column the same width as the combo rows.
        label.setPreferredSize(new Dimension(100, 32));
        return label;
    }

    /**
     * 图标下拉框：条目是代码 0..n-1，图标为 iconPrefix + 名称 + "32"，没有图标时显示名称
     */
    static JComboBox createCombo(String[] names, String iconPrefix, int selected)
    {
        // The items are Integer codes rather than names; the renderer uses each code to index
        // icons and names.
        Integer[] codes = new Integer[names.length];
        ImageIcon[] icons = new ImageIcon[names.length];
        for (int i = 0; i < names.length; i++)
        {
            codes[i] = Integer.valueOf(i);
            // The icon name is prefix + name + "32". A null icon is allowed and makes the renderer
            // show the name instead.
            icons[i] = ToolFactory.createIcon(iconPrefix + names[i] + "32");
            if (icons[i] != null)
            {
                icons[i].setDescription(names[i]);
            }
        }
        ComboBoxRenderer renderer = new ComboBoxRenderer(icons, names);
        // Gives every row a height of 32, which fits the 32-size icons.
        renderer.setPreferredSize(new Dimension(100, 32));
        JComboBox combo = new JComboBox(codes);
        combo.setRenderer(renderer);
        combo.setSelectedIndex(selected);
        // At most five rows show before the list scrolls.
        combo.setMaximumRowCount(5);
        return combo;
    }

    /**
     * 确认、取消、设为默认值三个按钮
     */
    static JPanel createButtonPanel(JDialog owner)
    {
        // The casts require owner to implement ActionListener; otherwise they throw
        // ClassCastException.
        JButton defaultb = new JButton(CADResource.getString("button.defaultvalue"));
        defaultb.setFont(GUIConst.FONT_BUTTON);
        defaultb.setActionCommand("Default");
        defaultb.addActionListener((ActionListener) owner);

        JButton confirm = new JButton(CADResource.getString("button.confirm"));
        confirm.setFont(GUIConst.FONT_BUTTON);
        confirm.setActionCommand("Confirm");
        confirm.addActionListener((ActionListener) owner);
        // Pressing Enter in the dialog triggers Confirm.
        owner.getRootPane().setDefaultButton(confirm);

        JButton cancel = new JButton(CADResource.getString("button.cancel"));
        cancel.setFont(GUIConst.FONT_BUTTON);
        cancel.setActionCommand("Cancel");
        cancel.addActionListener((ActionListener) owner);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
        // A 15-pixel strut comes before each of Default, Confirm and Cancel.
        buttonPanel.add(Box.createRigidArea(new Dimension(15, 0)));
        buttonPanel.add(defaultb);
        buttonPanel.add(Box.createRigidArea(new Dimension(15, 0)));
        buttonPanel.add(confirm);
        buttonPanel.add(Box.createRigidArea(new Dimension(15, 0)));
        buttonPanel.add(cancel);
        return buttonPanel;
    }

    /**
     * 下拉框的单元绘制器：有图标时只显示图标，否则显示名称
     */
    static class ComboBoxRenderer extends JLabel implements ListCellRenderer
    {
        /**
         * One label is reused for every cell: each call resets its colors, icon, text and font
         * before returning it.
         */
        private ImageIcon[] icons;

        private String[] names;

        ComboBoxRenderer(ImageIcon[] icons, String[] names)
        {
            this.icons = icons;
            this.names = names;
            setOpaque(true);
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
        }

        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus)
        {
            // value is one of the Integer codes, so it indexes both arrays; for example, code 2
            // shows icons[2], or names[2] when that icon is null.
            int i = ((Integer) value).intValue();
            // These colors show only because the constructor made the label opaque.
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            setIcon(icons[i]);
            // The text is cleared when an icon exists, so a name set for an earlier cell does not
            // remain.
            setText(icons[i] == null ? names[i] : "");
            setFont(list.getFont());
            return this;
        }
    }
}
