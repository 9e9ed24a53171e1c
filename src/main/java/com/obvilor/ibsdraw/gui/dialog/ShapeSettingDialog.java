package com.obvilor.ibsdraw.gui.dialog;

import com.obvilor.ibsdraw.gui.GUIConst;
import com.obvilor.ibsdraw.gui.resource.CADResource;
import com.obvilor.ibsgraph.shape.base.AbstractShape;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** This class is the dialog to handle the shape setting such as hide,
 *  disable scaling, disable modifying , disable motion shape. It can limit or prohibit user's motion or 
 *  scale operation. It invoke dialog to set those value
 *  through JCheckBox and JComoBox in a JPanel dialog. 
 */
public class ShapeSettingDialog extends JDialog implements ActionListener
{
    /** Create a array contains from 0~100, whose represents transparency.*/
    public static String[] transparencyAry;
    /**
     * Built once when the class loads; entry i is the decimal text of i, so a combo box index
     * equals the transparency value from 0 to 100.
     */
    static 
    {
        transparencyAry = new String[101];
        for(int i = 0; i <= 100; i++)
        {
        	transparencyAry[i] = "" + i;
        }
    }
    
    /** Shape setting dialog currently shown. */
    private static ShapeSettingDialog shapeSettingDialog;
    
    /** The dialog returns value, true if confirmed. false if cancelled. */
    private static boolean confirmed = false;
    
    /** Array List here contains ABstractShapes to be set. */
    private static List shapes;
    
    // following are the items to be modified
    /** Value to set shape whether invisible. */
    private JCheckBox hideShapeBox;
    
    /** Value to set the shape whether disable the scaling.*/
    private JCheckBox disableScalingBox;
    
    /** Value to set the shape whether disable modifying its property. */
	private JCheckBox disableModifyingBox;
	
	/** Value to set the shape whether disable moving. */
	private JCheckBox disableMotionBox;
	
	/** Value to set the shape transparency. */
	private JComboBox transparencyBox;	
	
	/**
     * Shows the dialog to set up the given shapes.
     * @param  frame  Frame to be parent.
     * @param  list		List of shape to be setup.
     * @return         true if confirmed, false if cancelled.
     */
    public static boolean newShapeSetting(Frame frame, List list)
    {
        // A null layout component is passed on to setLocationRelativeTo, which then centres the
        // dialog on the screen.
        return newShapeSetting(frame, null, list);
    }
    
    /** 
     * Shows the dialog to set up the given shapes.
     * @param  frame  Frame to be parent.
     * @param  cmp  Component to be used for layout
     * @param  list		List of shape to be setup.
     * @return         true if confirmed, false if cancelled.
    */
    public static boolean newShapeSetting(Frame frame, Component cmp, List list) 
    {
        return ShapeSettingDialog.showDialog(frame, cmp, list);
    }
    
    /** 
     * Invoke the dialog to set shape setting. Return whether the dialog is terminated by confirm button .
     * @param cmp		Component whose frame is the parent.
     * @param parent	Component to be used for layout
     * @param list		The list contains all shape to be set.
     * @return			true if confirmed, false if cancelled.
    */
    private static boolean showDialog(Component cmp, Component parent,
    		List list)
    {
        // The frame is found from the given component, so the owner is the frame that contains it
        // and not just any component.
        Frame frame = JOptionPane.getFrameForComponent(cmp);
        // A fresh dialog is built for every call, and shapes, confirmed and shapeSettingDialog are
        // static, so only one of these dialogs can be open at a time.
        shapeSettingDialog =
        	new ShapeSettingDialog(frame, parent, CADResource.getString("dialog.shapesetting"), list);
        // The flag is reset before showing, so a window closed without either button reads as
        // cancelled.
        shapeSettingDialog.confirmed = false;
        // The dialog is modal, so this call blocks until actionPerformed hides it, and only then
        // is confirmed read.
        shapeSettingDialog.setVisible(true);
        shapeSettingDialog.dispose();
        return shapeSettingDialog.confirmed;
    }
    
