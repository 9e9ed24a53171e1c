package com.obvilor.ibsdraw.gui.dialog;

import com.obvilor.ibsdraw.gui.GUIConst;
import com.obvilor.ibsdraw.gui.GUIUtils;
import com.obvilor.ibsdraw.gui.resource.CADResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog to enter a text string.
 */
public class TextDialog extends JDialog implements ActionListener
{
	
	/** Value of the entered text string. */
    private static String enteredText = "";
    
    /** Text dialog currently shown. */
    private static TextDialog textDialog = null;
    
	/** Text area used to enter the text. */
	private JTextArea textArea;
	
    /**
     * Let the user enter a new text through the dialog.
     * @param  comp  component whose frame is the parent.
     * @param  text  Initial text
     * @return         The entered text, or the initial text if cancelled.
     */
    public static String getNewText(Component comp, String text)
    {
    	// Null from cancel is turned back into the initial text, so this overload never reports a
    	// cancel.
    	Frame frame = GUIUtils.getFrame(comp);
    	String tempText = getNewText(frame, text);
    	if(tempText == null)
    		tempText = text;
        return tempText;        
    }
    
    /**
     * Let the user enter a new text through the dialog.
     * @param  frame  frame in which the dialog is shown.
     * @param  text  Initial text
     * @return         The entered text, null if cancelled.
     */
    public static String getNewText(Frame frame, String text)
    {
        return getNewText(frame, null, text);
    }
    
    /** 
     * Let the user enter a new text through the dialog.
     * @param  frame  frame in which the dialog is shown.
     * @param  c  	  Component to be used for layout
     * @param  text	  Initial text.
     * @return        The entered text, null if cancelled.
    */
    public static String getNewText(Frame frame, Component c, String text) 
    {
        return TextDialog.showDialog(frame, c, text);
    }
    
    /** 
     * Invoke the dialog to enter text. Return the entered or null if cancelled.
     * @param cmp		Component whose frame is the parent.
     * @param c			Component to be used for layout
     * @param text		The initial text displayed
     * @return			The entered text, null if cancelled.
    */
    static private String showDialog(Component cmp, Component c,
    		String text)
    {
        Frame frame = JOptionPane.getFrameForComponent(cmp);
        textDialog = new TextDialog(frame, c, CADResource.getString("label.text.enterText"), CADResource.getString("dialog.text"), text);
        // Closing the window without a button is a cancel, as the Cancel button is.
        enteredText = null;
        textDialog.setVisible(true);
        textDialog.dispose();
        // The result is static state set by actionPerformed: null on cancel, otherwise the text
        // entered.
        return enteredText;
    }
    
    /**
     * Creates a TextDialog 
     * @param  parent  frame where the dialog is displayed
     * @param  c  Component to be used for layout
     * @param  prompt  A String indicating the operation the user will try to accomplish.
     * @param  title  A String to show the title of this dialog.
     * @param  text  The initial text displayed.
     */
    private TextDialog(final Frame parent, Component c, String prompt, String title, String text)
    {
        super(parent, title, true);
        setResizable(false);

        JButton cancelButton = new JButton(CADResource.getString("button.cancel"));
        cancelButton.setFont(GUIConst.FONT_BUTTON);
        cancelButton.addActionListener(this);

        JButton confirmButton = new JButton(CADResource.getString("button.confirm"));
        confirmButton.setFont(GUIConst.FONT_BUTTON);
        confirmButton.setActionCommand("Confirm");
        confirmButton.addActionListener(this);
        getRootPane().setDefaultButton(confirmButton);

        textArea = new JTextArea(10,10);
		textArea.setLineWrap(true);
	    
	    JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setPreferredSize(new Dimension(250, 120));	//250 is the x size, 120 is y size
		scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
        
        JLabel promptLabel = new JLabel(prompt);
        promptLabel.setFont(GUIConst.FONT_LABEL);
        centerPanel.add(promptLabel);
        centerPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        centerPanel.add(scrollPane);
        centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));        
        buttonPanel.add(Box.createHorizontalGlue());        
        buttonPanel.add(confirmButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel.add(cancelButton);
        
        Container contentPane = getContentPane();
        contentPane.add(centerPanel, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        textArea.setText(text);
        
        this.pack();
        this.setLocationRelativeTo(c);
    }

	/** 
	 * Take the operation to be fulfilled when the ActionEvent occurs.
	 * @param ae  the ActionEvent.
	*/
	public void actionPerformed(ActionEvent ae) 
	{
		if("Confirm".equals(ae.getActionCommand()))
        {   
			// Empty text is accepted only when the user answers Yes to the warning; No keeps the
			// dialog open for editing.
			enteredText = this.textArea.getText();
			if(enteredText == null || enteredText.length() == 0)
			{
				int i = 
					JOptionPane.showConfirmDialog(TextDialog.this,
				        CADResource.getString("dialog.text.emptyText"),
				        CADResource.getString("sys.warn"),						
				        JOptionPane.YES_NO_OPTION);
				// YES_OPTION and OK_OPTION share the value 0 in JOptionPane, so this test means
				// the user did not answer Yes.
				if(i != JOptionPane.OK_OPTION)
				{
					textArea.requestFocus();
					return;
				}
				enteredText = "";
			}            
        }
        else
        {
        	enteredText = null;
        }
		this.textDialog.setVisible(false);
	}
}
