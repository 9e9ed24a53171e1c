/*
 * Lenient conversions between strings and numbers. Any input that cannot be parsed yields zero
 * instead of an exception, and file names are classed as network addresses by their scheme prefix.
 */
package com.obvilor.utils.commonutil;

/**
 * 常用的转换工具
 */
public class CommonUtil
{
    /**
     * 字符串转整数，无法转换时返回0
     */
    public static int s2i(String s)
    {
        try
        {
            // Surrounding spaces are allowed, so " 12 " gives 12. Null, text and out-of-range
            // values such as "99999999999" all land in the catch, so a real "0" looks the same as
            // bad input.
            return Integer.parseInt(s.trim());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * 字符串转浮点数，无法转换时返回0
     */
    public static double s2f(String s)
    {
        try
        {
            return Double.parseDouble(s.trim());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public static String i2s(int i)
    {
        return String.valueOf(i);
    }

    /**
     * 判断文件名是否为网络地址(如 http://...)
     */
    public static boolean isURLFile(String fileName)
    {
        if (fileName == null)
            return false;
        String name = fileName.trim().toLowerCase();
        return name.startsWith("http://") || name.startsWith("https://")
                || name.startsWith("ftp://");
    }
}
