/*
 * The abstract base for drawing panes, which turns menu and toolbar command strings into actions
 * on the current canvas. actionPerformed handles the commands that need no canvas, then passes the
 * rest to runCanvasCommand. Its if-chain filters in stages: view and file commands first, then
 * commands for an editable canvas only, then commands for selected shapes only. Subclasses supply
 * the current canvas, the file name and the page display. File loading and saving, save prompts,
 * printing and preview, image insertion, format dialogs and the asset and layer binding dialogs
 * live here, and edits end with canvas.finishChange.
 */
package com.obvilor.ibsdraw.gui;

import com.obvilor.gui.BindDataDialog;
import com.obvilor.gui.BindGraphDialog;
import com.obvilor.gui.ConfigDataDilog;
import com.obvilor.gui.DialogFactory;
import com.obvilor.gui.LeftContainer;
import com.obvilor.ibsdraw.action.FileAction;
import com.obvilor.ibsdraw.draw.OperationManager;
import com.obvilor.ibsdraw.gui.dialog.ArrowDialog;
import com.obvilor.ibsdraw.gui.dialog.FillFormatDialog;
import com.obvilor.ibsdraw.gui.dialog.FontFormatDialog;
import com.obvilor.ibsdraw.gui.dialog.GlobalSettingDialog;
import com.obvilor.ibsdraw.gui.dialog.LabelDialog;
import com.obvilor.ibsdraw.gui.dialog.LayerSetupDialog;
import com.obvilor.ibsdraw.gui.dialog.LibHelper;
import com.obvilor.ibsdraw.gui.dialog.LibPanel;
import com.obvilor.ibsdraw.gui.dialog.LineFormatDialog;
import com.obvilor.ibsdraw.gui.dialog.PropertyDialog;
import com.obvilor.ibsdraw.gui.dialog.RotateSetupDialog;
import com.obvilor.ibsdraw.gui.dialog.ShapeSettingDialog;
import com.obvilor.ibsdraw.gui.dialog.TextDialog;
import com.obvilor.ibsdraw.gui.dialog.UndoSetupDialog;
import com.obvilor.ibsdraw.gui.dialog.ZoomDialog;
import com.obvilor.ibsdraw.gui.resource.CADResource;
import com.obvilor.ibsgraph.geom.JFPoint;
import com.obvilor.ibsgraph.geom.Rect;
import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.ibsgraph.shape.base.JFVersion;
import com.obvilor.ibsgraph.shape.base.ObjectList;
import com.obvilor.ibsgraph.shape.decorate.Arrow;
import com.obvilor.ibsgraph.shape.decorate.FillFormat;
import com.obvilor.ibsgraph.shape.decorate.FontFormat;
import com.obvilor.ibsgraph.shape.decorate.LineFormat;
import com.obvilor.ibsgraph.shape.image.JFImage;
import com.obvilor.ibsgraph.shape.text.JFText;
import com.obvilor.ibsgraph.shape.union.JFPage;
import com.obvilor.ibsgraph.transfer.OutputPage;
import com.obvilor.util.ObvilorUtil;
import com.obvilor.utils.commonutil.CommonUtil;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.StreamPrintServiceFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * 绘图面板的基类：由它执行 ToolFactory 各菜单和工具栏的命令，作用于当前画布（getDrawCanvas）
 */
public abstract class DrawAdapter extends JPanel implements ActionListener
{
    /**
     * 定位导航面板，第一次使用时创建
     */
    private LeftContainer leftContainer;

    /**
     * OpenURLBinFile 打开图形期间为真：调用者已经问过是否保存
     */
    private boolean callerAsked = false;

    /**
     * 当前的画布，没有打开的图形时为 null
     */
    public abstract DrawCanvas getDrawCanvas();

    /**
     * 当前图形的文件名，没有时为空串
     */
    public abstract String getFileName();

    /**
     * Called after a successful open or save; newFile passes an empty name.
     */
    protected abstract void setFileName(String fileName);

    /**
     * 小程序里用的面板为真
     */
    public abstract boolean isForApplet();

    /**
     * 当前图层名变化时调用，小程序的面板把它显示在工具栏上
     */
    public void setLayerName(String layerName)
    {
    }

    /**
     * 选中的图形变化时调用
     */
    public void notifySelectionChanged(ObjectList selected)
    {
    }

    //---------------------------------------------
    // 文件
    //---------------------------------------------
    /**
     * 新建图形
     */
    public void newFile()
    {
        // The empty file name leaves the page without a file, so it counts as unsaved.
        showPage(new JFPage(), "");
    }

