/*
 * Lazily created singleton that tells callers where the library and template panels live. In
 * dialog mode, the default, it reads them from LibDialog's shared instance, which must already
 * exist or the lookup throws a NullPointerException. In external mode it returns panels registered
 * through its setters. Any other mode value makes the getters return null, and showLibraryDialog
 * only opens a window in dialog mode.
 */
package com.obvilor.ibsdraw.gui.dialog;

import com.obvilor.ibsdraw.gui.DrawAdapter;

/**
 * 库管理类
 * 用来取得box库、 template库<br>
 *         <blockquote>
 *         <ul>
 *         <li>获取库</li>
 *         <li>获取库对话框</li>
 *         </ul>
 *         </blockquote>
 *
 * @see com.obvilor.ibsdraw.gui.dialog.LibContainer
 * @see com.obvilor.ibsdraw.gui.dialog.LibPanel
 */
public class LibHelper
{
	/**
	 * 库表示方式:对话框
	 */
	public static final int LIBRARY_VISIBLETYPE_DIALOG = 1;

	/**
	 * 库表示方式:外界
	 */
	public static final int LIBRARY_VISIBLETYPE_EXTERNAL = 2;

	/**
	 * Returned only in external mode; ignored while the type is dialog.
	 */
	private LibPanel libraryPanel = null;

	private LibPanel templatePanel = null;

	private int libraryType = LIBRARY_VISIBLETYPE_DIALOG;

	private static LibHelper instance = null;

	/**
	 * 设定box库的表示类别
	 * @param libType int
	 */
	public void setLibraryType(int libType)
	{
		libraryType = libType;
	}

	/**
	 * 得到box库表示类别
	 * @return int
	 */
	public int getLibraryType()
	{
		return libraryType;
	}


	/**
	 * 设置　libraryPanel
	 * @param libraryPanel
	 */
	public void setLibraryPanel(LibPanel libraryPanel)
	{
		this.libraryPanel = libraryPanel;
	}

	/**
	 * 得到　libraryPanel
	 */
	public LibPanel getLibraryPanel()
	{
		switch (libraryType)
		{
			case LIBRARY_VISIBLETYPE_DIALOG:
				// Requires LibDialog.getInstance or showLibDialog to have run first, because
				// getDialog returns null until then.
				return LibDialog.getDialog().getLibraryPanel();

			case LIBRARY_VISIBLETYPE_EXTERNAL:
				return libraryPanel;

			default:
				return null;
		}
	}


	/**
	 * 设置　Template
	 * @param templatePanel
	 */
	public void setTemplatePanel(LibPanel templatePanel)
	{
		this.templatePanel= templatePanel;
	}

	/**
	 * 得到template库
	 */
	public LibPanel getTemplatePanel()
	{
		switch (libraryType)
		{
			case LIBRARY_VISIBLETYPE_DIALOG:
				return LibDialog.getDialog().getTemplatePanel();

			case LIBRARY_VISIBLETYPE_EXTERNAL:
				return templatePanel;

			default:
				return null;
		}
	}

	/**
	 * 取得自身对象
	 * @return LibHelper 自身的对象
	 */
	public static LibHelper getInstance()
	{
		// Created on first call and shared afterwards, so the chosen library type applies to every
		// caller.
		if (instance == null)
			instance = new LibHelper();

		return instance;
	}

	/**
	 * 构造函数
	 */
	private LibHelper()
	{
	}

	/**
	 * 生成box库文件对话框
	 * @param drawAdapter DrawAdapter参加的draw
	 */
	public void showLibraryDialog(DrawAdapter drawAdapter)
	{
		switch (libraryType)
		{
			case LIBRARY_VISIBLETYPE_DIALOG:
				LibDialog.showLibDialog(drawAdapter);
				break;

			// Nothing is opened in external mode.
			case LIBRARY_VISIBLETYPE_EXTERNAL:

				break;
				
			default:
				break;
		}
	}
}
