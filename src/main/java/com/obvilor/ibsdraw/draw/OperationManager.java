/*
 * Keeps undo and redo as whole-page snapshots: each entry is the byte form of the page, and
 * current is the snapshot that matches what the page shows now. commit compares a fresh snapshot
 * with current, pushes the old one onto undoList and clears the redo list. undo and redo first
 * commit any pending edits, then move current between the two lists and load it back into the page
 * through restore.
 */
package com.obvilor.ibsdraw.draw;

import com.obvilor.ibsgraph.shape.union.JFPage;
import com.obvilor.util.ObvilorUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

/**
 * 撤销与重做。每一步保存页面在改动之后的完整内容（.ibx 字节），撤销时恢复到上一步的内容。
 */
public class OperationManager
{
    public static final int UNDO_DEPTH_DEFAULT = 20;

    private JFPage page;

    /**
     * Snapshot of the page as of the last reset, commit, undo or redo; the next commit compares
     * against it.
     */
    private byte[] current;

    private LinkedList<byte[]> undoList = new LinkedList<byte[]>();

    private LinkedList<byte[]> redoList = new LinkedList<byte[]>();

    private int undoDepth = UNDO_DEPTH_DEFAULT;

    public OperationManager(JFPage page)
    {
        setPage(page);
    }

    /**
     * 换成另一个页面（新建、打开之后），清空撤销记录
     */
    public void setPage(JFPage page)
    {
        this.page = page;
        reset();
    }

    public void reset()
    {
        current = page.toBytes();
        undoList.clear();
        redoList.clear();
    }

    /**
     * 记录一次改动：页面内容与上次记录不同时，上次的内容成为可撤销的一步，页面标记为已修改
     */
    public void commit()
    {
        byte[] now = page.toBytes();
        if (Arrays.equals(now, current))
            return;
        undoList.addLast(current);
        // Keeps at most undoDepth steps; e.g. with depth 20, pushing a 21st snapshot drops the
        // oldest one.
        while (undoList.size() > undoDepth)
            undoList.removeFirst();
        // A new edit makes the redo branch unreachable, so it is dropped.
        redoList.clear();
        current = now;
        page.setModified(true);
    }

    /**
     * 调用者随后把 shape 加入页面；之前的改动先记录下来，加入之后的页面在本次事件处理完后记录
     */
    public void addNew(Object shape, Object layer, Object extra)
    {
        commit();
        // The second commit runs after the current event finishes, once the caller has added the
        // shape, so it captures the page with the shape in it.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                commit();
            }
        });
    }

    public boolean undo()
    {
        // Committing first turns uncommitted edits into an undo step, so the restore does not lose
        // them.
        commit();
        if (undoList.isEmpty())
            return false;
        redoList.addLast(current);
        current = undoList.removeLast();
        restore();
        return true;
    }

    public boolean redo()
    {
        commit();
        if (redoList.isEmpty())
            return false;
        undoList.addLast(current);
        current = redoList.removeLast();
        restore();
        return true;
    }

    private void restore()
    {
        try
        {
            page.fromBytes(current);
            page.setModified(true);
            ObvilorUtil.getInstance().setRefreshPage(page);
        }
        catch (IOException e)
        {
            // A snapshot that cannot be read back surfaces as an unchecked error, because undo and
            // redo have no error result.
            throw new IllegalStateException(e);
        }
    }

    public int getUndoDepth()
    {
        return undoDepth;
    }

    /**
     * 撤销深度，超出的最早几步被丢弃
     */
    public void setUndoDepth(int undoDepth)
    {
        // The depth is at least 1, so 0 or a negative value becomes 1; lowering the depth trims
        // the oldest steps at once.
        this.undoDepth = Math.max(undoDepth, 1);
        while (undoList.size() > this.undoDepth)
            undoList.removeFirst();
    }
}