    /**
     *  Reads the invisible property of the array shapes. If all shapes are invisible, read back true. 
     * @return true if all shapes are invisible, otherwise false.
     */
    private boolean readInvisible()
    {
        // Passing false asks whether all shapes are invisible, so a mixed selection leaves the box
        // unticked.
        return getInvisible(shapes, false);
    }

    /**
     *  Reads the invisible property of the array shapes. If all shapes are invisible, read back true. 
     * @param  list		List indicate the shape to be read status.
     * @return true if all shapes are invisible, otherwise false.
     */
    public static boolean getInvisible(List list)
    {
        return getInvisible(list, false);
    }
    
    /**
     *  Reads the invisible property of the array shapes. If all or any one shapes are invisible, read back true. 
     * @param  list		List indicate the shape to be read status.
     * @param  b	true to test whether any shape is invisible, false to test whether all are
     * @return true if all or any true ones are invisible, otherwise false.
     */
    public static boolean getInvisible(List list, boolean b)
    {
    	// An empty or null list gives false in both modes, even though an "all" test over nothing
    	// would hold by the usual logic.
    	if(list == null || list.size() == 0)
    		return false;
    	AbstractShape tempShape;
        // In "any" mode the loop returns on the first invisible shape; in "all" mode it returns on
        // the first visible one. Each element must be an AbstractShape or the cast throws
        // ClassCastException.
        for(Iterator it = list.iterator(); it != null && it.hasNext();)
        {
        	tempShape = (AbstractShape)it.next();
        	if(b)
        	{
        		if(tempShape.isInvisible())
                    return true;
        	}
        	else if(!tempShape.isInvisible())
                return false;
        }
        // A full pass with no early return gives false for "any" (no shape matched) and true for
        // "all" (every shape matched).
        return b==true ? false : true;
    }
    
    /**
     *  After dialog set up, apply invisible to all shapes in the array. 
     * @param b 	true if shapes are invisible, otherwise false.
     */
    private void applyInvisible(boolean b)
    {
       // Confirm overwrites every shape with the same value, so a mixed selection becomes uniform.
       if(shapes == null || shapes.size() == 0)
        	return;
        for(Iterator it = shapes.iterator(); it != null && it.hasNext();)
        {
            (((AbstractShape)it.next())).setInvisible(b);
        }
    }
    
    /**
     *  Reads the disableScaling of the list shapes. If all shapes are disable scaling, read back true. 
     * @return	only true if all shapes are disable scaling, otherwise false.
     */
    private boolean readDisableScaling()
    {
        return getDisableScaling(shapes, false);
    }
    
    /**
     *  Reads the disableScaling of the list shapes. If all shapes are disable scaling, read back true. 
	 * @param  list		List indicate the shape to be read status.
     * @return true only if all shapes are disable scaling, otherwise false.
     */
    public static boolean getDisableScaling(List list)
    {
    	return getDisableScaling(list, false);
    }
    
    /**
     *  Reads the disableScaling of the list shapes. If all or any shapes are disable scaling, read back true. 
	 * @param  list		List indicate the shape to be read status.
	 * @param  b	true to test whether any shape disables scaling, false to test whether all do
     * @return true if all or any anyone shapes are disable scaling, otherwise false.
     */
    public static boolean getDisableScaling(List list, boolean b)
    {
    	// Same rule as getInvisible: null or empty gives false, whatever b is.
    	if(list == null || list.size() == 0)
    		return false;
    	AbstractShape tempShape;
        for(Iterator it = list.iterator(); it != null && it.hasNext();)
        {
        	tempShape = (AbstractShape)it.next();
        	if(b)
        	{
        		if(tempShape.isDisableScaling())
                    return true;
        	}
        	else if(!tempShape.isDisableScaling())
                return false;
        }
        // For example, with three shapes and only the second one scaling-disabled, "any" returns
        // true at the second shape, while "all" returns false at the first shape.
        return b==true ? false : true;
    }
    
