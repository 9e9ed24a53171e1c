/*
 * Base for modeless dialogs owned by the application's parent window. Jbinit lays out north,
 * center and south panels from overridable factory methods, and getKey looks up resource strings.
 */
package com.obvilor.gui;

import com.obvilor.ibsdraw.gui.resource.CADResource;
import com.obvilor.util.ObvilorUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class BaseDialog extends JDialog {
	public GridBagLayout gbl = new GridBagLayout();

	public GridBagConstraints gbc = new GridBagConstraints();

	/**
	 * The false argument makes the dialog modeless, so the parent window stays usable while it is
	 * open.
	 */
	public BaseDialog(String title) {
		super(ObvilorUtil.getInstance().getParent(), title, false);
	}

	/**
	 * Subclasses supply content by overriding the three panel getters, which Jbinit calls in order
	 * north, center, south.
	 */
	public void Jbinit() {
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(getNorthPanel(), BorderLayout.NORTH);
		this.getContentPane().add(getCenterPanel(), BorderLayout.CENTER);
		this.getContentPane().add(getSouthPanel(), BorderLayout.SOUTH);
	}

	protected JPanel getNorthPanel() {
		return new JPanel();
	}

	protected JPanel getCenterPanel() {
		return new JPanel();
	}

	protected JPanel getSouthPanel() {
		return new JPanel();
	}

	/**
	 * The offsets are half the size difference. A 1280x800 parent and a 640x400 dialog give
	 * location (320, 200). Call it after the size is set.
	 */
	public void centerFrame() {
		Dimension dim = ObvilorUtil.getInstance().getParent().getSize();
		Dimension frameSize = getSize();
		setLocation(Math.abs(dim.width - frameSize.width) / 2, Math.abs(dim.height
				- frameSize.height) / 2);
	}

	public String getKey(String key) {
		return CADResource.getString(key);
	}

}
