package com.obvilor.ibsdraw.gui.dialog;

import com.obvilor.ibsdraw.gui.GUIConst;
import com.obvilor.ibsdraw.gui.resource.CADResource;
import com.obvilor.utils.commonutil.CommonUtil;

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
import javax.swing.JTextField;

/**
 * Dialog to enter a new undo depth.
 */
public class UndoSetupDialog extends JDialog implements ActionListener
{
	/** Min of undo depth allowed */
	public static final int UNDODEPTH_MIN = 1;
	/** Max of undo depth allowed */
	public static final int UNDODEPTH_MAX = 50;

	/** Value of the newUndoDepth to be entered. */
    private static int newUndoDepth = 20;
    
    /** Undo setup dialog currently shown. */
    private static UndoSetupDialog undoSetupDialog;
    
	/** Text field to show the value of undo depth. */
	JTextField depthField;
	
    /**
     * Calculate and return a new undo depth through the dialog.
     * @param  frame  frame in which the dialog is shown.
     * @param  undoDepth  The current undoDepth
     * @return         The adjusted undoDepth.
     */
    public static int getNewUndoDepth(Frame frame, int undoDepth)
    {
        // A null layout component centres the dialog on the screen.
        return getNewUndoDepth(frame, null, undoDepth);
    }
    
    /** 
     * Calculate and return a new undo depth through the dialog.
     * @param  frame  frame in which the dialog is shown.
     * @param  c  	  Component to be used for layout
     * @param  undoDepth	The current undoDepth
     * @return        The adjusted undo depth.
    */
    public static int getNewUndoDepth(Frame frame, Component c, int undoDepth) 
    {
        return UndoSetupDialog.showDialog(frame, c, undoDepth);
    }
    
    /** 
     * Invoke the dialog to enter new undo depth. Return the new undo depth entered.
     * @param cmp		Component whose frame is the parent.
     * @param c			Component to be used for layout
     * @param undoDepth	The current undoDepth
     * @return			The newUndoDepth entered.
    */
    static private int showDialog(Component cmp, Component c,
    		int undoDepth)
    {
        Frame frame = JOptionPane.getFrameForComponent(cmp);
        undoSetupDialog = new UndoSetupDialog(frame, c, CADResource.getString("dialog.undoSetup"), undoDepth);
        undoSetupDialog.setVisible(true);
        undoSetupDialog.dispose();
        // If the user cancels or closes the window, the result is the clamped starting depth, not
        // the raw value passed in.
        return newUndoDepth;
    }
    
    /**
     * Creates a UndoSetupDialog 
     * @param  parent  frame where the dialog is displayed
     * @param  c  Component to be used for layout
     * @param  title  A String to show the title of this dialog.
     * @param  undoDepth  The current undoDepth.
     */
    private UndoSetupDialog(final Frame parent, Component c, String title, int undoDepth)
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

        // The starting value is clamped to the range 1 to 50; for example, 80 becomes 50 and -3
        // becomes 1.
        if(undoDepth < UNDODEPTH_MIN)
        {
        	undoDepth = UNDODEPTH_MIN;
        }
        else if(undoDepth  > UNDODEPTH_MAX)
        {
        	undoDepth = UNDODEPTH_MAX;
        }
        newUndoDepth = undoDepth;
        
        depthField = new JTextField(CommonUtil.i2s(newUndoDepth));
        depthField.setFont(GUIConst.FONT_LABEL);
        depthField.setPreferredSize(new Dimension(50, 20));
        depthField.setEditable(true);
        
        JPanel depthPanel = new JPanel();
        depthPanel.setLayout(new BoxLayout(depthPanel, BoxLayout.X_AXIS));
        
        JLabel depthLabel = new JLabel(CADResource.getString("label.undo.undoDepth"));
        depthLabel.setFont(GUIConst.FONT_LABEL);
        depthPanel.add(depthLabel);
        depthPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        depthPanel.add(depthField);
        depthPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel p3 = new JPanel();
        p3.setLayout(new BoxLayout(p3, BoxLayout.X_AXIS));
        p3.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        p3.add(Box.createRigidArea(new Dimension(30, 0)));        
        p3.add(confirmButton);
        p3.add(Box.createRigidArea(new Dimension(10, 0)));
        p3.add(cancelButton);
        
        Container contentPane = getContentPane();
        contentPane.add(depthPanel, BorderLayout.CENTER);
        contentPane.add(p3, BorderLayout.SOUTH);
        
        pack();
        setLocationRelativeTo(c);
    }

	/** 
	 * Take the operation to be fulfilled when the ActionEvent occurs.
	 * @param ae  the ActionEvent.
	*/
	public void actionPerformed(ActionEvent ae) 
	{
		if("Confirm".equals(ae.getActionCommand()))
        {   
			// The field text is parsed here; the zero branch catches 0, which the next check would
			// also clamp to 1.
			int tempUndoDepth = CommonUtil.s2i(depthField.getText());
			if(tempUndoDepth == 0)
			{	//depthField remains unchanged
				// Zero is mapped to 1, the same value as UNDODEPTH_MIN; the text field itself is
				// not updated.
				tempUndoDepth = 1;
			}
			else if(tempUndoDepth < UNDODEPTH_MIN)
			{	//depthField remains unchanged
				tempUndoDepth = UNDODEPTH_MIN;
			}
			else if(tempUndoDepth > UNDODEPTH_MAX)
			{	//depthField remains unchanged
				tempUndoDepth = UNDODEPTH_MAX;
			}
			newUndoDepth = tempUndoDepth;
        }
		undoSetupDialog.setVisible(false);
	}
}
