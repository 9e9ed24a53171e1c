/*
 * Modal dialog for choosing the start and end arrow codes. showDialog builds a new dialog on every
 * call and blocks in setVisible until actionPerformed hides it. It then disposes the dialog and
 * returns the static result. Because dialog and result are static, they are shared by all calls.
 * The Default button instead stores the choice as the global default, and the dialog stays open.
 */
package com.obvilor.ibsdraw.gui.dialog;

import com.obvilor.ibsdraw.gui.GlobalSettings;
import com.obvilor.ibsdraw.gui.resource.CADResource;
import com.obvilor.ibsgraph.shape.decorate.Arrow;
import com.obvilor.util.ObvilorUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * 箭头对话框：起点箭头和终点箭头
 */
public class ArrowDialog extends JDialog implements ActionListener
{
    private static ArrowDialog dialog;

    /**
     * Written by the constructor and by actionPerformed, and read by showDialog after the modal
     * dialog closes.
     */
    private static Arrow result;

    private JComboBox startArrowCombo;

    private JComboBox endArrowCombo;

    /**
     * 箭头名称，下标即 Arrow 的箭头代码（0 为无箭头），也是图标名 "arrow/&lt;name&gt;32"
     */
    public static String[] arrowStrings = Arrow.ARROW_NAMES;

    /**
     * 显示对话框，返回编辑后的箭头，取消时返回 null
     * @param component 取得父窗体的组件
     * @param relative 对话框相对的位置组件
     * @param curFormat 当前箭头
     */
    public static Arrow showDialog(Component component, Component relative, Arrow curFormat)
    {
        Frame frame = JOptionPane.getFrameForComponent(component);
        dialog = new ArrowDialog(frame, relative, CADResource.getString("label.arrow.text"), curFormat);
        // Modal: this call returns only after the dialog is hidden by a button or by closing the
        // window.
        dialog.setVisible(true);
        dialog.dispose();
        return result;
    }

    private ArrowDialog(Frame frame, Component relative, String title, Arrow curFormat)
    {
        super(frame, title, true);
        this.setResizable(false);

        if (curFormat == null)
        {
            // With no current arrow, the combos start at the selection of a new Arrow.
            curFormat = new Arrow();
        }
        // 只有确认给出结果，取消或关闭窗口都返回 null
        result = null;

        // A combo's selected index is the arrow code, which actionPerformed reads back directly.
        startArrowCombo = LineFormatDialog.createCombo(arrowStrings, "arrow/", curFormat.getStartArrow());
        endArrowCombo = LineFormatDialog.createCombo(arrowStrings, "arrow/", curFormat.getEndArrow());

        JPanel controlPanel = new JPanel(new GridLayout(2, 2, 10, 10));
        controlPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
        controlPanel.add(LineFormatDialog.createLabel(CADResource.getString("label.arrow.startarrow")));
        controlPanel.add(startArrowCombo);
        controlPanel.add(LineFormatDialog.createLabel(CADResource.getString("label.arrow.endarrow")));
        controlPanel.add(endArrowCombo);

        Container pane = getContentPane();
        pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
        pane.add(controlPanel);
        // The button panel reports to this dialog. Only the Confirm and Default commands produce
        // an arrow, and any other command is treated as cancel.
        pane.add(LineFormatDialog.createButtonPanel(this));

        pack();
        this.setLocationRelativeTo(relative);
    }

    /**
     * 事件处理
     */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        if ("Confirm".equals(command) || "Default".equals(command))
        {
            result = new Arrow();
            result.setStartArrow(startArrowCombo.getSelectedIndex());
            result.setEndArrow(endArrowCombo.getSelectedIndex());
            // Default builds the same arrow but only saves it to the global settings. It then
            // clears result and leaves the dialog visible, so the user can still confirm or
            // cancel.
            if ("Default".equals(command))
            {
                // A clone is stored so the settings own an object that no dialog will touch again.
                GlobalSettings.getInstance().setArrow((Arrow) result.clone());
                result = null;
                JOptionPane.showMessageDialog(ObvilorUtil.getInstance().getParent(),
                        "已将当前箭头设为默认值。",
                        CADResource.getString("sys.warn"),
                        JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
                // Hiding the dialog lets showDialog resume and return the new arrow.
                dialog.setVisible(false);
            }
            return;
        }
        // 取消
        result = null;
        dialog.setVisible(false);
    }
}
