/*
 * Holds one user-defined property of a shape as a name, a type code, a value text and a comment.
 * The type code is an index into typeDescList, and the static helpers map a code to its
 * description and back. Both helpers fall back to TYPE_STRING for anything unknown. writeTo and
 * readFrom stream the four fields in one fixed order.
 */
package com.obvilor.ibsgraph.shape.base;

import com.obvilor.utils.io.JFReader;
import com.obvilor.utils.io.JFWriter;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * 图形的自定义属性：名称、类型、值和说明
 */
public class Property implements Cloneable
{
    public static final int TYPE_STRING = 0;
    public static final int TYPE_INTEGER = 1;

    /**
     * 类型说明，下标即类型代码
     */
    private static final List typeDescList = Arrays.asList(
            new String[]{"字符串", "整数", "实数", "布尔", "日期"});

    private String name = "";

    private int type = TYPE_STRING;

    private String value = "";

    private String comment = "";

    public static List getTypeDescList()
    {
        return typeDescList;
    }

    public static String getDescByType(int type)
    {
        // An out-of-range code, such as -1 or 5, shows the string description instead of throwing.
        if (type < 0 || type >= typeDescList.size())
            type = TYPE_STRING;
        return (String) typeDescList.get(type);
    }

    public static int getTypeByDesc(String desc)
    {
        int type = typeDescList.indexOf(desc);
        // indexOf gives -1 for an unknown or null description, and -1 is mapped to TYPE_STRING.
        return type < 0 ? TYPE_STRING : type;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        // Null becomes the empty string, so the getters and writeTo never see null here; setValue
        // and setComment do the same.
        this.name = name == null ? "" : name;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        // There is no range check here; only getDescByType tolerates bad codes, and it does so
        // when showing them.
        this.type = type;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value == null ? "" : value;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment == null ? "" : comment;
    }

    public Object clone()
    {
        // All the fields are Strings or an int, so copying them gives a property that shares
        // nothing mutable with this one.
        Property p = new Property();
        p.name = name;
        p.type = type;
        p.value = value;
        p.comment = comment;
        return p;
    }

    public void writeTo(JFWriter out) throws IOException
    {
        // This field order must match readFrom exactly, or reading a file shifts every later
        // value.
        out.writeUTF(name);
        out.writeInt(type);
        out.writeUTF(value);
        out.writeUTF(comment);
    }

    public void readFrom(JFReader in) throws IOException
    {
        name = in.readUTF();
        type = in.readInt();
        value = in.readUTF();
        comment = in.readUTF();
    }
}
