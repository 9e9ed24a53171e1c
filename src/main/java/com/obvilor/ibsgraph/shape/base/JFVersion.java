/*
 * Holds fixed product constants: the display name, the version string, the .ibx file-format
 * version, and an output image scale factor that is always 1.0.
 */
package com.obvilor.ibsgraph.shape.base;

/**
 * 产品名称、版本及输出设置
 */
public class JFVersion
{
    public static final String PRODUCT_NAME = "IBS图形编辑器";

    public static final String VERSION = "1.0";

    /**
     * .ibx 文件格式的版本
     */
    public static final int FILE_VERSION = 1;

    /**
     * 输出图像尺寸的系数，1.0 为原尺寸
     */
    public static double getGraphSetup()
    {
        return 1.0;
    }
}
