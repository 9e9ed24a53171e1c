/*
 * Provides a dialog for adding a measurement point: a type choice (SQL, custom class or point
 * name), a multi-line value and an alarm upper limit, with confirm and cancel buttons. One shared
 * static instance is created lazily by getInstance or showLibDialog and read back through
 * getDialog. The first of those calls fixes the frame, adapter and title; later calls reuse the
 * instance and ignore their adapter argument. Labels sit in one vertical column and inputs in a
 * second column beside it. The button handler and window listener only receive events.
 */
package com.obvilor.gui;

import com.obvilor.ibsdraw.gui.DrawAdapter;
import com.obvilor.ibsdraw.gui.GUIConst;
import com.obvilor.ibsdraw.gui.GUIUtils;
import com.obvilor.ibsdraw.gui.resource.CADResource;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * <p>Title: MeaPointDialog</p>
 * <p>Description: 添加测点对话框</p>
 *
 */
public class MeaPointDialog extends JDialog implements ActionListener, WindowListener
{
	/** 对话框实例 */
	private static MeaPointDialog instance = null;
	
	/**
	 * Kept from the constructor; the dialog's own code does not read it.
	 */
	private DrawAdapter drawAdapter;
	
	private JTextArea textArea;
	private JComboBox typeCombo;
	JTextField thresholdField;
	
	/**
	 * Returns null until getInstance, showLibDialog or main has created the dialog.
	 */
	public static MeaPointDialog getDialog()
	{
		return instance;
	}
	
	/**
	 *  获取实例
	 *  @return  对话框实例
	 */
	public static MeaPointDialog getInstance(DrawAdapter drawAdapter)
	{
		// The title passed here is only used when this call creates the instance; if showLibDialog
		// ran first, its library title stays.
		if(instance == null)
		{
			JFrame jFrame = GUIUtils.getJFrame(drawAdapter);
			instance = new MeaPointDialog( jFrame, drawAdapter, "添加测点");
		}
		return instance;
	}
	
	/**
	 * <p>显示对话框</p>
	 */
	public static void showLibDialog(DrawAdapter drawAdapter)
	{
		// Creates the instance on first use and then shows it. An instance made earlier by
		// getInstance keeps its "添加测点" title.
		if(instance == null )
		{
			JFrame jFrame = GUIUtils.getJFrame(drawAdapter);
			instance = new MeaPointDialog( jFrame, drawAdapter, CADResource.getString("dialog.library.title"));			
		}				
		instance.setVisible(true);		
	}
	
	/**
	 * 构造函数 
	 * @param frame  Frame
	 * @param drawAdapter  DrawAdapter
	 * @param title  String
	 */
	public MeaPointDialog(Frame frame, DrawAdapter drawAdapter, String title)
	{
		// The superclass is asked for a modal dialog and setModal(false) then switches it off, so
		// the dialog does not block the owner window.
		super(frame, title, true);
		
		this.drawAdapter = drawAdapter;
		
		this.setModal(false);	//设置为非模态
		this.setSize(new Dimension(480, 450));
		// The dialog opens at a fixed screen spot near the left edge rather than being centred on
		// the owner.
		this.setLocation(1, 150);
		
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.Y_AXIS));
		JLabel typeLabel = new JLabel("测点类型：");
		typeLabel.setPreferredSize(new Dimension(120, 32));
		labelPanel.add(typeLabel);
		labelPanel.add(Box.createRigidArea(new Dimension(0, 30)));
		JLabel valueLabel = new JLabel("测点值：");
		// The value label is 320 pixels tall so the next label roughly lines up with the threshold
		// field below the text area.
		valueLabel.setPreferredSize(new Dimension(120, 320));
		labelPanel.add(valueLabel);
		labelPanel.add(Box.createRigidArea(new Dimension(0, 30)));
		JLabel thresholdLabel = new JLabel("报警上限值：");
		thresholdLabel.setPreferredSize(new Dimension(120, 32));
		labelPanel.add(thresholdLabel);
		labelPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		// The three choices are fixed strings, and typeCombo starts on "SQL", its first item.
		typeCombo = new JComboBox(new String[]{"SQL", "自定义类", "测点名"});
		textArea = new JTextArea(10, 30);
		textArea.setLineWrap(true);
		thresholdField = new JTextField();
		thresholdField.setPreferredSize(new Dimension(120, 32));
		
		JPanel fieldPanel = new JPanel();
		fieldPanel.setLayout(new BoxLayout(fieldPanel, BoxLayout.Y_AXIS));
		fieldPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fieldPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		fieldPanel.add(typeCombo);
		fieldPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		fieldPanel.add(textArea);
		fieldPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		fieldPanel.add(thresholdField);
		
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
		centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		centerPanel.add(Box.createHorizontalGlue());
		centerPanel.add(labelPanel);
		centerPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		centerPanel.add(fieldPanel);
		
		// With no action command set, the cancel button reports its label text, which never equals
		// "Confirm".
		JButton cancelButton = new JButton(CADResource.getString("button.cancel"));
		cancelButton.setFont(GUIConst.FONT_BUTTON);
		cancelButton.addActionListener(this);

		JButton confirmButton = new JButton(CADResource.getString("button.confirm"));
		confirmButton.setFont(GUIConst.FONT_BUTTON);
		// "Confirm" is the only command actionPerformed tests for; the root pane's default button
		// also fires it on Enter.
		confirmButton.setActionCommand("Confirm");
		confirmButton.addActionListener(this);
		
		// 设置默认按钮	
		getRootPane().setDefaultButton(confirmButton);
	
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(confirmButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPanel.add(cancelButton);
			
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(centerPanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		
		// All seven window callbacks below are empty, so closing the dialog uses JDialog's default
		// close behaviour.
		addWindowListener(this);
	}
	
	/**
	 * 构造函数
	 */
	public MeaPointDialog()
	{
		
	}
	
	/**
	 * actionPerformed
	 *
	 * @param e ActionEvent
	 */
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();		// 菜单命令
		// The Confirm branch is empty, so pressing either button neither reads the fields nor
		// closes the dialog.
		if("Confirm".equals(cmd))
		{
		}
	}

	public void windowOpened(WindowEvent ae)
	{
	}

	public void windowClosing(WindowEvent ae)
	{

	}

	public void windowClosed(WindowEvent ae)
	{
	}

	public void windowIconified(WindowEvent ae)
	{
	}

	public void windowDeiconified(WindowEvent ae)
	{
	}

	public void windowActivated(WindowEvent ae)
	{
	}

	public void windowDeactivated(WindowEvent ae)
	{
	}
	
	/**
	 * 程序入口 
	 * @param args String[]
	 */
	public static void main(String[] args)
	{
		// Runs the dialog on its own with no owner frame and no adapter, and stores it in the
		// shared instance.
		instance = new MeaPointDialog(null, null, "");
		instance.setVisible(true);
	}

}