    /**
     *  After dialog set up, apply disable scaling to all shapes in the array. 
     * @param b 	true if shapes are disable scaling, otherwise false.
     */
    private void applyDisableScaling(boolean b)
    {
        if(shapes == null || shapes.size() == 0)
        	return;
        for(Iterator it = shapes.iterator(); it != null && it.hasNext();)
        {
            (((AbstractShape)it.next())).setDisableScaling(b);
        }
    }
    
    /**
     * Reads whether all shapes disable modifying properties. If yes read back true. 
     * @return true if yes, otherwise false.
     */
    private boolean readDisableModifyingProperties()
    {
        return getDisableModifyingProperties(shapes, false);
    }
    
    /**
	 * Reads whether all shapes disable modifying properties. If yes read back true. 
	 * @param list indicate the shape to be read status.
     * @return true if yes, otherwise false.
     */
    public static boolean getDisableModifyingProperties(List list)
    {
    	return getDisableModifyingProperties(list, false);
    }
    
    /**
     * Reads whether all or any shapes disable modifying properties. If yes read back true. 
	 * @param list 			List indicate the shape to be read status.
	 * @param b	true to test whether any shape disables modifying, false to test whether all do
     * @return true if all or any of the shapes disable modifying properties, otherwise false.
     */
    public static boolean getDisableModifyingProperties(List list, boolean b)
    {
    	// Same rule as getInvisible: null or empty gives false, whatever b is.
    	if(list == null || list.size() == 0)
    		return false;
    	AbstractShape tempShape;
        for(Iterator it = list.iterator(); it != null && it.hasNext();)
        {
        	tempShape = (AbstractShape)it.next();
        	if(b)
        	{
        		if(tempShape.isDisableModifyingProperties())
                    return true;
        	}
        	else if(!tempShape.isDisableModifyingProperties())
                return false;
        }
        return b==true ? false : true;
    }
    
    /**
     *  After dialog set up, apply disable modifying properties to all shapes in the array. 
     * @param b 	true if shapes are disable modifying properties, otherwise false.
     */
    private void applyDisableModifyingProperties(boolean b)
    {
        if(shapes == null || shapes.size() == 0)
        	return;
        for(Iterator it = shapes.iterator(); it != null && it.hasNext();)
        {
            (((AbstractShape)it.next())).setDisableModifyingProperties(b);
        }
    }
    
    /**
     * Reads whether all shapes disable motion. If yes read back true. 
     * @return true if yes, otherwise false.
     */
    private boolean readDisableMotion()
    {
        return getDisableMotion(shapes, false);
    }
    
    /**
	 * Reads whether all shapes disable motion. If yes read back true. 
	 * @param list indicate the shape to be read status.
     * @return true if yes, otherwise false.
     */
    public static boolean getDisableMotion(List list)
    {
    	return getDisableMotion(list, false);
    }
    
    /**
     * Reads whether all or any shapes disable motion. If yes read back true. 
	 * @param list 			List indicate the shape to be read status.
	 * @param b	true to test whether any shape disables motion, false to test whether all do
     * @return true if all or any of the shapes disable motion, otherwise false.
     */
    public static boolean getDisableMotion(List list, boolean b)
    {
    	// Same rule as getInvisible: null or empty gives false, whatever b is.
    	if(list == null || list.size() == 0)
    		return false;
    	AbstractShape tempShape;
        for(Iterator it = list.iterator(); it != null && it.hasNext();)
        {
        	tempShape = (AbstractShape)it.next();
        	if(b)
        	{
        		if(tempShape.isDisableMotion())
                    return true;
        	}
        	else if(!tempShape.isDisableMotion())
                return false;
        }
        return b==true ? false : true;
    }
    
    /**
     *  After dialog set up, apply disable motion to all shapes in the array. 
     * @param b 	true if shapes are disable motion, otherwise false.
     */
    private void applyDisableMotion(boolean b)
    {
        if(shapes == null || shapes.size() == 0)
        	return;
        for(Iterator it = shapes.iterator(); it != null && it.hasNext();)
        {
            (((AbstractShape)it.next())).setDisableMotion(b);
        }
    }
    
