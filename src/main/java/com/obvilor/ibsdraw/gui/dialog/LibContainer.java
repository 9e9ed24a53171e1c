/*
 * Builds a panel with a top tab pane holding two LibPanel instances, one for the library and one
 * for templates, both given the same DrawAdapter. The getters expose them so LibDialog can keep
 * direct references.
 */
package com.obvilor.ibsdraw.gui.dialog;

import com.obvilor.ibsdraw.gui.DrawAdapter;
import com.obvilor.ibsdraw.gui.GUIConst;
import com.obvilor.ibsdraw.gui.resource.CADResource;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * 库面板类，主要是:<br>
 * <br>
 *         <blockquote>
 *         <ul>
 *           <li>为面板添加基本的界面组件:{@link com.obvilor.ibsdraw.gui.dialog.LibPanel}</li>
 *         </ul>
 *         </blockquote>
 *
 * @see com.obvilor.ibsdraw.gui.dialog.LibPanel
 */
public class LibContainer extends JPanel
{
	private LibPanel libraryPanel;

	private LibPanel templatePanel;

	private DrawAdapter drawAdapter;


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

	public LibContainer(DrawAdapter drawAdapter)
	{
		super();
		setLayout(new BorderLayout());

		JTabbedPane tabbedPane = new JTabbedPane(SwingConstants.TOP);
		tabbedPane.setFont(GUIConst.FONT_LABEL);

		// Type 1 makes LibPanel pass the library menus down to its canvas; type 2 falls into the
		// template branch.
		libraryPanel = new LibPanel(1, drawAdapter);

		templatePanel = new LibPanel(2, drawAdapter);

		// Tab titles are looked up from CADResource keys.
		tabbedPane.addTab(CADResource.getString("label.library.library"), libraryPanel);
		tabbedPane.addTab(CADResource.getString("label.library.template"), templatePanel);
		add(tabbedPane, BorderLayout.CENTER);
	}

}
