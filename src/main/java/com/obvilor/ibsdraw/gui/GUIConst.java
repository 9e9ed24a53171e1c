/*
 * Shared plain 12-point Dialog fonts, one constant per kind of component, so changing one affects
 * only that kind.
 */
package com.obvilor.ibsdraw.gui;

import java.awt.Font;

/**
 * 界面常量：字体
 */
public class GUIConst
{
    public static final Font FONT_MENU = new Font("Dialog", Font.PLAIN, 12);

    public static final Font FONT_LABEL = new Font("Dialog", Font.PLAIN, 12);

    public static final Font FONT_BUTTON = new Font("Dialog", Font.PLAIN, 12);

    public static final Font FONT_DIALOG = new Font("Dialog", Font.PLAIN, 12);
}
