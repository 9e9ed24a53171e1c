/*
 * Keeps an ordered list of library elements laid out row by row in a grid whose cell size and
 * column count come from subclasses. The same arithmetic (index = row * columns + col) maps points
 * to elements in pickBy and elements to cells in draw and getPreferredSize. lastPicked is shared
 * between picking and drawing. modified is set by addElement and removeElement and cleared by
 * readFrom or setModified.
 */
package com.obvilor.ibsgraph.shape.union;

import com.obvilor.ibsgraph.geom.JFPoint;
import com.obvilor.ibsgraph.geom.Rect;
import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.utils.io.JFReader;
import com.obvilor.utils.io.JFWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图元库：若干库元素排成网格显示，按点选取
 */
public abstract class AbstractLibrary
{
    /**
     * 库文件头
     */
    public static final int LIBRARY_MAGIC = 0x4942464C;

    private List<JFLibElem> elements = new ArrayList<JFLibElem>();

    private JFLibElem lastPicked;

    private boolean modified = false;

    /**
     * 每个元素所占的方格边长（像素）
     */
    public abstract int getCellSize();

    /**
     * 每行的方格数
     */
    public abstract int getColumns();

    public List<JFLibElem> getElements()
    {
        // Returns the list itself; changes made through it do not set modified.
        return elements;
    }

    public void addElement(AbstractShape shape)
    {
        elements.add(new JFLibElem(shape));
        modified = true;
    }

    public void removeElement(JFLibElem elem)
    {
        if (elements.remove(elem))
        {
            // A removed element must not stay as lastPicked, which getLastPicked would otherwise
            // still return.
            if (lastPicked == elem)
                lastPicked = null;
            modified = true;
        }
    }

    public boolean isModified()
    {
        return modified;
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    public JFLibElem getLastPicked()
    {
        return lastPicked;
    }

    /**
     * 取点所在方格中的元素，并记为最后选中的元素；没有时返回 null
     */
    public JFLibElem pickBy(JFPoint p)
    {
        int cell = getCellSize();
        // With cell 64 and 2 columns, point (70,130) gives col 1, row 2 and index 5; floor turns
        // negative coordinates into -1, which the range test rejects.
        int col = (int) Math.floor(p.getX() / cell);
        int row = (int) Math.floor(p.getY() / cell);
        JFLibElem picked = null;
        if (col >= 0 && col < getColumns() && row >= 0)
        {
            int index = row * getColumns() + col;
            if (index < elements.size())
                picked = elements.get(index);
        }
        // A miss also clears lastPicked.
        lastPicked = picked;
        return picked;
    }

    /**
     * 显示全部元素所需的大小
     */
    public Dimension getPreferredSize()
    {
        // Ceiling division with at least one row: 5 elements in 2 columns give 3 rows, so 128 by
        // 192 pixels at cell 64.
        int rows = (elements.size() + getColumns() - 1) / getColumns();
        return new Dimension(getColumns() * getCellSize(), Math.max(rows, 1) * getCellSize());
    }

    /**
     * 每个元素缩放到方格中居中画出，最后选中的元素加框
     */
    public void draw(Graphics g, double width, double height)
    {
        int cell = getCellSize();
        for (int i = 0; i < elements.size(); i++)
        {
            JFLibElem elem = elements.get(i);
            int x = (i % getColumns()) * cell;
            int y = (i / getColumns()) * cell;
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setColor(elem == lastPicked ? Color.blue : Color.lightGray);
            g2.drawRect(x + 1, y + 1, cell - 3, cell - 3);
            AbstractShape shape = elem.getElement();
            Rect r = shape.getBounds();
            double size = Math.max(Math.max(r.getWidth(), r.getHeight()), 1);
            // Shapes are shrunk to leave 6 pixels on each side but never enlarged: a 104-unit
            // shape in a 64 cell gets scale 0.5, and a 20-unit shape stays at 1.
            double scale = Math.min(1.0, (cell - 12) / size);
            g2.translate(x + cell / 2.0, y + cell / 2.0);
            g2.scale(scale, scale);
            // Applied last, this moves the centre of the bounds to the origin, which the two
            // earlier steps place at the cell centre.
            g2.translate(-r.getX() - r.getWidth() / 2, -r.getY() - r.getHeight() / 2);
            // This changes the shape itself, not just this drawing.
            shape.setShowDesign(false);
            shape.draw(g2);
            g2.dispose();
        }
    }

    public void writeTo(JFWriter out) throws IOException
    {
        out.writeInt(LIBRARY_MAGIC);
        out.writeInt(elements.size());
        for (JFLibElem elem : elements)
            AbstractShape.writeShape(out, elem.getElement());
    }

    public void readFrom(JFReader in) throws IOException
    {
        if (in.readInt() != LIBRARY_MAGIC)
            throw new IOException("not a library file");
        // Elements are read into a new list that is swapped in only after all of them are read, so
        // a failed read keeps the current contents.
        int n = AbstractShape.checkCount(in.readInt());
        List<JFLibElem> list = new ArrayList<JFLibElem>();
        for (int i = 0; i < n; i++)
            list.add(new JFLibElem(AbstractShape.readShape(in)));
        elements = list;
        lastPicked = null;
        modified = false;
    }

    public byte[] toBytes()
    {
        return JFPage.toBytes(this::writeTo);
    }

    public void fromBytes(byte[] data) throws IOException
    {
        readFrom(JFPage.reader(data));
    }
}
