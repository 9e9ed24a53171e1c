/*
 * Modal one-line text prompt built on LabelDialog. inputText shows a new dialog and blocks until
 * it closes. The outcome comes back through static fields: confirmed for whether Confirm was
 * pressed, and inputString for the text, which getString reads.
 */
package com.obvilor.ibsdraw.gui.dialog;

import com.obvilor.ibsdraw.gui.resource.CADResource;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

/**
 * 输入框对话框：输入一行文字 (如图层名称)。界面同标签对话框，但空文字不再询问
 */
public class InputBoxDialog extends LabelDialog
{
    /** 最近一次确定时输入的文字 */
    private static String inputString = "";

    /** 最近一次是否按了确定 */
    private static boolean confirmed = false;

    /**
     * 显示模态输入框，text 为初始文字。按确定返回 true，此后 getString() 返回输入的文字。
     */
    public static boolean inputText(JFrame frame, String text)
    {
        // Reset before showing, so cancelling or closing the window returns false. inputString
        // then keeps the text from the last confirmed input.
        confirmed = false;
        new InputBoxDialog(frame, text).setVisible(true);
        return confirmed;
    }

    /**
     * 最近一次确定时输入的文字
     */
    public static String getString()
    {
        return inputString;
    }

    private InputBoxDialog(JFrame frame, String text)
    {
        super(frame, frame, CADResource.getString("label.text.enterText"),
                CADResource.getString("dialog.label"), text);
    }

    public void actionPerformed(ActionEvent e)
    {
        if ("Confirm".equals(e.getActionCommand()))
        {
            // textField comes from LabelDialog. Only Confirm copies its text out.
            inputString = textField.getText();
            confirmed = true;
        }
        // Every command, Confirm or not, closes and disposes the dialog.
        setVisible(false);
        dispose();
    }
}
