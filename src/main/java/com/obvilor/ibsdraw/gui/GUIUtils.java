/*
 * Static Swing helpers that find the top-level Frame or JFrame enclosing a component, and that
 * give a button a solid background colour.
 */
package com.obvilor.ibsdraw.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * 界面工具方法
 */
public class GUIUtils
{
    /**
     * 取得组件所在的框架(组件本身是框架时返回它本身)，没有时返回 null
     */
    public static Frame getFrame(Component c)
    {
        if (c instanceof Frame)
            return (Frame) c;
        // getAncestorOfClass walks up the parent chain and returns null when no Frame is found.
        return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, c);
    }

    /**
     * 取得组件所在的 JFrame，没有时返回 null。对话框中的组件经由对话框的所有者查找。
     */
    public static JFrame getJFrame(Component c)
    {
        if (c instanceof JFrame)
            return (JFrame) c;
        return (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, c);
    }

    /**
     * 以颜色填充按钮背景(颜色按钮)，getBackground() 随后返回该颜色
     */
    public static void setButtonBackground(JButton button, Color color)
    {
        button.setBackground(color);
        // Without setOpaque(true) many look-and-feels paint their own button face and the colour
        // set above does not show.
        button.setOpaque(true);
    }
}
