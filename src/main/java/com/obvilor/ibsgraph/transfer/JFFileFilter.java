/*
 * Filters a Swing file chooser. Directories always pass so the user can move between folders, and
 * a file passes when the lower-cased text after its last dot is one of the added extensions.
 * Without a set description, the label is built from those extensions.
 */
package com.obvilor.ibsgraph.transfer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * 文件选择框的过滤器：显示文件夹和带指定扩展名（不区分大小写）的文件
 */
public class JFFileFilter extends FileFilter
{
    public static String FILEDESC_DRAW = "IBS图形文件 (*.ibx)";

    public static String FILEDESC_DRAW_XML = "IBS图形XML文件 (*.ibm)";

    private List<String> extensions = new ArrayList<String>();

    private String description;

    /**
     * 加入一个扩展名（不带点，如 "ibx"）
     */
    public void addExtension(String ext)
    {
        // Stored lower-cased because accept lower-cases the file name too, so "ibx" also matches
        // "A.IBX".
        extensions.add(ext.toLowerCase());
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean accept(File f)
    {
        if (f.isDirectory())
            return true;
        String name = f.getName().toLowerCase();
        // Only the last dot counts, so "a.tar.ibx" is tested as "ibx". A name with no dot is
        // rejected.
        int dot = name.lastIndexOf('.');
        return dot >= 0 && extensions.contains(name.substring(dot + 1));
    }

    /**
     * 没有设置说明时列出扩展名，如 "(*.ibx)"
     */
    public String getDescription()
    {
        if (description != null)
            return description;
        // With "ibx" then "ibm" added this gives "(*.ibx, *.ibm)", and with no extensions it gives
        // "()".
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < extensions.size(); i++)
            sb.append(i == 0 ? "*." : ", *.").append(extensions.get(i));
        return sb.append(")").toString();
    }
}
