/*
 * Fixes the library grid at two columns of 64-pixel cells; both extension constants use this same
 * class and stored format.
 */
package com.obvilor.ibsgraph.shape.union;

/**
 * 图元库和模板库（同一个类，文件扩展名分别为 .ibl 和 .ibt）
 */
public class JFLibrary extends AbstractLibrary
{
    public static final String EXT_LIBRARY = "ibl";

    public static final String EXT_TEMPLATE = "ibt";

    public int getCellSize()
    {
        return 64;
    }

    public int getColumns()
    {
        return 2;
    }
}