    /**
     * Reads the transpancy to set dialog. 
     * @return int value indicate the index of transparency array.
     */
    private int readTransparency()
    {
        return getTransparency(shapes);
    }
    
    /**
     * Reads the transpancy to set dialog. 
	 * @param list			indicate the shape to be read status.
     * @return int value indicate the index of transparency array.
     */
    public static int getTransparency(List list)
    {
    	// Only the first shape is read; the other shapes' transparency values do not affect what
    	// the dialog shows.
    	if(list == null || list.size() == 0)
    		return 0;
        // Any failure while reading the first shape, such as a null element or a wrong type, falls
        // back to 0.
        try
        {
        	// The value is used as a combo box index, so it must be between 0 and 100, or
        	// setSelectedIndex throws.
        	return ((AbstractShape)list.get(0)).getTransparency();
        }
        catch(Exception e)
        {
        	return 0;
        }
    }
    
    /**
     * Apply the transparency dialog setup to all shapes. 
	 * @param  i		indicate the shape transparency value to be applied to shapes.
     */
    private void applyTransparency(int i)
    {
        // The combo box index is written straight through as the value, because entry i shows i
        // percent.
        if(shapes == null || shapes.size() == 0)
            return;
        for(Iterator it = shapes.iterator(); it != null && it.hasNext();)
        {
            (((AbstractShape)it.next())).setTransparency(i);
        }
    }
    
