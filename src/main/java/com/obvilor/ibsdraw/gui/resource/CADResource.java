/*
 * Loads a properties table of interface strings once, in a static initializer, reading the file
 * beside the class as UTF-8. getString falls back to the key itself and getChar falls back to
 * (char)0, so a missing or unreadable file still gives usable values.
 */
package com.obvilor.ibsdraw.gui.resource;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 界面资源：从 CADResource.properties (UTF-8) 读取标签、助记符和快捷键
 */
public class CADResource
{
    private static final Properties resources = new Properties();

    static
    {
        // The path is relative to this class's package; a null stream leaves the table empty.
        try (InputStream in = CADResource.class.getResourceAsStream("CADResource.properties"))
        {
            if (in != null)
                resources.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        catch (Exception e)
        {
            // A load failure is only printed, so the class still initializes with whatever was
            // loaded.
            e.printStackTrace();
        }
    }

    /**
     * 取得资源文字，找不到时返回键本身
     */
    public static String getString(String key)
    {
        return resources.getProperty(key, key);
    }

    /**
     * 取得助记符或快捷键字符，找不到或为空时返回 (char)0
     */
    public static char getChar(String key)
    {
        String value = resources.getProperty(key);
        if (value == null || value.length() == 0)
            return (char) 0;
        // Only the first character counts; for example, the value "Alt" gives 'A'.
        return value.charAt(0);
    }
}
