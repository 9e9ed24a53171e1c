/*
 * Shows a modal dialog where the user picks font family, style, size, color, transparency and
 * stroke-and-fill options, and returns the choice as a FontFormat. A call passes from
 * getNewFontFormat to showDialog. showDialog builds the dialog, blocks in setVisible(true) until a
 * button hides it, then disposes it and returns the static formatResult. The constructor loads
 * formatResult from the old format and fills the controls from it. actionPerformed writes the
 * controls back into formatResult on Confirm or Default, or sets it to null on cancel. Because
 * currentDialog and formatResult are static, they hold the state of one dialog at a time, and
 * building a new dialog overwrites both.
 */
package com.obvilor.ibsdraw.gui.dialog;

import com.obvilor.ibsdraw.gui.GUIConst;
import com.obvilor.ibsdraw.gui.GUIUtils;
import com.obvilor.ibsdraw.gui.GlobalSettings;
import com.obvilor.ibsdraw.gui.resource.CADResource;
import com.obvilor.ibsgraph.shape.decorate.FillFormat;
import com.obvilor.ibsgraph.shape.decorate.FontFormat;
import com.obvilor.ibsgraph.shape.decorate.LineFormat;
import com.obvilor.util.ObvilorUtil;
import com.obvilor.utils.commonutil.CommonUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class FontFormatDialog extends JDialog implements ActionListener{
	//font sizes
	public static String[] fontSizeAry = new String[999];
	static{
		//fill up the font size array
		for(int i= 1;i< 1000;i++)
			fontSizeAry[i - 1] = ( i + "");
	}

	/**
	 * Style names in index order: plain, bold, italic, bold-italic. That order, 0 to 3, matches
	 * the int values of java.awt.Font's PLAIN, BOLD, ITALIC and BOLD|ITALIC, and the selected
	 * index is passed on unchanged as the font style.
	 */
	public static String[] fontStyleAry = new String[]{
		CADResource.getString("label.font.fontstyle.plain")
		, CADResource.getString("label.font.fontstyle.bold")
		, CADResource.getString("label.font.fontstyle.italic")
		, CADResource.getString("label.font.fontstyle.bolditalic") 
	};

	/**
	 * The dialog being shown. actionPerformed hides the dialog through this field, and building a
	 * new dialog replaces it.
	 */
	private static FontFormatDialog currentDialog;
	/**
	 * Shared by the constructor, actionPerformed and showDialog. It is set to a fresh FontFormat
	 * at construction, filled on Confirm or Default, and set to null on cancel or window close.
	 */
	private static FontFormat formatResult;

	private javax.swing.JComboBox fontSizeCombo;
	private javax.swing.JComboBox fontNameCombo;
	private javax.swing.JComboBox fontStyleCombo;
	private javax.swing.JButton colorButton;
	/**
	 * The color picked so far. It changes only when the color chooser returns a color, and it is
	 * written into the result on Confirm or Default.
	 */
	private java.awt.Color selectedColor;
	private javax.swing.JCheckBox useStrokeAndFillCheck;
	private javax.swing.JButton strokeLineButton;
	private javax.swing.JButton fillStyleButton;

	/**
	 * Entries "0" to "100", where each entry's text equals its index. This lets the combo's
	 * selected index be used as the transparency percent itself, both when loading and when
	 * saving.
	 */
	public static String[] transparencyAry = new String[101];
	static{
		for(int i= 0;i<= 100;i++){
			transparencyAry[i] = ("" + i);
		}
	}

	private javax.swing.JComboBox transparencyCombo;
	//--------------------------------------------------------------------------------------
	public static FontFormat getNewFontFormat(Frame owner , FontFormat oldFormat){
		// With a null parent, setLocationRelativeTo(null) centers the dialog on the screen.
		return getNewFontFormat(owner, null, oldFormat);
	}
	//--------------------------------------------------------------------------------------
	public static FontFormat getNewFontFormat(Frame owner, Component parent , FontFormat oldFormat){
		return showDialog(owner, parent, oldFormat);
	}
	//--------------------------------------------------------------------------------------
	private static FontFormat showDialog(Component owner, Component parent, FontFormat oldFormat){
		// Finds the Frame that contains owner, or Swing's shared root frame when there is none, so
		// the modal dialog always has a frame owner.
		Frame frame = JOptionPane.getFrameForComponent(owner);
		currentDialog = new FontFormatDialog(frame, parent, CADResource.getString("dialog.fontFormat"), oldFormat);
		// The dialog is modal, so this call returns only after actionPerformed hides the dialog or
		// the window is closed; formatResult is settled by then.
		currentDialog.setVisible(true);
		currentDialog.dispose();
		// This holds the edited copy after Confirm, and null after Cancel or when the window is
		// closed.
		return formatResult;
	}
	//--------------------------------------------------------------------------------------
	private FontFormatDialog(Frame owner, Component parent, String title, FontFormat oldFormat){
		// The true argument makes the dialog modal, and showDialog relies on that to wait for the
		// user.
		super(owner, title, true);
		this.setResizable(false);
		// Closing the window is a cancel.
		this.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				formatResult = null;
			}
		});

		// A null old format is replaced by a default FontFormat, so every control below can read
		// its values.
		if(oldFormat == null) oldFormat = new FontFormat();

		// The controls edit this new FontFormat, not oldFormat itself. Stroke and fill edits go
		// into it at once, and the caller sees them only if Confirm keeps it.
		formatResult = new FontFormat();
		formatResult.setValue(oldFormat);

		//create buttons
		JButton cancelButton = new JButton(CADResource.getString("button.cancel"));
		cancelButton.setFont(GUIConst.FONT_BUTTON);
		cancelButton.addActionListener(this);

		JButton confirmButton = new JButton(CADResource.getString("button.confirm"));
		confirmButton.setFont(GUIConst.FONT_BUTTON);
		confirmButton.setActionCommand("Confirm");
		confirmButton.addActionListener(this);
		// Pressing Enter in the dialog triggers Confirm.
		this.getRootPane().setDefaultButton(confirmButton);

		// Default saves the current choices as the global font default but leaves the dialog open.
		JButton defaultButton = new JButton(CADResource.getString("button.defaultvalue"));
		defaultButton.setFont(GUIConst.FONT_BUTTON);
		defaultButton.setActionCommand("Default");
		defaultButton.addActionListener(this);

		strokeLineButton = new JButton(CADResource.getString("label.font.dialog.strokeLine"));
		strokeLineButton.setFont(GUIConst.FONT_BUTTON);
		strokeLineButton.setActionCommand("StrokeLineSetup");
		strokeLineButton.addActionListener(this);
		fillStyleButton = new JButton(CADResource.getString("label.font.dialog.fillStyle"));
		fillStyleButton.setFont(GUIConst.FONT_BUTTON);
		fillStyleButton.setActionCommand("FillStyleSetup");
		fillStyleButton.addActionListener(this);

		//create labels
		JLabel fontNameLabel = new JLabel(CADResource.getString("label.font.dialog.fontName"));
		fontNameLabel.setFont(GUIConst.FONT_LABEL);
		fontNameLabel.setPreferredSize(new Dimension(140, 32));
		JLabel fontStyleLabel = new JLabel(CADResource.getString("label.font.dialog.fontStyle"));
		fontStyleLabel.setFont(GUIConst.FONT_LABEL);
		fontStyleLabel.setPreferredSize(new Dimension(140, 32));
		JLabel fontSizeLabel = new JLabel(CADResource.getString("label.font.dialog.fontSize"));
		fontSizeLabel.setFont(GUIConst.FONT_LABEL);
		fontSizeLabel.setPreferredSize(new Dimension(140, 32));
		JLabel fontColorLabel = new JLabel(CADResource.getString("label.font.dialog.fontColor"));
		fontColorLabel.setFont(GUIConst.FONT_LABEL);
		fontColorLabel.setPreferredSize(new Dimension(140, 32));

		//transparency components
		transparencyCombo = new JComboBox(transparencyAry);
		transparencyCombo.setFont(GUIConst.FONT_DIALOG);
		// The old transparency must lie between 0 and 100, because setSelectedIndex throws
		// IllegalArgumentException for any other index.
		transparencyCombo.setSelectedIndex(oldFormat.getTransparency());
		transparencyCombo.setMaximumRowCount(5);
		transparencyCombo.setPreferredSize(new Dimension(80, 32));
		transparencyCombo.setMaximumSize(new Dimension(80, 32));
		transparencyCombo.setMinimumSize(new Dimension(80, 32));
		JLabel transparencyLabel = new JLabel(CADResource.getString("label.font.dialog.transparency"));
		transparencyLabel.setFont(GUIConst.FONT_LABEL);
		transparencyLabel.setPreferredSize(new Dimension(140, 32));
		JLabel percentLabel = new JLabel("%");
		percentLabel.setFont(GUIConst.FONT_LABEL);
		percentLabel.setPreferredSize(new Dimension(20, 32));
		JPanel transparencyPanel = new JPanel();
		transparencyPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		transparencyPanel.add(transparencyCombo, BorderLayout.CENTER);
		transparencyPanel.add(percentLabel, BorderLayout.EAST);


		//use stroke and fill
		useStrokeAndFillCheck = new JCheckBox(CADResource.getString("label.font.dialog.useStrokeAndFill"));
		useStrokeAndFillCheck.setFont(GUIConst.FONT_LABEL);
		useStrokeAndFillCheck.setSelected(oldFormat.isUseStrokeAndFill());

		// The font families installed on this machine, so the list differs from one system to
		// another.
		String[] fontNameAry = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

		//font name combo
		fontNameCombo = new JComboBox(fontNameAry);
		fontNameCombo.setFont(GUIConst.FONT_DIALOG);
		// A family name that is not installed matches no entry, so the combo keeps its first
		// family selected.
		fontNameCombo.setSelectedItem(oldFormat.getFontName());
		fontNameCombo.setMaximumRowCount(5);

		//font style combo, indexes follow fontStyleAry
		fontStyleCombo = new JComboBox(fontStyleAry);
		fontStyleCombo.setFont(GUIConst.FONT_LABEL);
		// Bold-italic is tested first, then bold, then italic. The chosen index follows
		// fontStyleAry; for example, bold gives 1.
		if(oldFormat.isBoldItalic())
			fontStyleCombo.setSelectedIndex(3);
		else if(oldFormat.isBold())
			fontStyleCombo.setSelectedIndex(1);
		else if(oldFormat.isItalic())
			fontStyleCombo.setSelectedIndex(2);
		else
			fontStyleCombo.setSelectedIndex(0);

		fontStyleCombo.setMaximumRowCount(5);

		//font size combo
		fontSizeCombo = new JComboBox(fontSizeAry);
		fontSizeCombo.setFont(GUIConst.FONT_LABEL);
		// Selects the entry whose text is the old size. A size outside 1 to 999 has no entry, so
		// the first entry, "1", stays selected.
		fontSizeCombo.setSelectedItem(CommonUtil.i2s(oldFormat.getFont().getSize()));
		fontSizeCombo.setMaximumRowCount(5);

		//color button
		colorButton = new JButton("");
		colorButton.setMargin(new Insets(0, 0, 0, 0));
		colorButton.setPreferredSize(new Dimension(30, 30));
		colorButton.setActionCommand("ChangeColor");
		colorButton.addActionListener(this);
		GUIUtils.setButtonBackground(colorButton, oldFormat.getFontColor());

		// Color(int) uses only the red, green and blue bits of getRGB(), so this copy is fully
		// opaque. It is the color the chooser starts from and the one Confirm writes.
		selectedColor = new Color(oldFormat.getFontColor().getRGB());

		JPanel colorPanel = new JPanel();
		colorPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		colorPanel.add(colorButton, BorderLayout.CENTER);

		JPanel centerPanel = new JPanel();
		// Option rows stack from top to bottom with 15-pixel gaps between them.
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
		centerPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		//-----------------
		//font name panel
		JPanel fontNameSubPanel = new JPanel();
		fontNameSubPanel.setLayout(new BoxLayout(fontNameSubPanel, BoxLayout.X_AXIS));
		fontNameSubPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		fontNameSubPanel.add(fontNameLabel);
		fontNameSubPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		fontNameSubPanel.add(fontNameCombo);
		centerPanel.add(fontNameSubPanel);

		centerPanel.add(Box.createRigidArea(new Dimension(0, 15)));

		//font style panel
		JPanel fontStyleSubPanel = new JPanel();
		fontStyleSubPanel.setLayout(new BoxLayout(fontStyleSubPanel, BoxLayout.X_AXIS));
		fontStyleSubPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		fontStyleSubPanel.add(fontStyleLabel);
		fontStyleSubPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		fontStyleSubPanel.add(fontStyleCombo);
		centerPanel.add(fontStyleSubPanel);

		centerPanel.add(Box.createRigidArea(new Dimension(0, 15)));

		//font size panel
		JPanel fontSizeSubPanel = new JPanel();
		fontSizeSubPanel.setLayout(new BoxLayout(fontSizeSubPanel, BoxLayout.X_AXIS));
		fontSizeSubPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		fontSizeSubPanel.add(fontSizeLabel);
		fontSizeSubPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		fontSizeSubPanel.add(fontSizeCombo);
		centerPanel.add(fontSizeSubPanel);

		centerPanel.add(Box.createRigidArea(new Dimension(0, 15)));

		//font color panel
		JPanel fontColorSubPanel = new JPanel();
		fontColorSubPanel.setLayout(new BoxLayout(fontColorSubPanel, BoxLayout.X_AXIS));
		fontColorSubPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		fontColorSubPanel.add(fontColorLabel);
		fontColorSubPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		fontColorSubPanel.add(colorPanel);
		centerPanel.add(fontColorSubPanel);

		centerPanel.add(Box.createRigidArea(new Dimension(0, 15)));

		//transparency panel
		JPanel transparencySubPanel = new JPanel();
		transparencySubPanel.setLayout(new BoxLayout(transparencySubPanel, BoxLayout.X_AXIS));
		transparencySubPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		transparencySubPanel.add(transparencyLabel);
		transparencySubPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		transparencySubPanel.add(transparencyPanel);
		centerPanel.add(transparencySubPanel);

		centerPanel.add(Box.createRigidArea(new Dimension(0, 15)));

		//use stroke and fill panel
		JPanel optionsSubPanel = new JPanel();
		optionsSubPanel.setLayout(new BoxLayout(optionsSubPanel, BoxLayout.X_AXIS));
		optionsSubPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		optionsSubPanel.add(useStrokeAndFillCheck);
		optionsSubPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		optionsSubPanel.add(strokeLineButton);
		optionsSubPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		optionsSubPanel.add(fillStyleButton);
		centerPanel.add(optionsSubPanel);

		centerPanel.add(Box.createRigidArea(new Dimension(0, 10)));

		//=======================
		//button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout( new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
		buttonPanel.add(Box.createRigidArea(new Dimension(15, 0)));
		buttonPanel.add(defaultButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(15, 0)));
		buttonPanel.add(confirmButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(15, 0)));
		buttonPanel.add(cancelButton);

		Container contentPane = this.getContentPane();
		// The content pane stacks the option rows above the button row.
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
		contentPane.add(centerPanel);
		
		contentPane.add(Box.createRigidArea(new Dimension(0, 5)));
		contentPane.add(buttonPanel);

		this.pack();
		this.setLocationRelativeTo(parent);
	}
	//--------------------------------------------------------------------------------------
	public void actionPerformed(ActionEvent e){
		// Dispatches on the action command: ChangeColor, Confirm, Default, StrokeLineSetup,
		// FillStyleSetup, and anything else, which is the cancel button.
		String command = e.getActionCommand();
		
		if("ChangeColor".equals(command)){
			// The chooser returns null when the user cancels it; in that case the button and
			// selectedColor keep the previous color.
			Color col = JColorChooser.showDialog(this, CADResource.getString("dialog.pickColor"), selectedColor);
			if(col != null){
				GUIUtils.setButtonBackground(colorButton, col);
				selectedColor = col;
			}
			
			return;
		}
		else if("Confirm".equals(command) || "Default".equals(command)){
			// Confirm and Default share this step, which copies each control into formatResult.
			// The font name items are String family names.
			formatResult.setFontName((String)fontNameCombo.getSelectedItem());
			// The index runs from 0 to 3 in fontStyleAry order.
			formatResult.setFontStyle(fontStyleCombo.getSelectedIndex());

			// Every entry in the list is a number from 1 to 999, so this parse gets a valid number.
			int size = CommonUtil.s2i((String)fontSizeCombo.getSelectedItem());

			formatResult.setFontSize(size);
			formatResult.setFontColor(selectedColor);
			formatResult.setTransparency(transparencyCombo.getSelectedIndex());
			formatResult.setUseStrokeAndFill(useStrokeAndFillCheck.isSelected());
		
			if("Default".equals(command)){
				// A copy, so later edits in this dialog, or a Cancel, leave the default as saved.
				GlobalSettings.getInstance().setFontFormat((FontFormat) formatResult.clone());
				JOptionPane.showMessageDialog(ObvilorUtil.getInstance().getParent(), CADResource.getString("message.defaultvalue.fontformat"), CADResource.getString("sys.warn"), JOptionPane.INFORMATION_MESSAGE);
			}else{
				// Hiding ends the modal wait in showDialog, which then returns formatResult.
				currentDialog.setVisible(false);
			}
		}else if("StrokeLineSetup".equals(command)){
			// This dialog is both the owner and the parent of the line dialog. A null result
			// leaves the line format unchanged.
			LineFormat result = LineFormatDialog.showDialog(this, this, formatResult.getLineFormat());
			if(result != null) formatResult.getLineFormat().setValue(result);
		}
		else if("FillStyleSetup".equals(command)){
			// A null result from the fill dialog leaves the fill format unchanged.
			FillFormat result = FillFormatDialog.showDialog(this, this, formatResult.getFillFormat());
			if(result != null) formatResult.getFillFormat().setValue(result);
		}
		else{
			// Setting the result to null discards every edit, including stroke and fill changes
			// already applied, because showDialog then returns null.
			formatResult = null;
			currentDialog.setVisible(false);
		}
	}
}
