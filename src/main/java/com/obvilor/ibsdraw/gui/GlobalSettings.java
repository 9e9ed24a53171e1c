/*
 * Process-wide store of drawing defaults, created lazily by the synchronized getInstance and then
 * shared by every caller. It holds the line, fill, font and arrow formats for new shapes, the
 * measure unit, the rotation mode and angle, the export flags and a working path. Getters return
 * the stored objects themselves, so a caller that edits a returned format changes the defaults for
 * everyone. Setters store the given reference as is and check nothing, so null or out-of-range
 * codes are kept.
 */
package com.obvilor.ibsdraw.gui;

import com.obvilor.ibsdraw.gui.dialog.RotateSetupDialog;
import com.obvilor.ibsgraph.shape.decorate.Arrow;
import com.obvilor.ibsgraph.shape.decorate.FillFormat;
import com.obvilor.ibsgraph.shape.decorate.FontFormat;
import com.obvilor.ibsgraph.shape.decorate.LineFormat;

/**
 * 全局设置（单例）：新图形的缺省格式、度量单位、旋转方式、输出选项和文件路径。
 */
public class GlobalSettings
{
    /**
     * Set once by the first getInstance call and never replaced afterwards.
     */
    private static GlobalSettings instance;

    private LineFormat lineFormat = new LineFormat();

    private FillFormat fillFormat = new FillFormat();

    private FontFormat fontFormat = new FontFormat();

    private Arrow arrow = new Arrow();

    private int measure = 2;

    /**
     * The rotation mode starts as fixed-angle, paired with the 90 below.
     */
    private int rotateType = RotateSetupDialog.ROTATE_FIXEDANGLE;

    private double rotateAngle = 90;

    private boolean exportWithGrid = false;

    private boolean exportWithRuler = false;

    /**
     * The working path starts at the JVM's user.home property.
     */
    private String globalPath = System.getProperty("user.home");

    private GlobalSettings()
    {
    }

    /**
     * synchronized keeps two threads that call this first at the same time from each creating an
     * instance.
     */
    public static synchronized GlobalSettings getInstance()
    {
        if (instance == null)
        {
            instance = new GlobalSettings();
        }
        return instance;
    }

    public LineFormat getLineFormat()
    {
        return lineFormat;
    }

    public void setLineFormat(LineFormat lineFormat)
    {
        this.lineFormat = lineFormat;
    }

    public FillFormat getFillFormat()
    {
        return fillFormat;
    }

    public void setFillFormat(FillFormat fillFormat)
    {
        this.fillFormat = fillFormat;
    }

    public FontFormat getFontFormat()
    {
        return fontFormat;
    }

    public void setFontFormat(FontFormat fontFormat)
    {
        this.fontFormat = fontFormat;
    }

    public Arrow getArrow()
    {
        return arrow;
    }

    /**
     * ArrowDialog passes a clone here, so later changes to its result object do not reach the
     * defaults.
     */
    public void setArrow(Arrow arrow)
    {
        this.arrow = arrow;
    }

    /**
     * 1 英制，2 米制
     */
    public int getMeasure()
    {
        return measure;
    }

    public void setMeasure(int measure)
    {
        this.measure = measure;
    }

    /**
     * 1 任意角度，2 固定角度
     */
    public int getRotateType()
    {
        return rotateType;
    }

    public void setRotateType(int rotateType)
    {
        this.rotateType = rotateType;
    }

    public double getRotateAngle()
    {
        return rotateAngle;
    }

    public void setRotateAngle(double rotateAngle)
    {
        this.rotateAngle = rotateAngle;
    }

    public boolean isExportWithGrid()
    {
        return exportWithGrid;
    }

    public void setExportWithGrid(boolean exportWithGrid)
    {
        this.exportWithGrid = exportWithGrid;
    }

    public boolean isExportWithRuler()
    {
        return exportWithRuler;
    }

    public void setExportWithRuler(boolean exportWithRuler)
    {
        this.exportWithRuler = exportWithRuler;
    }

    public String getGlobalPath()
    {
        return globalPath;
    }

    public void setGlobalPath(String globalPath)
    {
        this.globalPath = globalPath;
    }
}