    /**
     * 打开本地或网络上的 .ibx 文件，读不出时提示并保留原来的图形
     */
    public boolean openFile(String fileName)
    {
        if (fileName == null || fileName.length() == 0)
            return false;
        JFPage page = new JFPage();
        try
        {
            // Loads into a fresh page, so a failure leaves the displayed page untouched.
            page.loadFromBinary(fileName, getDrawCanvas());
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(ObvilorUtil.getInstance().getParent(),
                    "文件打开失败：" + fileName,
                    CADResource.getString("sys.warn"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The save prompt comes in showPage, after loading, so cancelling it discards the page
        // just loaded.
        return showPage(page, fileName);
    }

    /**
     * 显示新建或打开的页面：当前图形修改过时先询问是否保存，然后换成新的页面
     */
    protected boolean showPage(JFPage page, String fileName)
    {
        // Returns false and changes nothing when there is no canvas or when the user cancels the
        // save prompt; callerAsked skips the prompt for OpenURLBinFile.
        if (getDrawCanvas() == null || (!callerAsked && !askSaveModified()))
            return false;
        getDrawCanvas().setDrawPage(page);
        setFileName(fileName);
        setLayerName(page.getCurrentLayer().getName());
        // Registers the new page as the one refreshed during simulation.
        ObvilorUtil.getInstance().setRefreshPage(page);
        return true;
    }

    /**
     * 保存到文件（远程文件时上传到服务器），文件名为 null（取消）时不保存
     */
    public boolean saveFile(String fileName)
    {
        if (fileName == null || fileName.length() == 0 || getDrawCanvas() == null)
            return false;
        // saveToBinary reports failure by returning false, and that result shows the error here.
        if (!getDrawCanvas().getDrawPage().saveToBinary(fileName))
        {
            JOptionPane.showMessageDialog(ObvilorUtil.getInstance().getParent(),
                    "文件保存失败：" + fileName,
                    CADResource.getString("sys.warn"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        setFileName(fileName);
        return true;
    }

    public void OpenURLFile(String url)
    {
        openFile(url);
    }

    /**
     * 打开服务器上的图形文档，并记下它以便“返回上一层”。是否保存修改过的图形由调用者先问过
     * （导航树、返回上一层、仿真模式下的点击），这里不再询问。
     */
    public void OpenURLBinFile(String url)
    {
        // Set before openFile so that the showPage call beneath it skips the prompt. The finally
        // block clears the flag even if opening throws, so later opens prompt again.
        callerAsked = true;
        try
        {
            if (openFile(url))
                ObvilorUtil.getInstance().setOpenBinFile(url);
        }
        finally
        {
            callerAsked = false;
        }
    }

    /**
     * 当前图形修改过时询问是否保存；返回假表示用户取消了操作
     */
    public boolean askSaveModified()
    {
        DrawCanvas canvas = getDrawCanvas();
        if (canvas == null || !canvas.getDrawPage().isModified())
            return true;
        int answer = JOptionPane.showConfirmDialog(ObvilorUtil.getInstance().getParent(),
                "目前的图形已经被修改，是否保存当前的修改？", CADResource.getString("sys.warn"),
                JOptionPane.YES_NO_CANCEL_OPTION);
        // Closing the dialog counts as cancel.
        if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION)
            return false;
        if (answer == JOptionPane.YES_OPTION)
        {
            String fileName = getFileName();
            // Pages opened from a URL are saved back to the server and local ones through the file
            // save; the save result is returned, so false stops the caller's action.
            if (CommonUtil.isURLFile(fileName))
                return saveRemote();
            return new FileAction(this).saveFile();
        }
        // No means discard: the caller goes on without saving.
        return true;
    }

    /**
     * 把当前图形存回服务器上它原来的位置
     */
    public boolean saveRemote()
    {
        // The remote flag is raised only while saveasURLFile runs, and the finally block resets it
        // even if that call throws.
        ObvilorUtil.getInstance().setIsRemoteFile(true);
        try
        {
            return new FileAction(this).saveasURLFile();
        }
        finally
        {
            ObvilorUtil.getInstance().setIsRemoteFile(false);
        }
    }

    //---------------------------------------------
    // 命令
    //---------------------------------------------
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        // Events without a command string are ignored.
        if (cmd == null)
            return;
        DrawCanvas canvas = getDrawCanvas();
        FileAction fileAction = new FileAction(this);

        // 不需要画布的命令
        if (cmd.equals("cmd.file.open"))
            fileAction.openFile();
        else if (cmd.equals("cmd.help.about"))
            JOptionPane.showMessageDialog(ObvilorUtil.getInstance().getParent(),
                    JFVersion.PRODUCT_NAME + "  版本 " + JFVersion.VERSION,
                    "关于", JOptionPane.INFORMATION_MESSAGE);
        else if (cmd.equals("cmd.help.website"))
            showWebsite();
        else if (cmd.equals("cmd.graph.library"))
            LibHelper.getInstance().showLibraryDialog(this);
        else if (cmd.equals("cmd.changemodel"))
            ObvilorUtil.getInstance().setChangeModel();
        else if (cmd.equals("cmd.prior"))
        {
            // Going to the previous level passes the command itself to setLoadBinFile, and only
            // after the save prompt has been answered.
            if (askSaveModified())
                ObvilorUtil.getInstance().setLoadBinFile(cmd);
        }
        else if (cmd.equals("com.change.loctree"))
            toggleLocationTree();
        else if (cmd.equals("cmd.setting.globalsetting"))
        {
            // 度量单位即标尺的英制或公制
            if (GlobalSettingDialog.newGlobalSetting(getFrame(), this, GlobalSettings.getInstance()) && canvas != null)
            {
                // Any measure other than 1 turns the metric ruler on.
                canvas.setMetric(GlobalSettings.getInstance().getMeasure() != 1);
                new ToolFactory().setIsMetricRuler(canvas.isMetric());
            }
        }
        else if (cmd.equals("cmd.graph.rotate.setup"))
            RotateSetupDialog.rotateSetup(this);
        else if (canvas != null)
        {
            // Every other command needs an open page; without a canvas it is dropped.
            runCanvasCommand(cmd, e, canvas, fileAction);
            // 工具栏按钮拿走了键盘焦点，交还给画布，Delete 键才能删除
            canvas.requestFocusInWindow();
        }
    }

    private void runCanvasCommand(String cmd, ActionEvent e, DrawCanvas canvas, FileAction fileAction)
    {
        JFPage page = canvas.getDrawPage();
        OperationManager om = canvas.getOperationManager();
        // The selection as it stood before the command ran.
        List selected = canvas.selectedShapes();
        boolean editable = canvas.isEditable();

        if (cmd.equals("cmd.file.save"))
            fileAction.saveFile();
        else if (cmd.equals("cmd.file.saveas"))
            fileAction.saveasFile();
        else if (cmd.equals("cmd.file.saveasremote"))
            saveRemote();
        else if (cmd.startsWith("cmd.exporting."))
            fileAction.exportingFile(cmd);
        else if (cmd.equals("cmd.file.pagesetup") || cmd.equals("cmd.setting.pagesetting"))
            pageSetup(canvas);
        else if (cmd.equals("cmd.file.printpreview"))
            printPreview(page);
        else if (cmd.equals("cmd.file.print"))
            print(page);
        else if (cmd.equals("cmd.zoom.actualsize"))
            canvas.setZoomScale(1.0);
        else if (cmd.equals("cmd.zoom.zoomin"))
            canvas.setZoomScale(ZoomDialog.nextBigZoomScale(canvas.getZoomScale()));
        else if (cmd.equals("cmd.zoom.zoomout"))
            canvas.setZoomScale(ZoomDialog.nextSmallZoomScale(canvas.getZoomScale()));
        else if (cmd.equals("cmd.zoom.zoomsetup"))
            canvas.setZoomScale(ZoomDialog.getNewZoomScale(getFrame(), this, canvas.getZoomScale()));
        else if (cmd.equals("cmd.graph.gridformat"))
        {
            // A grid toggle is only a display setting, so it repaints directly and records no
            // change.
            canvas.getGridFormat().setShowGrid(!canvas.getGridFormat().isShowGrid());
            canvas.repaint();
        }
        else if (cmd.equals("cmd.graph.ruler.english") || cmd.equals("cmd.graph.ruler.metric"))
        {
            canvas.setMetric(cmd.equals("cmd.graph.ruler.metric"));
            new ToolFactory().setIsMetricRuler(canvas.isMetric());
        }
        else if (cmd.equals("cmd.graph.layers"))
        {
            if (LayerSetupDialog.layerSetup(getFrame(), this, page))
            {
                // The selection is cleared and the change recorded only when the layer dialog
                // returns true.
                canvas.getSelection().clear();
                canvas.finishChange();
                setLayerName(page.getCurrentLayer().getName());
            }
        }
        else if (cmd.equals("cmd.grap.viewbindgraph") || cmd.equals("com.grap.viewbind"))
            viewBinding(cmd, canvas);
        else if (cmd.equals("com.data.edit.meapoint") && canvas.getSelection().size() == 0)
            JOptionPane.showMessageDialog(ObvilorUtil.getInstance().getParent(),
                    CADResource.getString("invalid.shapeObject"), CADResource.getString("sys.warn"),
                    JOptionPane.ERROR_MESSAGE);
        else if (!editable)
            return;
        // 以下命令只在编辑模式下执行
        else if (cmd.equals("cmd.edit.undo"))
        {
            // This point is reached only for an editable canvas. The selection is cleared first
            // because the restored page content replaces the shapes it refers to, then the canvas
            // and the layer label are refreshed.
            canvas.getSelection().clear();
            // undo returns false when there is nothing to undo; the refresh below still runs.
            om.undo();
            canvas.selectionChanged();
            canvas.refresh();
            setLayerName(page.getCurrentLayer().getName());
        }
        else if (cmd.equals("cmd.edit.redo"))
        {
            canvas.getSelection().clear();
            om.redo();
            canvas.selectionChanged();
            canvas.refresh();
            setLayerName(page.getCurrentLayer().getName());
        }
        else if (cmd.equals("cmd.edit.undosetup"))
            om.setUndoDepth(UndoSetupDialog.getNewUndoDepth(getFrame(), this, om.getUndoDepth()));
        else if (cmd.equals("cmd.edit.selectall"))
            canvas.selectAll();
        else if (cmd.equals("cmd.edit.copy"))
            canvas.copySelection();
        else if (cmd.equals("cmd.edit.cut"))
            canvas.cutSelection();
        else if (cmd.equals("cmd.edit.paste"))
            canvas.paste();
        else if (cmd.equals("cmd.edit.delete"))
            canvas.deleteSelection();
        else if (cmd.equals("cmd.edit.addtolib") || cmd.equals("cmd.edit.addtotemplate"))
            addToLibrary(cmd.equals("cmd.edit.addtolib"), selected);
        else if (cmd.equals("cmd.graph.drawLineTrigger"))
            showTrigger(e, ToolFactory.createLineMenu(this));
        else if (cmd.equals("cmd.graph.drawRectTrigger"))
            showTrigger(e, ToolFactory.createRectangleMenu(this));
        else if (cmd.equals("cmd.graph.drawEllipseTrigger"))
            showTrigger(e, ToolFactory.createEllipseMenu(this));
        else if (cmd.equals("cmd.graph.drawPolygonTrigger"))
            showTrigger(e, ToolFactory.createPolygonMenu(this));
        else if (cmd.equals("cmd.graph.drawImage"))
            insertImage(canvas);
        else if (cmd.startsWith("cmd.graph.draw") || cmd.equals(DrawCanvas.TOOL_PICK)
                || cmd.equals(DrawCanvas.TOOL_ADDPORT) || cmd.equals(DrawCanvas.TOOL_REMOVEPORT))
            canvas.setTool(cmd);
        else if (cmd.equals("cmd.graph.rotate"))
        {
            // With any-angle rotation the canvas switches to the rotate tool; otherwise the
            // selection is transformed at once by the configured angle.
            GlobalSettings settings = GlobalSettings.getInstance();
            if (settings.getRotateType() == RotateSetupDialog.ROTATE_ANYANGLE)
                canvas.setTool(DrawCanvas.TOOL_ROTATE);
            else
                canvas.transformSelection(settings.getRotateAngle(), 0, null, true);
        }
        else if (cmd.equals("cmd.graph.mirror"))
            canvas.transformSelection(0, 1, null, true);
        else if (cmd.equals("cmd.graph.flip"))
            canvas.transformSelection(0, 2, null, true);
        else if (cmd.equals("cmd.graph.sendtoback"))
            canvas.sendSelection(true);
        else if (cmd.equals("cmd.graph.bringtofront"))
            canvas.sendSelection(false);
        else if (cmd.equals("cmd.graph.groupshape"))
            canvas.groupSelection();
        else if (cmd.equals("cmd.graph.ungroupshape"))
            canvas.ungroupSelection();
        else if (cmd.equals("cmd.view.alignment"))
            showAlignmentWindow();
        else if (cmd.startsWith("cmd.view.alignment."))
            canvas.alignSelection(cmd.substring("cmd.view.alignment.".length()));
        else if (cmd.equals("cmd.graph.bindports"))
        {
            // bindPorts is called with 3.0, and a change is recorded only when it returns a
            // positive count.
            if (page.bindPorts(selected, 3.0) > 0)
                canvas.finishChange();
        }
        else if (cmd.equals("cmd.graph.unbindports"))
        {
            // Checked here because this branch comes before the general empty-selection check
            // below.
            if (!selected.isEmpty())
            {
                page.unbindPorts(selected);
                canvas.finishChange();
            }
        }
        else if (cmd.startsWith("cmd.textalignment."))
            alignText(cmd, canvas, selected);
        else if (cmd.equals("com.grap.addbind") || cmd.equals("cmd.grap.bindgraph"))
            addBinding(cmd, canvas);
        else if (cmd.equals("com.data.create.meapoint") || cmd.equals("com.data.edit.meapoint"))
        {
            // Create and edit open the same dialog. finishChange is called right after setVisible
            // returns, without checking the dialog's result.
            DialogFactory factory = new DialogFactory(this);
            factory.initMeaPointDialog(cmd.equals("com.data.create.meapoint"));
            factory.getMeaPointDialog().setVisible(true);
            canvas.finishChange();
        }
        else if (selected.isEmpty())
            return;
        // 以下命令作用于选中的图形
        else if (cmd.equals("cmd.graph.lineformat") || cmd.equals("cmd.graph.fillformat")
                || cmd.equals("cmd.graph.fontformat") || cmd.equals("cmd.graph.arrowhead"))
            changeFormat(cmd, canvas, selected);
        else if (cmd.equals("cmd.setting.shapetext"))
        {
            // Only the first selected shape is edited: a text shape's own text, or else its label.
            AbstractShape shape = (AbstractShape) selected.get(0);
            if (shape instanceof JFText)
                ((JFText) shape).setText(TextDialog.getNewText(this, ((JFText) shape).getText()));
            else
                shape.getLabel().setText(LabelDialog.getNewLabel(this, shape.getLabel().getText()));
            canvas.finishChange();
        }
        else if (cmd.equals("cmd.tooltip"))
        {
            AbstractShape shape = (AbstractShape) selected.get(0);
            // A null result means the input was cancelled and the tooltip is left unchanged; an
            // empty string clears it.
            String tip = JOptionPane.showInputDialog(this, CADResource.getString("cmd.set.tooltip"),
                    shape.getToolTip());
            if (tip != null)
            {
                shape.setToolTip(tip);
                canvas.finishChange();
            }
        }
        else if (cmd.equals("cmd.setting.shapeproperties"))
        {
            if (PropertyDialog.getNewProperties(getFrame(), this, (AbstractShape) selected.get(0)))
                canvas.finishChange();
        }
        else if (cmd.equals("cmd.setting.changeimage"))
            changeImage(canvas, selected);
        else if (cmd.equals("cmd.setting.shapesetting"))
        {
            if (ShapeSettingDialog.newShapeSetting(getFrame(), this, selected))
                canvas.finishChange();
        }
    }

    /**
     * The owner frame for dialogs; JOptionPane falls back to a shared frame when the pane has
     * none.
     */
    protected Frame getFrame()
    {
        return JOptionPane.getFrameForComponent(this);
    }

    private void showTrigger(ActionEvent e, javax.swing.JPopupMenu menu)
    {
        // The popup appears under the button that fired it, or under the pane when the source is
        // not a component.
        Component source = e.getSource() instanceof Component ? (Component) e.getSource() : this;
        menu.show(source, 0, source.getHeight());
    }

    /**
     * 选择一幅图片放到可视区域中心；不是图片的文件不接受
     */
    private void insertImage(DrawCanvas canvas)
    {
        BufferedImage image = chooseImage();
        if (image == null)
            return;
        try
        {
            JFPoint c = canvas.getViewCenter();
            // Centers the image in the view; e.g. a view center of (500, 300) and a 200 by 100
            // image put its top left at (400, 250).
            canvas.addShape(new JFImage(c.getX() - image.getWidth() / 2.0, c.getY() - image.getHeight() / 2.0, image));
        }
        catch (Exception ex)
        {
            // Any failure while adding the image is reported as not an image.
            notAnImage();
        }
    }

    private void changeImage(DrawCanvas canvas, List selected)
    {
        Iterator it = selected.iterator();
        while (it.hasNext())
        {
            Object shape = it.next();
            // Only the first image shape in the selection is changed, and a cancelled chooser ends
            // the search without a change.
            if (shape instanceof JFImage)
            {
                BufferedImage image = chooseImage();
                if (image == null)
                    return;
                try
                {
                    ((JFImage) shape).setImage(image);
                    canvas.finishChange();
                }
                catch (Exception ex)
                {
                    notAnImage();
                }
                return;
            }
        }
    }

    private BufferedImage chooseImage()
    {
        JFileChooser chooser = new JFileChooser(GlobalSettings.getInstance().getGlobalPath());
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return null;
        BufferedImage image = null;
        try
        {
            // ImageIO.read returns null for unsupported formats and read errors are swallowed, so
            // both end in the same message.
            image = ImageIO.read(chooser.getSelectedFile());
        }
        catch (Exception ex)
        {
        }
        if (image == null)
            notAnImage();
        // Also null for a cancelled chooser, in which case no message is shown.
        return image;
    }

    private void notAnImage()
    {
        JOptionPane.showMessageDialog(ObvilorUtil.getInstance().getParent(),
                "所选文件不是图片", CADResource.getString("sys.warn"),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * 用格式对话框修改选中图形的线型、填充、字体或箭头（禁止修改属性的图形不变）
     */
    private void changeFormat(String cmd, DrawCanvas canvas, List selected)
    {
        // The first selected shape that has the format being edited seeds the dialog; if no shape
        // has it, nothing happens.
        AbstractShape first = null;
        Iterator it = selected.iterator();
        while (it.hasNext() && first == null)
        {
            AbstractShape shape = (AbstractShape) it.next();
            // The nested conditional picks the getter for the command, and arrowhead is the
            // remaining case.
            if (cmd.equals("cmd.graph.lineformat") ? shape.getLineFormat() != null
                    : cmd.equals("cmd.graph.fillformat") ? shape.getFillFormat() != null
                    : cmd.equals("cmd.graph.fontformat") ? shape.getFontFormat() != null
                    : shape.getArrow() != null)
                first = shape;
        }
        if (first == null)
            return;
        Object format;
        if (cmd.equals("cmd.graph.lineformat"))
            format = LineFormatDialog.showDialog(this, this, first.getLineFormat());
        else if (cmd.equals("cmd.graph.fillformat"))
            format = FillFormatDialog.getNewFillFormat(getFrame(), this, first.getFillFormat());
        else if (cmd.equals("cmd.graph.fontformat"))
            format = FontFormatDialog.getNewFontFormat(getFrame(), this, first.getFontFormat());
        else
            format = ArrowDialog.showDialog(this, this, first.getArrow());
        // Null means the dialog was cancelled.
        if (format == null)
            return;
        it = selected.iterator();
        while (it.hasNext())
        {
            AbstractShape shape = (AbstractShape) it.next();
            // Shapes that forbid property changes are skipped but stay selected.
            if (shape.isDisableModifyingProperties())
                continue;
            // The type of the returned object, not the command, picks the setter; any other type
            // is cast to Arrow.
            if (format instanceof LineFormat)
                shape.setLineFormat((LineFormat) format);
            else if (format instanceof FillFormat)
                shape.setFillFormat((FillFormat) format);
            else if (format instanceof FontFormat)
                shape.setFontFormat((FontFormat) format);
            else
                shape.setArrow((Arrow) format);
        }
        canvas.finishChange();
        canvas.selectionChanged();
    }

    private void alignText(String cmd, DrawCanvas canvas, List selected)
    {
        // The command suffix picks the alignment: a left suffix gives left, a right suffix gives
        // right, and anything else gives middle.
        int alignment = cmd.endsWith("left") ? JFText.ALIGN_LEFT
                : cmd.endsWith("right") ? JFText.ALIGN_RIGHT : JFText.ALIGN_MIDDLE;
        Iterator it = selected.iterator();
        while (it.hasNext())
        {
            Object shape = it.next();
            if (shape instanceof JFText)
                ((JFText) shape).setAlignment(alignment);
        }
        // The change is recorded even when no text shape was selected.
        canvas.finishChange();
    }

    /**
     * 把选中的图形加入当前图元库或模板库
     */
    private void addToLibrary(boolean library, List selected)
    {
        if (selected.isEmpty())
            return;
        LibHelper helper = LibHelper.getInstance();
        // In dialog mode the library dialog is shown before the panel is fetched; a null panel
        // means the shapes are not added.
        if (helper.getLibraryType() == LibHelper.LIBRARY_VISIBLETYPE_DIALOG)
            helper.showLibraryDialog(this);
        LibPanel panel = library ? helper.getLibraryPanel() : helper.getTemplatePanel();
        if (panel != null)
            panel.addToLibrary(selected);
    }

    /**
     * 对齐按钮放在一个小窗口中
     */
    private void showAlignmentWindow()
    {
        // Non-modal, so the alignment buttons stay usable while editing; each call creates a new
        // window.
        JDialog dialog = new JDialog(getFrame(), CADResource.getString("menuitem.view.alignment.label"), false);
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        new ToolFactory().addAlignmentButtons(toolBar, this);
        dialog.getContentPane().add(toolBar);
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    //---------------------------------------------
    // 页面设置、打印预览、打印
    //---------------------------------------------
    private void pageSetup(DrawCanvas canvas)
    {
        JFPage page = canvas.getDrawPage();
        PageFormat old = page.getPageFormat().getPageFormat();
        // A cancelled page dialog returns the same object it was given, so the identity check
        // detects a real change.
        PageFormat pf = createPrinterJob(null).pageDialog(old);
        if (pf != old)
        {
            page.getPageFormat().setPageFormat(pf);
            canvas.finishChange();
        }
    }

    /**
     * 按打印的分页输出页面（缩放 1.0）
     */
    public static OutputPage createOutputPage(JFPage page)
    {
        OutputPage output = new OutputPage();
        output.setPage(page, 1.0);
        return output;
    }

    /**
     * 打印用的 Printable：每一页打印一块平铺区域
     */
    public static Printable createPrintable(JFPage page)
    {
        final OutputPage output = createOutputPage(page);
        return new Printable()
        {
            public int print(Graphics g, PageFormat pf, int pageIndex)
            {
                // Page indices past the tile count end the job; e.g. a drawing split into 4 tiles
                // prints indices 0 to 3.
                if (pageIndex >= output.getTiledPageCount())
                    return NO_SUCH_PAGE;
                Rect area = output.getTiledPageArea(pageIndex);
                Graphics2D g2 = (Graphics2D) g;
                // Moves the origin to the printable area and clips to it, then shifts so that the
                // tile's top left lands at that origin.
                g2.translate(pf.getImageableX(), pf.getImageableY());
                g2.clipRect(0, 0, (int) pf.getImageableWidth(), (int) pf.getImageableHeight());
                g2.translate(-area.getX(), -area.getY());
                output.draw(g2);
                return PAGE_EXISTS;
            }
        };
    }

    /**
     * 打印作业；本机没有打印机时以 PostScript 输出到 out 代替打印机（out 为 null 时只用于页面设置）
     */
    public static PrinterJob createPrinterJob(OutputStream out)
    {
        PrinterJob job = PrinterJob.getPrinterJob();
        StreamPrintServiceFactory[] ps = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript");
        try
        {
            // A stream service stands in only when the job has no printer. With a null out, the
            // output goes to an in-memory buffer that nothing reads, which is enough for page
            // setup.
            if (job.getPrintService() == null && ps.length > 0)
                job.setPrintService(ps[0].getPrintService(out != null ? out : new ByteArrayOutputStream()));
        }
        catch (PrinterException ex)
        {
        }
        return job;
    }

    private void print(JFPage page)
    {
        String psFile = null;
        if (PrinterJob.getPrinterJob().getPrintService() == null)
        {
            // 没有打印机：打印到 PostScript 文件
            psFile = FileAction.getOutputFileName(this, "ps", "PostScript");
            // Cancelling the file choice cancels printing.
            if (psFile == null)
                return;
        }
        // try-with-resources closes the file after printing, and a null resource is allowed and
        // skipped.
        try (OutputStream out = psFile == null ? null : new FileOutputStream(psFile))
        {
            PrinterJob job = createPrinterJob(out);
            job.setPrintable(createPrintable(page), page.getPageFormat().getPageFormat());
            // Prints only if the print dialog is confirmed.
            if (job.printDialog())
                job.print();
        }
        catch (Exception ex)
        {
            // Any error, including failure to create the file, is shown as a message.
            JOptionPane.showMessageDialog(ObvilorUtil.getInstance().getParent(), ex.getMessage(),
                    CADResource.getString("sys.warn"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * 打印预览：逐页显示 OutputPage 分出的平铺区域
     */
    private void printPreview(JFPage page)
    {
        final OutputPage output = createOutputPage(page);
        final BufferedImage image = output.getImage();
        final int count = output.getTiledPageCount();
        // A one-element array so the anonymous listener and painter can share and change the
        // current page index.
        final int[] index = {0};
        final JDialog dialog = new JDialog(getFrame(), CADResource.getString("menuitem.printpreview.label"), true);
        final JLabel pageLabel = new JLabel();
        final JComponent view = new JComponent()
        {
            protected void paintComponent(Graphics g)
            {
                // Paints only the current tile: the whole page image is shifted so the tile's top
                // left sits at the origin, over a white background with a gray border.
                Rect area = output.getTiledPageArea(index[0]);
                g.clipRect(0, 0, (int) area.getWidth(), (int) area.getHeight());
                g.setColor(Color.white);
                g.fillRect(0, 0, (int) area.getWidth(), (int) area.getHeight());
                g.drawImage(image, (int) -area.getX(), (int) -area.getY(), null);
                g.setColor(Color.gray);
                g.drawRect(0, 0, (int) area.getWidth() - 1, (int) area.getHeight() - 1);
            }
        };
        Rect first = output.getTiledPageArea(0);
        view.setPreferredSize(new java.awt.Dimension((int) first.getWidth(), (int) first.getHeight()));
        ActionListener buttons = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Keeps the index between 0 and count - 1; e.g. with 3 pages, next on the third
                // page does nothing.
                if ("next".equals(e.getActionCommand()) && index[0] < count - 1)
                    index[0]++;
                else if ("previous".equals(e.getActionCommand()) && index[0] > 0)
                    index[0]--;
                else if ("close".equals(e.getActionCommand()))
                    dialog.setVisible(false);
                // The label and the view update after every button, including close.
                pageLabel.setText((index[0] + 1) + " / " + count);
                view.repaint();
            }
        };
        JPanel buttonPanel = new JPanel();
        String[][] names = {{"previous", "上一页"}, {"next", "下一页"}, {"close", "关闭"}};
        for (int i = 0; i < names.length; i++)
        {
            JButton button = new JButton(names[i][1]);
            button.setActionCommand(names[i][0]);
            button.addActionListener(buttons);
            buttonPanel.add(button);
        }
        pageLabel.setText("1 / " + count);
        buttonPanel.add(pageLabel);
        dialog.getContentPane().add(buttonPanel, BorderLayout.NORTH);
        dialog.getContentPane().add(new javax.swing.JScrollPane(view), BorderLayout.CENTER);
        // The width is the first tile's width plus 40, capped at 900, or 600 when the tile has no
        // width; the height is fixed at 800.
        dialog.setSize(Math.min(first.getWidth() > 0 ? (int) first.getWidth() + 40 : 600, 900), 800);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * 在小程序中由浏览器打开公司网站，桌面程序用系统浏览器
     */
    private void showWebsite()
    {
        String url = ObvilorUtil.getInstance().getHttpURL();
        if (url == null || url.length() == 0)
            return;
        try
        {
            // Inside an applet the applet context opens a new browser window; otherwise the system
            // browser is used, and any failure shows the URL.
            Applet applet = (Applet) javax.swing.SwingUtilities.getAncestorOfClass(Applet.class, this);
            if (applet != null)
                applet.getAppletContext().showDocument(new URL(url), "_blank");
            else
                Desktop.getDesktop().browse(new URI(url));
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(ObvilorUtil.getInstance().getParent(), url,
                    CADResource.getString("sys.warn"), JOptionPane.ERROR_MESSAGE);
        }
    }

    //---------------------------------------------
    // IBS：绑定、导航、仿真模式下的点击
    //---------------------------------------------
    /**
     * 显示或隐藏左侧的位置结构导航
     */
    protected void toggleLocationTree()
    {
        // Created hidden on first use, so the toggle below then shows it.
        if (leftContainer == null)
        {
            leftContainer = new LeftContainer(this);
            leftContainer.setVisible(false);
            add(leftContainer, BorderLayout.WEST);
        }
        leftContainer.setVisible(!leftContainer.isVisible());
        revalidate();
        repaint();
    }

    private void addBinding(String cmd, DrawCanvas canvas)
    {
        // Binding needs a selection; without one an error is shown and nothing is recorded.
        if (canvas.getSelection().size() == 0)
        {
            JOptionPane.showMessageDialog(ObvilorUtil.getInstance().getParent(),
                    CADResource.getString("invalid.shapeObject"), CADResource.getString("sys.warn"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The dialog inputs are passed by key: the live Selection, the command and a title.
        Hashtable data = new Hashtable();
        data.put("select", canvas.getSelection());
        data.put("action", cmd);
        if (cmd.equals("com.grap.addbind"))
        {
            data.put("title", "绑定资产");
            BindDataDialog.getInstance(data);
        }
        else
        {
            data.put("title", "绑定图层");
            BindGraphDialog.getInstance(data);
        }
        // finishChange runs after getInstance returns, without checking the dialog's result.
        canvas.finishChange();
    }

    /**
     * 查看选中图形的资产绑定或图层绑定，没有绑定时提示
     */
    private void viewBinding(String cmd, DrawCanvas canvas)
    {
        boolean asset = cmd.equals("com.grap.viewbind");
        HashMap bindData = null;
        if (canvas.getSelection().size() > 0)
        {
            // Only the first selected shape's binding is checked.
            AbstractShape shape = (AbstractShape) canvas.getSelection().getList().get(0);
            bindData = ObvilorUtil.getBindData(shape.getBindInfo());
        }
        String table = bindData == null ? null : (String) bindData.get("bindtable");
        // The asset view needs bindtable locations or equipment, and the layer view needs locgraph
        // or equipdraw; e.g. a shape bound to locgraph, viewed as an asset, reports no binding.
        boolean bound = asset ? "locations".equals(table) || "equipment".equals(table)
                : "locgraph".equals(table) || "equipdraw".equals(table);
        if (!bound)
        {
            JOptionPane.showMessageDialog(ObvilorUtil.getInstance().getParent(), "没有绑定信息",
                    CADResource.getString("sys.warn"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Hashtable data = new Hashtable();
        data.put("select", canvas.getSelection());
        data.put("action", cmd);
        data.put("bindData", bindData);
        data.put("title", asset ? "查看资产绑定" : "查看图层绑定");
        if (asset)
            BindDataDialog.getInstance(data);
        else
            BindGraphDialog.getInstance(data);
    }

    /**
     * 仿真模式下点击图形：绑定了位置或设备的显示其数据，绑定了图形的打开该图形
     */
    public void simulationClick(AbstractShape shape)
    {
        HashMap bindData = ObvilorUtil.getBindData(shape.getBindInfo());
        String table = (String) bindData.get("bindtable");
        String key = (String) bindData.get("keyvalue");
        // A shape without bindtable or keyvalue ignores the click.
        if (table == null || key == null)
            return;
        // Location and equipment bindings show their data instead of navigating.
        if (table.equals("locations") || table.equals("equipment"))
        {
            Hashtable data = new Hashtable();
            data.put("bindInfo", shape.getBindInfo());
            new ConfigDataDilog().showDataDialog(data);
            return;
        }
        String path;
        // Graph bindings map to a document path; e.g. locgraph with key 12 gives
        // /eqdraw/location/12.ibx. docversion uses the key itself as the path, and any other table
        // ignores the click.
        if (table.equals("locgraph"))
            path = "/eqdraw/location/" + key + ".ibx";
        else if (table.equals("equipdraw"))
            path = "/eqdraw/project/" + key + ".ibx";
        else if (table.equals("docversion"))
            path = key;
        else
            return;
        // The save prompt is asked here because OpenURLBinFile skips it.
        if (askSaveModified())
            OpenURLBinFile(ObvilorUtil.getInstance().getDocPath(path));
    }
}
