/*
 * List cell renderer for combo boxes whose items are Integer indexes into an icon array. It shows
 * the matching icon, and falls back to the item's text when there is no icon for that item. One
 * JLabel is reused for every cell, so each call resets the colours, the icon and the text.
 */
package com.obvilor.ibsdraw.gui;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * 图标下拉框的单元绘制器：条目 Integer i 显示 iconScheme[i]，没有图标时显示条目编号
 */
public class IconRenderer extends JLabel implements ListCellRenderer
{
    private ImageIcon[] iconScheme;

    public IconRenderer(ImageIcon[] iconScheme)
    {
        this.iconScheme = iconScheme;
        setOpaque(true);
        setHorizontalAlignment(CENTER);
        setVerticalAlignment(CENTER);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus)
    {
        // Colours are reset on every call because the same label is painted for selected and
        // unselected cells alike.
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());

        ImageIcon icon = null;
        if (value instanceof Integer)
        {
            int i = ((Integer) value).intValue();
            // A null scheme, a negative index, an index past the end or a non-Integer value leaves
            // icon null. For example, with three icons the item 5 is drawn as the text "5".
            if (iconScheme != null && i >= 0 && i < iconScheme.length)
                icon = iconScheme[i];
        }
        setIcon(icon);
        if (icon == null)
        {
            setText(value == null ? "" : value.toString());
            setFont(list.getFont());
        }
        else
        {
            // Text is cleared so an icon cell shows only the picture and keeps no label left over
            // from a text cell.
            setText("");
        }
        return this;
    }
}