    /**
     * Creates the shape setting dialog. 
     * @param parent		Frame to play the parent of dialog.
     * @param cmp			Component to be used for layout
     * @param title			A String to show the title of this dialog.
	 * @param  list			Set shape list.
     */
    private ShapeSettingDialog(final Frame parent, Component cmp, String title, List list)
    {
        super(parent, title, true);
        setResizable(false);
        // This assigns the static list, so it replaces the shapes of any earlier dialog.
        this.shapes = list;

        JButton cancelButton = new JButton(CADResource.getString("button.cancel"));
        cancelButton.setFont(GUIConst.FONT_BUTTON);
        cancelButton.addActionListener(this);

        JButton confirmButton = new JButton(CADResource.getString("button.confirm"));
        confirmButton.setFont(GUIConst.FONT_BUTTON);
        confirmButton.setActionCommand("Confirm");
        confirmButton.addActionListener(this);
        getRootPane().setDefaultButton(confirmButton);

        
        hideShapeBox = new JCheckBox(CADResource.getString("label.shapesetting.hideshape"));
        hideShapeBox.setFont(GUIConst.FONT_LABEL);
        hideShapeBox.setPreferredSize(new Dimension(200, 30));
        // Each box is preset from the "all" test, so a box starts ticked only when every selected
        // shape has that flag.
        hideShapeBox.setSelected(this.readInvisible());
        
        disableScalingBox = new JCheckBox(CADResource.getString("label.shapesetting.disablescaling"));
        disableScalingBox.setFont(GUIConst.FONT_LABEL);
        disableScalingBox.setPreferredSize(new Dimension(200, 30));
        disableScalingBox.setSelected(this.readDisableScaling());
        
        disableModifyingBox = new JCheckBox(CADResource.getString("label.shapesetting.disablemodifyingproperties"));
        disableModifyingBox.setFont(GUIConst.FONT_LABEL);
        disableModifyingBox.setPreferredSize(new Dimension(200, 30));
        disableModifyingBox.setSelected(this.readDisableModifyingProperties());
        
        disableMotionBox = new JCheckBox(CADResource.getString("label.shapesetting.disablemotion"));
        disableMotionBox.setFont(GUIConst.FONT_LABEL);
        disableMotionBox.setPreferredSize(new Dimension(200, 30));
        disableMotionBox.setSelected(this.readDisableMotion());
        
        transparencyBox = new JComboBox(transparencyAry);
        transparencyBox.setFont(GUIConst.FONT_DIALOG);
        // This must follow the line that sets this.shapes, or readTransparency would see the
        // previous list.
        transparencyBox.setSelectedIndex(readTransparency());
        transparencyBox.setMaximumRowCount(5);
        transparencyBox.setPreferredSize(new Dimension(80, 32));
        transparencyBox.setMaximumSize(new Dimension(80, 32));
        transparencyBox.setMinimumSize(new Dimension(80, 32));
        
        JLabel transparencyLabel = new JLabel(CADResource.getString("label.shapesetting.transparency"));        
        transparencyLabel.setFont(GUIConst.FONT_LABEL);
        transparencyLabel.setPreferredSize(new Dimension(120, 32));
        
        JLabel percentLabel = new JLabel("%");        
        percentLabel.setFont(GUIConst.FONT_LABEL);
        percentLabel.setPreferredSize(new Dimension(20, 32));
        
        JPanel transPanel =  new JPanel();
        transPanel.setLayout(new BoxLayout(transPanel, BoxLayout.X_AXIS));
        transPanel.setBorder(BorderFactory.createEmptyBorder());
        transPanel.add(transparencyLabel);
        transPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        transPanel.add(transparencyBox);
        transPanel.add(percentLabel);
        transPanel.setPreferredSize(new Dimension(200, 32));
        
        JPanel p1 =  new JPanel();
        p1.setLayout(new BoxLayout(p1, BoxLayout.Y_AXIS));
        p1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));        //set the hide invisible panel
        
        JPanel pHide = new JPanel();
        pHide.setBorder(BorderFactory.createEmptyBorder());
        pHide.add(hideShapeBox);
        p1.add(pHide);
        p1.add(Box.createRigidArea(new Dimension(0,5)));
        
        JPanel pDisableScaling = new JPanel();
        pDisableScaling.setBorder(BorderFactory.createEmptyBorder());
        pDisableScaling.add(disableScalingBox);
        p1.add(pDisableScaling);
        p1.add(Box.createRigidArea(new Dimension(0,5)));
        
        JPanel pDisableModifying = new JPanel();
        pDisableModifying.setBorder(BorderFactory.createEmptyBorder());
        pDisableModifying.add(disableModifyingBox);
        p1.add(pDisableModifying);
        p1.add(Box.createRigidArea(new Dimension(0,5)));
        
        JPanel pDisableMotion = new JPanel();
        pDisableMotion.setBorder(BorderFactory.createEmptyBorder());
        pDisableMotion.add(disableMotionBox);
        p1.add(pDisableMotion);
        p1.add(Box.createRigidArea(new Dimension(0,5)));
        p1.add(transPanel);

        JPanel p3 = new JPanel();
        p3.setLayout(new BoxLayout(p3, BoxLayout.X_AXIS));
        p3.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        p3.add(Box.createRigidArea(new Dimension(10, 0)));        
        p3.add(confirmButton);
        p3.add(Box.createRigidArea(new Dimension(15, 0)));
        p3.add(cancelButton);
        
        Container contentPane = getContentPane();
        contentPane.add(p1, BorderLayout.CENTER);
        contentPane.add(p3, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(cmp);
    }

	public void actionPerformed(ActionEvent ae) 
	{
		// Only the confirm button sets the "Confirm" action command; the cancel button has no
		// command set, so its text is compared and the else branch runs.
		if("Confirm".equals(ae.getActionCommand()))
        {   
			// All five settings are written only on confirm; cancel leaves the shapes untouched.
			applyInvisible(hideShapeBox.isSelected());
			applyDisableScaling(disableScalingBox.isSelected());
			applyDisableModifyingProperties(disableModifyingBox.isSelected());
			applyDisableMotion(disableMotionBox.isSelected());
			applyTransparency(transparencyBox.getSelectedIndex());
			confirmed = true;
            shapeSettingDialog.setVisible(false); 
        }
        else
        {
        	confirmed = false;
            shapeSettingDialog.setVisible(false);
        }
	}
}
