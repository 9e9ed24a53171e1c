package com.obvilor.ibsdraw.gui.dialog;

import com.obvilor.ibsdraw.gui.GUIConst;
import com.obvilor.ibsdraw.gui.resource.CADResource;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 输入框对话框：输入一行文字 (如图层名称)
 */
public class InputBoxDialog extends JDialog implements ActionListener
{
    /** 当前显示的对话框 */
    private static InputBoxDialog dialog;

    /** 最近一次确定时输入的文字 */
    private static String inputString = "";

    /** 最近一次是否按了确定 */
    private static boolean confirmed = false;

    private JTextField textField;

    /**
     * 显示模态输入框，text 为初始文字。按确定返回 true，此后 getString() 返回输入的文字。
     */
    public static boolean inputText(JFrame frame, String text)
    {
        confirmed = false;
        dialog = new InputBoxDialog(frame, CADResource.getString("label.text.enterText"),
                CADResource.getString("dialog.label"), text);
        dialog.setVisible(true);
        return confirmed;
    }

    /**
     * 最近一次确定时输入的文字
     */
    public static String getString()
    {
        return inputString;
    }

    private InputBoxDialog(JFrame frame, String prompt, String title, String text)
    {
        super(frame, title, true);
        setResizable(false);

        JButton cancelButton = new JButton(CADResource.getString("button.cancel"));
        cancelButton.setFont(GUIConst.FONT_BUTTON);
        cancelButton.addActionListener(this);

        JButton confirmButton = new JButton(CADResource.getString("button.confirm"));
        confirmButton.setFont(GUIConst.FONT_BUTTON);
        confirmButton.setActionCommand("Confirm");
        confirmButton.addActionListener(this);
        getRootPane().setDefaultButton(confirmButton);

        textField = new JTextField(20);
        textField.setAlignmentX(LEFT_ALIGNMENT);
        textField.setText(text);

        JPanel textPane = new JPanel();
        textPane.setLayout(new BoxLayout(textPane, BoxLayout.Y_AXIS));
        JLabel promptLabel = new JLabel(prompt);
        promptLabel.setFont(GUIConst.FONT_LABEL);
        textPane.add(promptLabel);
        textPane.add(Box.createRigidArea(new Dimension(0, 5)));
        textPane.add(textField);
        textPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(confirmButton);
        buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPane.add(cancelButton);

        Container contentPane = getContentPane();
        contentPane.add(textPane, BorderLayout.CENTER);
        contentPane.add(buttonPane, BorderLayout.SOUTH);

        pack();
        setLocationRelativeTo(frame);
    }

    public void actionPerformed(ActionEvent e)
    {
        if ("Confirm".equals(e.getActionCommand()))
        {
            inputString = textField.getText();
            confirmed = true;
        }
        dialog.setVisible(false);
        dialog.dispose();
    }
}
