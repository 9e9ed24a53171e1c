/*
 * Hosts a LibContainer in a non-modal dialog that is kept as one shared instance in a static
 * field. getInstance and showLibDialog create it on first use, with the owner frame found from the
 * DrawAdapter; later calls reuse it and ignore their adapter argument. getDialog returns that
 * field, so it is null until one of those two methods has run. Closing the window asks whether to
 * save when either panel reports changes.
 */
package com.obvilor.ibsdraw.gui.dialog;

import com.obvilor.ibsdraw.gui.DrawAdapter;
import com.obvilor.ibsdraw.gui.GUIUtils;
import com.obvilor.ibsdraw.gui.resource.CADResource;
import com.obvilor.util.ObvilorUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * 对话框类，主要是:
 * <br>
 *         <blockquote>
 *         <ul>
 *           <li>生成对话框:{@link com.obvilor.ibsdraw.gui.dialog.LibContainer}</li>
 *           <li>为对话框添加基本的界面组件:{@link com.obvilor.ibsdraw.gui.dialog.LibPanel}</li>
 *         </ul>
 *         </blockquote>
 *
 * @see com.obvilor.ibsdraw.gui.dialog.LibContainer
 * @see com.obvilor.ibsdraw.gui.dialog.LibPanel
 */
public class LibDialog extends JDialog implements ActionListener, WindowListener
{
	private LibPanel libraryPanel;

	private LibPanel templatePanel;

	private DrawAdapter drawAdapter;

	/**
	 * Set only by getInstance and showLibDialog; a LibDialog built directly with the public
	 * constructor is not stored here.
	 */
	private static LibDialog instance = null;


	/**
	 * @return Returns the instance.
	 */
	public static LibDialog getDialog()
	{
		return instance;
	}

   /**
	 * 取得自身对象
	 * @param drawAdapter DrawAdapter参加的draw
	 * @return LibDialog
	 */
	public static LibDialog getInstance(DrawAdapter drawAdapter)
	{
		if (instance == null)
		{
			JFrame parent = GUIUtils.getJFrame(drawAdapter);
			instance = new LibDialog(parent, drawAdapter, CADResource.getString("dialog.library.title"));
		}

		return instance;
	}

	/**
	 * @return Returns the libraryPanel.
	 */
	public LibPanel getLibraryPanel()
	{
		return libraryPanel;
	}

	/**
	 * @return Returns the templatePanel.
	 */
	public LibPanel getTemplatePanel()
	{
		return templatePanel;
	}

	/**
	 * 生成对话框
	 * <br>该函数设置了【instance】的值
	 * @param drawAdapter DrawAdapter参加的draw
	 */
	public static void showLibDialog(DrawAdapter drawAdapter)
	{
		if (instance == null)
		{
			JFrame parent = GUIUtils.getJFrame(drawAdapter);
			instance = new LibDialog(parent, drawAdapter, CADResource.getString("dialog.library.title"));
		}

		instance.setVisible(true);
	}

	/**
	 * 构造函数
	 * @param parent 父窗体对象
	 * @param drawAdapter DrawAdapter参加的draw
	 * @param title 标题
	 */
	public LibDialog(Frame parent, DrawAdapter drawAdapter, String title)
	{
		super(parent, title, true);

		this.drawAdapter = drawAdapter;
		LibContainer libContainer = new LibContainer(drawAdapter);

		this.libraryPanel = libContainer.getLibraryPanel();
		this.templatePanel = libContainer.getTemplatePanel();

		Container container = this.getContentPane();
		container.setLayout(new BorderLayout());

		container.add(libContainer, BorderLayout.CENTER);

		// Overrides the modal flag passed to super, so the dialog does not block the main frame.
		this.setModal(false);

		// Uses a fixed size of 180 by 450.
		this.setSize(new Dimension(180, 450));

		// The x offset equals the dialog width, so the dialog sits 180 pixels left of the
		// adapter's width and 50 pixels down.
		this.setLocation(drawAdapter.getWidth() - 180, 50);

		this.addWindowListener(this);
	}

	/**
	 * actionPerformed
	 */
	public void actionPerformed(ActionEvent event)
	{
		if ("Confirm".equals(event.getActionCommand()))
		{

		}

		// Hides the shared instance for every action command, including Confirm.
		instance.setVisible(false);
	}

	/**
	 * 重载窗体事件
	 * 每次打开的时候调用
	 */
	public void windowOpened(WindowEvent e)
	{
	}


	/**
	 * 重载窗体事件
	 * 每次关闭的时候调用
	 */
	public void windowClosing(WindowEvent e)
	{
		// 如果有所修改，则提示用户保存
		if (libraryPanel.isModified() || templatePanel.isModified() )
		{
			// Answering No closes without saving; answering Yes saves both panels, even if only
			// one was modified.
			if (JOptionPane.showConfirmDialog(ObvilorUtil.getInstance().getParent(),
							CADResource.getString("libdialog.savemodified"),
							CADResource.getString("sys.warn"),
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{
				libraryPanel.saveLibrary();
				templatePanel.saveLibrary();
			}
		}
	}


	/**
	 * 重载窗体事件
	 * 关闭之后调用
	 */
	public void windowClosed(WindowEvent e)
	{
	}


	public void windowIconified(WindowEvent e)
	{
	}


	public void windowDeiconified(WindowEvent e)
	{
	}


	public void windowActivated(WindowEvent e)
	{
	}


	public void windowDeactivated(WindowEvent e)
	{
	}

}
