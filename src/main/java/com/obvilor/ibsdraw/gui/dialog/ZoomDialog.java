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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * 
 * Dialog to enter a new zoom scale.<br>
 * 
 * <blockquote><pre>
 *         class Test
 *         {
 *             public static void main(String args[])
 *             {
 *                 Frame frame = new Frame("Test");
 *                 ... //initial the frame
 *                 double newZoomScale = ZoomDialog.getNewZoomScale(frame, 1.0);
 *                 System.out.println("newZoomScale = " + newZoomScale);
 *                 ... //do more job    
 *             } 
 *         }
 * </pre></blockquote>
 */

public class ZoomDialog extends JDialog implements ActionListener
{
	/** Min of zoom scale allowed */
	public static final double ZOOMSCALE_MIN = 0.25;
	/** Max of zoom scale allowed */
	public static final double ZOOMSCALE_MAX = 5.00;
	
	/** Zoom - scale step used by nextSmallZoomScale and nextBigZoomScale. */
	private static final double ZOOM_STEP = 0.5;
	
		
	/** Value of the new zoom factor to be entered. */
    private static double newZoomScale = 1.0;
	
	/** Combobox items for user to select the zoom factor. */
	String[] zoomItems = {"50", "100", "150", "200", "300", "400", "500"};
		
	/** Combobox used for user to select a zoom factor. */
	JComboBox scaleBox;
	
	/** Zoom dialog currently shown. */
    private static ZoomDialog zoomDialog;
    
    /**
     * Return the smaller of current zoom factor, be 0.25 at least allowed 
     * @param  zoomScale  Current zoom scale
     * @return zoomScale
     */
    public static double nextSmallZoomScale(double zoomScale)
    {
        // The step works on the factor, not the percentage; for example, 1.0 goes to 0.5, and 0.5
        // goes to the floor of 0.25 rather than 0.0.
        zoomScale -= ZOOM_STEP;
     
        if(zoomScale < ZOOMSCALE_MIN)
        {
        	zoomScale = ZOOMSCALE_MIN;
        }
        return zoomScale;
    }
    
    /**
     * Return the bigger of current zoom factor, be 5 at most allowed
     * @param  zoomScale  Current zoom scale
     * @return the bigger zoomScale
     */
    public static double nextBigZoomScale(double zoomScale)
    {
        // For example, 4.75 goes to the ceiling of 5.0 rather than 5.25.
        zoomScale += ZOOM_STEP;
        
        if(zoomScale > ZOOMSCALE_MAX)
        {
        	zoomScale = ZOOMSCALE_MAX;
        }
        return zoomScale;
    }
    
    /**
     * Calculate and return a new scale factor through the dialog.
     * @param  frame  frame in which the dialog is shown.
     * @param  zoomScale  The current zoom scale
     * @return         The adjusted zoom scale.
     */
    public static double getNewZoomScale(Frame frame, double zoomScale)
    {
        return getNewZoomScale(frame, null, zoomScale);
    }
    
    /** 
     * Calculate and return a new scale factor through the dialog.
     * @param  frame  frame in which the dialog is shown.
     * @param  cmp  	  Component to be used for layout
     * @param  zoomScale	The current zoom scale
     * @return        The adjusted zoom scale.
    */
    public static double getNewZoomScale(Frame frame, Component cmp, double zoomScale) 
    {
        return ZoomDialog.showDialog(frame, cmp, zoomScale);
    }
    
    /** 
     * Invoke the dialog to enter new zoomScale. Return the new zoomScale entered.
     * @param cmp		Component whose frame is the parent.
     * @param c			Component to be used for layout
     * @param zoomScale	The current zoom scale
     * @return			The newZoomScale entered.
    */
    static private double showDialog(Component cmp, Component c,
    		double zoomScale)
    {
        Frame frame = JOptionPane.getFrameForComponent(cmp);
        zoomDialog = new ZoomDialog(frame, c, CADResource.getString("dialog.zoomScale"), zoomScale);
        zoomDialog.setVisible(true);
        zoomDialog.dispose();
        return newZoomScale;
    }
    
    /**
     * Creates a ZoomDialog 
     * @param  parent  frame where the dialog is displayed
     * @param  c  Component to be used for layout
     * @param  title  A String to show the title of this dialog.
     * @param  zoomScale  The current zoom scale.
     */
    private ZoomDialog(final Frame parent, Component c, String title, double zoomScale)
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

        if(zoomScale < ZOOMSCALE_MIN)
        {
        	zoomScale = ZOOMSCALE_MIN;
        }
        else if(zoomScale > ZOOMSCALE_MAX)
        {
        	zoomScale = ZOOMSCALE_MAX;
        }
        // Cancelling, or closing the window, returns this clamped starting value.
        ZoomDialog.newZoomScale = zoomScale;
        
        scaleBox = new JComboBox(zoomItems);
        scaleBox.setFont(GUIConst.FONT_LABEL);
        scaleBox.setPreferredSize(new Dimension(50, 20));
        scaleBox.setEditable(true);
        // The scale is truncated to a whole percentage; for example, 1.255 gives "125". A value
        // that matches no entry is shown as typed text, because the box is editable.
        scaleBox.setSelectedItem(CommonUtil.i2s(((int)(ZoomDialog.newZoomScale * 100))));
        
        JPanel zoomPanel = new JPanel();
        zoomPanel.setLayout(new BoxLayout(zoomPanel, BoxLayout.X_AXIS));
        
        JLabel zoomLabel = new JLabel(CADResource.getString("label.zoom.zoomScale"));
        zoomLabel.setFont(GUIConst.FONT_LABEL);
        zoomPanel.add(zoomLabel);
        zoomPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        zoomPanel.add(scaleBox);
        JLabel percentLabel = new JLabel("%");
        percentLabel.setFont(GUIConst.FONT_LABEL);
        zoomPanel.add(percentLabel);
        zoomPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel p3 = new JPanel();
        p3.setLayout(new BoxLayout(p3, BoxLayout.X_AXIS));
        p3.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        p3.add(Box.createRigidArea(new Dimension(30, 0)));        
        p3.add(confirmButton);
        p3.add(Box.createRigidArea(new Dimension(10, 0)));
        p3.add(cancelButton);
        
        Container contentPane = getContentPane();
        contentPane.add(zoomPanel, BorderLayout.CENTER);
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
			// The box is editable, so the item may be free text; it is read as a percentage, so
			// "150" gives 1.5.
			double tempZoomScale = 
					CommonUtil.s2f((String)scaleBox.getSelectedItem()) / 100.0;
			// A result of zero is taken to mean 100 percent, unlike a small nonzero value, which
			// is clamped up to 0.25.
			if(tempZoomScale == 0.0)
			{
				tempZoomScale = 1.0;
			}
			else if(tempZoomScale < ZOOMSCALE_MIN)
			{
				tempZoomScale = ZOOMSCALE_MIN;
			}
			else if(tempZoomScale > ZOOMSCALE_MAX)
			{
				tempZoomScale = ZOOMSCALE_MAX;
			}
			newZoomScale = tempZoomScale;
        }
		this.zoomDialog.setVisible(false);
	}
}
