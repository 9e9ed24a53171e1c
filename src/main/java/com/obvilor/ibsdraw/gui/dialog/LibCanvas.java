/*
 * Shows an AbstractLibrary in a scrollable Swing panel and lets the user pick its elements with
 * the mouse. paint clears the panel to white and hands the drawing to library.draw. Moving the
 * mouse picks the element under the cursor and shows its tooltip in a small popup. A click records
 * the point, repaints, and then either opens the context menu or, on a double click, calls
 * parentPanel.insertCurrLibInto. The Scrollable methods snap unit scrolling to multiples of
 * maxUnitIncrement, and while no library is set, drawing and picking are skipped.
 */
package com.obvilor.ibsdraw.gui.dialog;

import com.obvilor.ibsgraph.geom.JFPoint;
import com.obvilor.ibsgraph.shape.base.AbstractObject;
import com.obvilor.ibsgraph.shape.union.AbstractLibrary;
import com.obvilor.ibsgraph.shape.union.JFLibElem;
import com.obvilor.util.ObvilorUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class LibCanvas extends JPanel implements Scrollable, MouseListener, MouseMotionListener
{
	/**
	 * Scroll step in pixels used by both the unit and the block increment; at the default of 1 a
	 * unit scroll always moves exactly one pixel.
	 */
	private double maxUnitIncrement = 1;
    
    private AbstractLibrary library;

	private LibPanel parentPanel;

	private JPopupMenu popupMenu;

	// 表示最后一次的选择点
	private JFPoint lastPoint = new JFPoint(-1.0e+11, -1.0e+11);
    
    /**
     * Popup holding tipLabel, used by mouseMoved as a tooltip shown next to the cursor.
     */
    private JPopupMenu tipMenu;
    
    private JLabel tipLabel;   

	/**
	 * Type 1 fills the context menu with library menus and any other value with template menus;
	 * both are built by static LibPanel helpers, with the current-item menus placed above a
	 * separator.
	 */
	public LibCanvas(int type, LibPanel parentPanel)
	{
		this.setOpaque(true);
		setBackground(Color.white);

		this.parentPanel = parentPanel;
		setAutoscrolls(true); //enable synthetic drag events
		addMouseListener(this);
		addMouseMotionListener(this);
        
		popupMenu = new JPopupMenu();
        tipMenu = new JPopupMenu();
        tipLabel=new JLabel();
        tipMenu.add(tipLabel);
        
		if (type == 1)
		{
			LibPanel.addCurrLibraryMenus(popupMenu, parentPanel);
			popupMenu.addSeparator();
			LibPanel.addLibraryMenus(popupMenu, parentPanel);
		}
		else
		{
			LibPanel.addCurrTemplateMenus(popupMenu, parentPanel);
			popupMenu.addSeparator();
			LibPanel.addTemplateMenus(popupMenu, parentPanel);
		}

	}

	public void setParentPanel(LibPanel parentPanel)
	{
		this.parentPanel = parentPanel;
	}

	public LibPanel getParentPanel()
	{
		return parentPanel;
	}

	/**
	 * @return Returns the library.
	 */
	public AbstractLibrary getLibrary()
	{
		return library;
	}

	/**
	 * @param library The library to set.
	 */
	public void setLibrary(AbstractLibrary library)
	{
		this.library = library;
	}

	/**
	 * 重载绘制函数
	 */
	public void paint(Graphics gph)
	{
		// Overrides paint rather than paintComponent, so the whole panel is cleared here; the
		// library then draws against the preferred size, not the current size.
		Graphics2D g2 = (Graphics2D) gph;
		Dimension devPageSize = getSize();

		g2.setPaintMode();
		g2.setBackground(Color.white);
		g2.clearRect(0, 0, devPageSize.width, devPageSize.height);
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (library != null)
			library.draw(gph, getPreferredSize().getWidth(), getPreferredSize().getHeight());

	}

	/**
	 * Skips the default background fill and goes straight to paint, which clears the panel itself.
	 */
	public void update(Graphics gph)
	{
		paint(gph);
	}

	/**
	 * mouseDragged:
	 */
	public void mouseDragged(MouseEvent evt)
	{
	}
    
   /**
    * mouseMoved -- show the tooltip of the element under the mouse
    */
    public void mouseMoved(MouseEvent evt)
    {
    	// Picks at the raw cursor position; the tooltip popup is placed 30 pixels right of it.
    	JFPoint point = new JFPoint(evt.getX(), evt.getY());
        
		if (library != null)
		{
			JFLibElem lastPicked = library.pickBy(point);
			
			if (lastPicked != null)
			{
				AbstractObject shape = lastPicked.getElement();
				String tip = shape.getToolTip();
				
				// An element with an empty tooltip hides the popup instead of showing a blank
				// label.
				if (!tip.equals(""))
				{			        
				    tipLabel.setText(shape.getToolTip());	        
			        tipMenu.show(this, evt.getX()+30, evt.getY());
				}
				else
				    if ( tipMenu.isVisible())
				        tipMenu.setVisible(false);
			}
			else
			    if ( tipMenu.isVisible())
			        tipMenu.setVisible(false);
			
			// Repaints after every move while a library is set, whether or not anything was hit.
			repaint();
		}
    }

	/**
	 * mousePressed:
	 */
	public void mousePressed(MouseEvent evt)
	{
	}

	/**
	 * mouseReleased:
	 */
	public void mouseReleased(MouseEvent evt)
	{
	}

	/**
	 * mouseEntered:
	 */
	public void mouseEntered(MouseEvent evt)
	{
	}

	/**
	 * mouseExited:
	 */
	public void mouseExited(MouseEvent evt)
	{
		repaint();
	}

	/**
	 * mouseClicked:
	 */
	public void mouseClicked(MouseEvent evt)
	{
		JFPoint point = new JFPoint(evt.getX(), evt.getY());
		// Stores the click so getLastPickedElement can pick again at the same spot later.
		lastPoint.setValue(point);

		if (library != null)
		{
			// The earlier pick is read before the new pickBy; a repaint happens when either one is
			// non-null, and nothing is repainted when both are null.
			JFLibElem lastPicked = library.getLastPicked();
			JFLibElem picked = library.pickBy(point);
			if ((lastPicked != null) || (picked != null))
			{
				repaint();
			}
		}

		// For mouse events isMetaDown reports the right button; the menu only appears when
		// ObvilorUtil's getHasDele flag is set.
		if (evt.isMetaDown())
		{
			if(ObvilorUtil.getInstance().getHasDele())
			    popupMenu.show(this, evt.getX(), evt.getY());
		}
		else if (evt.getClickCount() >= 2)
		{
			// Two or more clicks without the meta flag insert the current library item through the
			// parent panel, so parentPanel must be set.
			parentPanel.insertCurrLibInto();
		}
	}
    
	public JFLibElem getLastPickedElement()
	{
		// Picks again at lastPoint; before any click that point is the far-off sentinel set at
		// field creation.
		if (library == null)
			return null;
		else
			return library.pickBy(lastPoint);
	}

	/**
	 * preferred viewpoint size is from preferred page size
	 */
	public Dimension getPreferredScrollableViewportSize()
	{
		return getPreferredSize();
	}

	/**
	 * unit scroll - advance to the next even multiple of the unit increment
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		// With maxUnitIncrement 10 and x=25, scrolling back returns 25-20=5, landing on 20; at
		// x=20 the remainder is 0, so it returns a full 10. Scrolling forward from 25 returns
		// (2+1)*10-25=5, landing on 30.
		int scrollDimen;

		if (orientation == SwingConstants.HORIZONTAL)
		{
			scrollDimen = visibleRect.x;
		}
		else
		{
			scrollDimen = visibleRect.y;
		}
		if (direction < 0)
		{
			// scroll back to even unit over #pixels
			// e.g. to even inch with 72 dpi, even cm with 28.34646 dpc
			int even = (int) (scrollDimen - Math.floor(scrollDimen / maxUnitIncrement) * maxUnitIncrement);
			return (even == 0) ? (int) maxUnitIncrement : even;
		}
		else
		{
			// scroll forward to even unit over # pixels
			return (int) ((Math.floor(scrollDimen / maxUnitIncrement) + 1) * maxUnitIncrement - scrollDimen);
		}
	}

	/**
	 * contrived block scroll - advance by visible screen
	 */
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		if (orientation == SwingConstants.HORIZONTAL)
		{
			// The block step is the visible extent minus one unit, so a page scroll of a 300-pixel
			// view with unit 1 moves 299 pixels and keeps one unit of overlap.
			return (int) (visibleRect.width - maxUnitIncrement);
		}
		else
		{
			return (int) (visibleRect.height - maxUnitIncrement);
		}
	}

	/**
	 * no tracking of view size
	 */
	public boolean getScrollableTracksViewportWidth()
	{
		// Returning false here and for height keeps the preferred size instead of stretching to
		// the viewport, so scrollbars appear once the preferred size is larger.
		return false;
	}

	/**
	 * no tracking of vertical size
	 */
	public boolean getScrollableTracksViewportHeight()
	{
		return false;
	}

	/**
	 * set preferred unit that scrolling should move
	 */
	public void setMaxUnitIncrement(int pixels)
	{
		// The value feeds both the unit and block increment calculations.
		maxUnitIncrement = pixels;
	}

}
