/*
 * Builds the Swing menus, popup menus and toolbars of a drawing editor from CADResource strings
 * and wires each item to a caller-supplied ActionListener through action command strings. Most
 * items are also handed to ObvilorUtil. A quick-format toolbar keeps its combo boxes and colour
 * buttons in static fields. fireItemStateChanged and fireAction push a control change into every
 * shape of the current canvas selection and notify a GraphEventDispatcher. notifyObjectSelected
 * pulls the first selected shape's formats back into those controls, raising updatingFromModel so
 * the echoed events are ignored.
 */
package com.obvilor.ibsdraw.gui;

import com.obvilor.ibsdraw.draw.GraphEventDispatcher;
import com.obvilor.ibsdraw.draw.Selection;
import com.obvilor.ibsdraw.gui.dialog.ArrowDialog;
import com.obvilor.ibsdraw.gui.dialog.FillFormatDialog;
import com.obvilor.ibsdraw.gui.dialog.FontFormatDialog;
import com.obvilor.ibsdraw.gui.dialog.LineFormatDialog;
import com.obvilor.ibsdraw.gui.resource.CADResource;
import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.ibsgraph.shape.base.ObjectList;
import com.obvilor.ibsgraph.shape.decorate.Arrow;
import com.obvilor.ibsgraph.shape.decorate.FillFormat;
import com.obvilor.ibsgraph.shape.decorate.FontFormat;
import com.obvilor.ibsgraph.shape.decorate.LineFormat;
import com.obvilor.ibsgraph.shape.union.JFLayer;
import com.obvilor.util.ObvilorUtil;
import com.obvilor.utils.commonutil.CommonUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Static and instance members are mixed. The control fields below are static, so all ToolFactory
 * instances share one set of toolbar widgets and the most recently built set wins. eventDispatcher
 * belongs to each instance.
 */
public class ToolFactory
{
    //定制行为
    private static final String LINE_COLOR_MODIFIER = "CMD_LineColor_Modifier";
    /**
     * Action commands of the quick toolbar's colour buttons. fireAction recognises a colour click
     * only by comparing the event's command to these strings, so a button and its branch in
     * fireAction must use the same constant.
     */
    private static final String FONT_COLOR_MODIFIER = "CMD_FontColor_Modifier";
    private static final String FILL_COLOR_MODIFIER = "CMD_FillColor_Modifier";
    private static final String FILL_COLOR2_MODIFIER =
            "CMD_FillColor2_Modifier";
    private static final String FILL_LINE_COLOR_MODIFIER =
            "CMD_FillLineColor_Modifier";

    /**
     * Radio items of the most recently built view menu. createViewMenu overwrites them on every
     * call, so setIsMetricRuler reaches only the newest menu and does nothing before one exists.
     */
    private static JRadioButtonMenuItem englishRulerItem;
    private static JRadioButtonMenuItem metricRulerItem;

    /**
     * Read-only field that shows the layer name. It is null until addLayerButtons runs, and
     * setLayerName and getLayerName use it without a check.
     */
    private static JTextField layerNameField;

    /**
     * Line controls of the quick toolbar. The combo boxes hold Integer codes 0..n-1, so a selected
     * index is the same number as the style or width code stored in LineFormat.
     */
    private static JComboBox lineStyleBox;
    private static JComboBox lineWidthBox;
    private static JButton lineColorButton;

    /**
     * Font controls. fontNameBox and fontSizeBox hold strings and are read by item. fontStyleBox
     * is read by index, and that index is passed straight to setFontStyle as the style code.
     */
    private static JComboBox fontNameBox;
    private static JComboBox fontStyleBox;
    private static JComboBox fontSizeBox;
    private static JButton fontColorButton;

    /**
     * Start and end arrow boxes, both built from the same icon and code arrays. The selected index
     * is the arrow code given to Arrow.
     */
    private static JComboBox startArrowBox;
    private static JComboBox endArrowBox;

    /**
     * Fill controls. The two style boxes are read by index like the line boxes. Each colour
     * button's background serves both as the colour shown to the user and as the starting colour
     * of the chooser in fireAction.
     */
    private static JComboBox fillStyleBox;
    private static JButton fillColorButton;
    private static JButton fillColor2Button;
    private static JComboBox fillLineStyleBox;
    private static JButton fillLineColorButton;

    /**
     * Created lazily from the first DrawAdapter that reaches fireItemStateChanged or fireAction
     * with a non-empty selection. It is then reused for every later change on this instance, even
     * when a different adapter is passed.
     */
    private GraphEventDispatcher eventDispatcher;

    /**
     * True while notifyObjectSelected writes model values into the controls. Both fire methods
     * return immediately while it is set, so the item events raised by those programmatic
     * selections are not written back into the shapes. Being static, it is shared by all
     * instances.
     */
    private static boolean updatingFromModel = false;

    /**
     * Assigned only by createWindowMenu. appendTitlesToWindowMenu dereferences it, so a window
     * menu must have been created first.
     */
    private static JMenu windowMenu;

    /**
     * Selects the radio item that matches the ruler unit: true selects metric and clears english.
     * setSelected raises no ActionEvent, so the ruler command does not run again. Nothing happens
     * until createViewMenu has built the items.
     */
    public void setIsMetricRuler(boolean isMetric)
    {
        if ((this.englishRulerItem != null) &&
                (this.metricRulerItem != null))
        {
            metricRulerItem.setSelected(isMetric);
            englishRulerItem.setSelected(!isMetric);
        }
    }

    /**
     * Requires addLayerButtons to have run first. The field is not editable, so within this class
     * its text changes only here.
     */
    public void setLayerName(String layerName)
    {
        this.layerNameField.setText(layerName);
    }

    /**
     * Returns the field's current text, which starts as JFLayer.LAYER_NAME_DEFAULT.
     */
    public String getLayerName()
    {
        return this.layerNameField.getText();
    }

    /**
     * Rebuilds the window menu: the fixed cascade, tile, maximize and minimize items come first,
     * then a separator and one item per title. With titles ["A","B"] the menu ends with items
     * labelled A and B, both carrying "cmd.window.toggle", so the listener can tell them apart
     * only by the source item's text. The list must hold strings; any other element type fails
     * with ClassCastException at the cast in the loop.
     */
    public void appendTitlesToWindowMenu(List titles,
                                         ActionListener actionListener)
    {
        // removeAll comes first; without it, each call would append another copy of the fixed
        // items and titles.
        windowMenu.removeAll();
        addWindowMenus(windowMenu,actionListener);

        // For a null or empty list the fixed items stay, but no separator is added, so the menu
        // does not end with a bare separator.
        if(titles==null || titles.size() ==0) return;
        windowMenu.add(new JSeparator());
        Iterator<String> it = titles.iterator();
        while(it!=null && it.hasNext())
        {
            String title = it.next();
            // (char)0 for both the mnemonic and the accelerator means neither is set, and the
            // empty icon path gives a text-only item. "cmd.window.toggle" is not on
            // createMenuItem's exclusion list, so each title item is also passed to ObvilorUtil's
            // AddCompo.
            windowMenu.add(createMenuItem(title,"",(char)0,(char)0,"","cmd.window.toggle",actionListener));
        }
    }

    /**
     * Builds the menu bar in a fixed left-to-right order: file, edit, view, shape, draw, asset,
     * settings, help. The window menu is not part of it and must be made separately with
     * createWindowMenu. The file, edit and view menus here are the non-applet variants.
     */
    public static JMenuBar createMenuBar(ActionListener actionListener)
    {
        JMenuBar bar = new JMenuBar();
        bar.add(createDocMenu(actionListener));
        bar.add(createEditMenu(actionListener, false));
        bar.add(createViewMenu(actionListener));
        bar.add(createShapeMenu(actionListener));
        bar.add(createDrawMenu(actionListener));
        bar.add(createAssetMenu(actionListener));
        bar.add(createSetMenu(actionListener));
        bar.add(createHelpMenu(actionListener));

        return bar;
    }

    /**
     * Non-applet variant, which keeps the quit item.
     */
    public static JMenu createDocMenu(ActionListener actionListener)
    {
        return createDocMenu(actionListener, false);
    }

    /**
     * Each label, mnemonic, accelerator and key mask comes from a CADResource key under the item's
     * prefix. Only the "alt" and "ctrl" masks make createMenuItem bind an accelerator.
     */
    public static JMenu createDocMenu(ActionListener actionListener,
                                      boolean isForApplet)
    {
        JMenu menu = createMenu(CADResource.getString("menu.file.label"),
                CADResource.getChar("menu.file.mnemonic"),
                CADResource.getChar("menu.file.accelerator"),
                CADResource.getString("menu.file.keymask"));

        // Keys for this item are written in code: 'S' with "ctrl" binds Ctrl+S. The item issues
        // the same remote-save command as the toolbar's save button.
        menu.add(createMenuItem(
                CADResource.getString("menuitem.saveasxmlfile.url.label"), 'S','S', "ctrl",
                "cmd.file.saveasremote", actionListener));
        menu.add(new JSeparator());
        // Local save reads its mnemonic and accelerator from the saveasfile keys and its label
        // from a savefile.local key. It issues "cmd.file.saveas", which is distinct from the
        // remote save above.
        menu.add(createMenuItem(
                CADResource.getString("menuitem.savefile.local.label"),
                CADResource.getChar("menuitem.saveasfile.mnemonic"),
                CADResource.getChar("menuitem.saveasfile.accelerator"),
                CADResource.getString("menuitem.saveasfile.keymask"),
                "cmd.file.saveas", actionListener));
        menu.add(createMenuItem(
                CADResource.getString("menuitem.openfile.local.label"),
                CADResource.getChar("menuitem.openfile.mnemonic"),
                CADResource.getChar("menuitem.openfile.accelerator"),
                CADResource.getString("menuitem.openfile.keymask"),
                "cmd.file.open", actionListener));

        // This export submenu uses whole-document commands (forSelection false). The draw menu and
        // graph popup build the selection variant instead.
        JMenu submenu = createMenu(CADResource.getString("menu.exporting.label"),
                CADResource.getChar("menu.exporting.mnemonic"),
                CADResource.getChar("menu.exporting.accelerator"),
                CADResource.getString("menu.exporting.keymask"));



        addExportMenus(submenu, actionListener, false);
        menu.add(submenu);

        menu.add(new JSeparator());

        // The page setup, print preview and print commands are on createMenuItem's exclusion list,
        // so these items are not passed to ObvilorUtil.
        menu.add(createMenuItem(CADResource.getString("menuitem.pagesetup.label"),
                CADResource.getChar("menuitem.pagesetup.mnemonic"),
                CADResource.getChar("menuitem.pagesetup.accelerator"),
                CADResource.getString("menuitem.pagesetup.keymask"),
                "cmd.file.pagesetup", actionListener));
        menu.add(createMenuItem(CADResource.getString("menuitem.printpreview.label"),
                CADResource.getChar("menuitem.printpreview.mnemonic"),
                CADResource.getChar("menuitem.printpreview.accelerator"),
                CADResource.getString("menuitem.printpreview.keymask"),
                "cmd.file.printpreview", actionListener));
        menu.add(createMenuItem(CADResource.getString("menuitem.print.label"),
                CADResource.getChar("menuitem.print.mnemonic"),
                CADResource.getChar("menuitem.print.accelerator"),
                CADResource.getString("menuitem.print.keymask"),
                "cmd.file.print", actionListener));
        // Applet hosts get no quit item. The separator is added only together with it, so the menu
        // never ends with a separator.
        if (!isForApplet)
        {
            menu.add(new JSeparator());
            menu.add(createMenuItem(CADResource.getString("menuitem.quit.label"),
                    CADResource.getChar("menuitem.quit.mnemonic"),
                    CADResource.getChar("menuitem.quit.accelerator"),
                    CADResource.getString("menuitem.quit.keymask"),
                    "cmd.quit", actionListener));
        }
        return menu;
    }

    /**
     * Builds, in order: undo and redo, an undo-setup item, a separator, the clipboard group, and
     * the library items only when not an applet. The undo-setup item goes through the
     * seven-argument createMenuItem with an empty icon path, so it has no icon.
     */
    public static JMenu createEditMenu(ActionListener actionListener, boolean isForApplet)
    {
        JMenu menu = createMenu(CADResource.getString("menu.edit.label"),
                CADResource.getChar("menu.edit.mnemonic"),
                CADResource.getChar("menu.edit.accelerator"),
                CADResource.getString("menu.edit.keymask"));
        addUndoMenus(menu, actionListener);
        menu.add(createMenuItem(CADResource.getString("menuitem.edit.undosetup.label")
                , "", CADResource.getChar("menuitem.edit.undosetup.mnemonic"),
                CADResource.getChar("menuitem.edit.undosetup.accelerator"),
                CADResource.getString("menuitem.edit.undosetup.keymask"),
                "cmd.edit.undosetup", actionListener));
        menu.add(new JSeparator());
        addCopyMenus(menu, actionListener);
        // The library items and their separator are left out when isForApplet is true.
        if (!isForApplet)
        {
            menu.add(new JSeparator());
            addLibraryMenus(menu, actionListener);
        }
        return menu;
    }

    /**
     * Non-applet variant with both flags false.
     */
    public static JMenu createViewMenu(ActionListener actionListener)
    {
        return createViewMenu(actionListener, false,false);
    }

    /**
     * isForApplet removes the trailing library item. The ruler items built here replace the static
     * englishRulerItem and metricRulerItem.
     */
    public static JMenu createViewMenu(ActionListener actionListener, boolean isForInternalFrame,
                                       boolean isForApplet)
    {
        JMenu viewMenu = createMenu(CADResource.getString("menu.view.label"),
                CADResource.getChar("menu.view.mnemonic"),
                CADResource.getChar("menu.view.accelerator"),
                CADResource.getString("menu.view.keymask"));

        // The view menu opens with a separator placed before the zoom group.
        viewMenu.add(new JSeparator());
        // Actual size has no icon, unlike the three zoom items after it. All four zoom commands
        // are on createMenuItem's exclusion list, so none of these items reaches ObvilorUtil.
        viewMenu.add(createMenuItem(
                CADResource.getString("menuitem.zoom.actualsize.label"),
                CADResource.getChar("menuitem.zoom.actualsize.mnemonic"),
                CADResource.getChar("menuitem.zoom.actualsize.accelerator"),
                CADResource.getString("menuitem.zoom.actualsize.keymask"),
                "cmd.zoom.actualsize", actionListener));
        viewMenu.add(createMenuItem(
                CADResource.getString("menuitem.zoom.zoomin.label"),
                "general/zoomin16",
                CADResource.getChar("menuitem.zoom.zoomin.mnemonic"),
                CADResource.getChar("menuitem.zoom.zoomin.accelerator"),
                CADResource.getString("menuitem.zoom.zoomin.keymask"),
                "cmd.zoom.zoomin", actionListener));
        viewMenu.add(createMenuItem(
                CADResource.getString("menuitem.zoom.zoomout.label"),
                "general/zoomout16",
                CADResource.getChar("menuitem.zoom.zoomout.mnemonic"),
                CADResource.getChar("menuitem.zoom.zoomout.accelerator"),
                CADResource.getString("menuitem.zoom.zoomout.keymask"),
                "cmd.zoom.zoomout", actionListener));
        viewMenu.add(createMenuItem(
                CADResource.getString("menuitem.zoom.zoomsetup.label"),
                "general/zoomsetup16",
                CADResource.getChar("menuitem.zoom.zoomsetup.mnemonic"),
                CADResource.getChar("menuitem.zoom.zoomsetup.accelerator"),
                CADResource.getString("menuitem.zoom.zoomsetup.keymask"),
                "cmd.zoom.zoomsetup", actionListener));

        viewMenu.add(new JSeparator());
        viewMenu.add(createMenuItem(CADResource.getString("menuitem.layers.label"),
                "general/layer16",
                CADResource.getChar("menuitem.layers.mnemonic"),
                CADResource.getChar("menuitem.layers.accelerator"),
                CADResource.getString("menuitem.layers.keymask"),
                "cmd.graph.layers", actionListener));

        // "cmd.graph.gridformat" is excluded from registration for this menu item. The toolbar's
        // grid button, built through createButton, is not excluded.
        viewMenu.add(createMenuItem(
                CADResource.getString("menuitem.graph.grid.label"),
                "graph/grid16",
                CADResource.getChar("menuitem.graph.grid.mnemonic"),
                CADResource.getChar("menuitem.graph.grid.accelerator"),
                CADResource.getString("menuitem.graph.grid.keymask"),
                "cmd.graph.gridformat", actionListener));

        // The ruler submenu is built by createMenu with an icon, so its resource keys also go
        // through createMenu's accelerator branches.
        JMenu rulerSubmenu = createMenu(
                CADResource.getString("menuitem.ruler.label"),
                "general/ruler16",
                CADResource.getChar("menuitem.ruler.mnemonic"),
                CADResource.getChar("menuitem.ruler.accelerator"),
                CADResource.getString("menuitem.ruler.keymask"));

        viewMenu.add(rulerSubmenu);

        // The ButtonGroup keeps at most one ruler unit selected. Metric starts selected (its true
        // argument) and english unselected. Both items are kept in static fields so
        // setIsMetricRuler can change them later.
        ButtonGroup rulerGroup = new ButtonGroup();
        englishRulerItem = createRadioMenuItem(
                CADResource.getString("menuitem.ruler.english.label"),
                CADResource.getChar("menuitem.ruler.english.mnemonic"),
                CADResource.getChar("menuitem.ruler.english.accelerator"),
                CADResource.getString("menuitem.ruler.english.keymask"),
                false,"cmd.graph.ruler.english", actionListener);
        metricRulerItem = createRadioMenuItem(
                CADResource.getString("menuitem.ruler.metric.label"),
                CADResource.getChar("menuitem.ruler.metric.mnemonic"),
                CADResource.getChar("menuitem.ruler.metric.accelerator"),
                CADResource.getString("menuitem.ruler.metric.keymask"),
                true, "cmd.graph.ruler.metric", actionListener);

        rulerGroup.add(englishRulerItem);
        rulerGroup.add(metricRulerItem);

        rulerSubmenu.add(englishRulerItem);
        rulerSubmenu.add(metricRulerItem);

        // As in the other builders, the library item and the separator before it are omitted for
        // applets.
        if (!isForApplet)
        {
            viewMenu.add(new JSeparator());
            viewMenu.add(createMenuItem(
                    CADResource.getString("menuitem.library.label"),
                    "general/library16",
                    CADResource.getChar("menuitem.library.mnemonic"),
                    CADResource.getChar("menuitem.library.accelerator"),
                    CADResource.getString("menuitem.library.keymask"),
                    "cmd.graph.library", actionListener));
        }

        return viewMenu;
    }

    /**
     * Four submenus (line, rectangle, ellipse, polygon) are filled by the same add*Menus helpers
     * that fill the popup shape menus, followed by text and image items. Sharing the helpers gives
     * the menu bar and the popups identical commands.
     */
    public static JMenu createShapeMenu(ActionListener actionListener)
    {
        JMenu basicMenu = createMenu(CADResource.getString("menu.shape.label"),
                CADResource.getChar("menu.shape.mnemonic"),
                CADResource.getChar("menu.shape.accelerator"),
                CADResource.getString("menu.shape.keymask"));
        //加上基本图形的下拉二级菜单......
        JMenu basicSubmenu = createMenu(CADResource.getString("menu.shape.line.label"),
                "graph/line16",
                CADResource.getChar("menu.shape.line.mnemonic"),
                CADResource.getChar("menu.shape.line.accelerator"),
                CADResource.getString("menu.shape.line.keymask"));
        basicMenu.add(basicSubmenu);
        addLineMenus(basicSubmenu, actionListener);

        // basicSubmenu is reused for each submenu. Each submenu is attached to basicMenu and then
        // filled; a JMenu can receive items after it has been added.
        basicSubmenu = createMenu(CADResource.getString("menu.shape.rect.label"),
                "graph/rectangle16",
                CADResource.getChar("menu.shape.rect.mnemonic"),
                CADResource.getChar("menu.shape.rect.accelerator"),
                CADResource.getString("menu.shape.rect.keymask"));
        basicMenu.add(basicSubmenu);
        addRectangleMenus(basicSubmenu, actionListener);

        basicSubmenu = createMenu(CADResource.getString("menu.shape.ellipse.label"),
                "graph/ellipse16",
                CADResource.getChar("menu.shape.ellipse.mnemonic"),
                CADResource.getChar("menu.shape.ellipse.accelerator"),
                CADResource.getString("menu.shape.ellipse.keymask"));
        basicMenu.add(basicSubmenu);
        addEllipseMenus(basicSubmenu, actionListener);

        basicSubmenu = createMenu(CADResource.getString("menu.shape.polygon.label"),
                "graph/polygon16",
                CADResource.getChar("menu.shape.polygon.mnemonic"),
                CADResource.getChar("menu.shape.polygon.accelerator"),
                CADResource.getString("menu.shape.polygon.keymask"));
        basicMenu.add(basicSubmenu);
        addPolygonMenus(basicSubmenu, actionListener);

        // Text and image drawing sit directly in the shape menu, not in a submenu.
        // "cmd.graph.drawImage" and "cmd.graph.drawText" are also the commands of the toolbar's
        // image and text buttons.
        basicMenu.add(createMenuItem(
                CADResource.getString("menuitem.graph.drawtext.label"),
                "graph/Text16",
                CADResource.getChar("menuitem.graph.drawtext.mnemonic"),
                CADResource.getChar("menuitem.graph.drawtext.accelerator"),
                CADResource.getString("menuitem.graph.drawtext.keymask"),
                "cmd.graph.drawText", actionListener));
        basicMenu.add(createMenuItem(
                CADResource.getString("menuitem.graph.drawimage.label"),
                "graph/Image16",
                CADResource.getChar("menuitem.graph.drawimage.mnemonic"),
                CADResource.getChar("menuitem.graph.drawimage.accelerator"),
                CADResource.getString("menuitem.graph.drawimage.keymask"),
                "cmd.graph.drawImage", actionListener));
        return basicMenu;
    }

    /**
     * Builds: the alignment item, z-order, grouping, the four format items, then an export submenu
     * that acts on the selection only.
     */
    public static JMenu createDrawMenu(ActionListener actionListener)
    {
        JMenu drawMenu = createMenu(CADResource.getString("menu.draw.label"),
                CADResource.getChar("menu.draw.mnemonic"),
                CADResource.getChar("menu.draw.accelerator"),
                CADResource.getString("menu.draw.keymask"));
        drawMenu.add(createMenuItem(
                CADResource.getString("menuitem.view.alignment.label"),
                CADResource.getChar("menuitem.view.alignment.mnemonic"),
                CADResource.getChar("menuitem.view.alignment.accelerator"),
                CADResource.getString("menuitem.view.alignment.keymask"),
                "cmd.view.alignment", actionListener));
        drawMenu.add(new JSeparator());

        addSendToMenus(drawMenu, actionListener);
        drawMenu.add(new JSeparator());
        addGroupMenus(drawMenu, actionListener);
        drawMenu.add(new JSeparator());
        addDecorateMenus(drawMenu, actionListener);

        drawMenu.add(new JSeparator());
        JMenu submenu = createMenu(CADResource.getString("menu.exporting.label"),
                CADResource.getChar("menu.exporting.mnemonic"),
                CADResource.getChar("menu.exporting.accelerator"),
                CADResource.getString("menu.exporting.keymask"));
        submenu.setFont(GUIConst.FONT_MENU);
        // forSelection true appends ".selection" to each export command, so the PDF item issues
        // "cmd.exporting.pdf.selection".
        addExportMenus(submenu, actionListener, true);
        drawMenu.add(submenu);

        return drawMenu;
    }

    /**
     * The same items are built into the graph popup's settings submenu through addSettingMenus.
     */
    public static JMenu createSetMenu(ActionListener actionListener)
    {
        JMenu menu = createMenu(CADResource.getString("menu.setting.label"),
                CADResource.getChar("menu.setting.mnemonic"),
                CADResource.getChar("menu.setting.accelerator"),
                CADResource.getString("menu.setting.keymask"));
        addSettingMenus(menu, actionListener);
        return menu;
    }

    /**
     * Stores the new menu in the static windowMenu so appendTitlesToWindowMenu can rebuild it
     * later. A second call replaces the stored reference, and only the newest menu is rebuilt
     * afterwards.
     */
    public static JMenu createWindowMenu(ActionListener actionListener)
    {
        windowMenu = createMenu(CADResource.getString("menu.window.label"),
                CADResource.getChar("menu.window.mnemonic"),
                CADResource.getChar("menu.window.accelerator"),
                CADResource.getString("menu.window.keymask"));
        addWindowMenus(windowMenu, actionListener);
        return windowMenu;
    }

    /**
     * The two items have labels written in code, not CADResource strings. Mnemonic and accelerator
     * are ' ' with an empty key mask, so space (32, KeyEvent.VK_SPACE) becomes the mnemonic and no
     * accelerator is bound. Both help commands are on createMenuItem's exclusion list.
     */
    public static JMenu createHelpMenu(ActionListener actionListener)
    {
        JMenu menu = createMenu(CADResource.getString("menu.help.label"),
                CADResource.getChar("menu.help.mnemonic"),
                CADResource.getChar("menu.help.accelerator"),
                CADResource.getString("menu.help.keymask"));

        menu.add(createMenuItem(
                "关于","ibs/btntable_help",
                ' ',' ',"",
                "cmd.help.about", actionListener));

        menu.add(createMenuItem(
                "公司网站","ibs/htmlimage",
                ' ',' ',"",
                "cmd.help.website", actionListener));

        return menu;
    }

    //---------------------------------------------
    // Create JMenuItem for exporting
    //---------------------------------------------
    public static void addExportMenus(Container container,
                                      ActionListener actionListener,
                                      boolean forSelection)
    {
        // FileAction.exportingFile 的格式，顺序相同
        String[] formats = {"jpg", "gif", "png", "eps", "svg", "swf", "cgm", "emf", "pdf", "ppm", "tiff"};
        // Adds one item per format, in the order of the formats array, which the comment above
        // ties to FileAction.exportingFile. For "png" with forSelection true, the keys are
        // menuitem.exporting.png.label, .mnemonic, .accelerator and .keymask, and the command is
        // "cmd.exporting.png.selection"; with false it is "cmd.exporting.png". Every command
        // starts with "cmd.exporting.", so createMenuItem never passes these items to ObvilorUtil.
        for (int i = 0; i < formats.length; i++)
        {
            String key = "menuitem.exporting." + formats[i];
            container.add(createMenuItem(
                    CADResource.getString(key + ".label"),
                    CADResource.getChar(key + ".mnemonic"),
                    CADResource.getChar(key + ".accelerator"),
                    CADResource.getString(key + ".keymask"),
                    forSelection ? "cmd.exporting." + formats[i] + ".selection" :
                            "cmd.exporting." + formats[i],
                    actionListener));
        }

    }

    //---------------------------------------------
    // Create JMenuItem for settings
    //---------------------------------------------
    public static void addSettingMenus(Container container, ActionListener actionListener)
    {
        // Adds: a text setting item, and a tooltip item labelled from "cmd.set.tooltip" that
        // reuses the text item's mnemonic, accelerator and key-mask keys. Then shape properties
        // and image change, and after a separator the shape, page and global setting items. None
        // of these commands is on the exclusion list, so each item is passed to AddCompo.
        container.add(createMenuItem(
                CADResource.getString("menuitem.shapesetting.text.label"),
                "graph/text16",
                CADResource.getChar("menuitem.shapesetting.text.mnemonic"),
                CADResource.getChar("menuitem.shapesetting.text.accelerator"),
                CADResource.getString("menuitem.shapesetting.text.keymask"),
                "cmd.setting.shapetext", actionListener));
        container.add(createMenuItem(
                CADResource.getString("cmd.set.tooltip"),
                "graph/text16",
                CADResource.getChar("menuitem.shapesetting.text.mnemonic"),
                CADResource.getChar("menuitem.shapesetting.text.accelerator"),
                CADResource.getString("menuitem.shapesetting.text.keymask"),
                "cmd.tooltip", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.shapesetting.properties.label"),
                "general/properties16",
                CADResource.getChar("menuitem.shapesetting.properties.mnemonic"),
                CADResource.getChar("menuitem.shapesetting.properties.accelerator"),
                CADResource.getString("menuitem.shapesetting.properties.keymask"),
                "cmd.setting.shapeproperties", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.changeimage.label"),
                "graph/image16",
                CADResource.getChar("menuitem.changeimage.mnemonic"),
                CADResource.getChar("menuitem.changeimage.accelerator"),
                CADResource.getString("menuitem.changeimage.keymask"),
                "cmd.setting.changeimage", actionListener));
        container.add(new JSeparator());
        container.add(createMenuItem(
                CADResource.getString("menuitem.shapesetting.label"),
                "general/preferences16",
                CADResource.getChar("menuitem.shapesetting.mnemonic"),
                CADResource.getChar("menuitem.shapesetting.accelerator"),
                CADResource.getString("menuitem.shapesetting.keymask"),
                "cmd.setting.shapesetting", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.pagesetting.label"),
                "general/preferences16",
                CADResource.getChar("menuitem.pagesetting.mnemonic"),
                CADResource.getChar("menuitem.pagesetting.accelerator"),
                CADResource.getString("menuitem.pagesetting.keymask"),
                "cmd.setting.pagesetting", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.globalsetting.label"),
                "general/preferences16",
                CADResource.getChar("menuitem.globalsetting.mnemonic"),
                CADResource.getChar("menuitem.globalsetting.accelerator"),
                CADResource.getString("menuitem.globalsetting.keymask"),
                "cmd.setting.globalsetting", actionListener));
    }


    //---------------------------------------------
    // Create JMenuItem for the Window menu
    //---------------------------------------------
    public static void addWindowMenus(Container container,
                                      ActionListener actionListener)
    {
        // These are the fixed items that appendTitlesToWindowMenu restores after clearing the
        // menu; any container can receive them.
        container.add(createMenuItem(
                CADResource.getString("menuitem.window.cascade.label"),
                CADResource.getChar("menuitem.window.cascade.mnemonic"),
                CADResource.getChar("menuitem.window.cascade.accelerator"),
                CADResource.getString("menuitem.window.cascade.keymask"),
                "cmd.window.cascade", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.window.tile.label"),
                CADResource.getChar("menuitem.window.tile.mnemonic"),
                CADResource.getChar("menuitem.window.tile.accelerator"),
                CADResource.getString("menuitem.window.tile.keymask"),
                "cmd.window.tile", actionListener));
        container.add(new JSeparator());
        container.add(createMenuItem(
                CADResource.getString("menuitem.window.maximize.label"),
                CADResource.getChar("menuitem.window.maximize.mnemonic"),
                CADResource.getChar("menuitem.window.maximize.accelerator"),
                CADResource.getString("menuitem.window.maximize.keymask"),
                "cmd.window.maximize", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.window.minimize.label"),
                CADResource.getChar("menuitem.window.minimize.mnemonic"),
                CADResource.getChar("menuitem.window.minimize.accelerator"),
                CADResource.getString("menuitem.window.minimize.keymask"),
                "cmd.window.minimize", actionListener));
    }

    //---------------------------------------------
    // Create JMenuItem for the Library
    //---------------------------------------------
    public static void addLibraryMenus(Container container,
                                       ActionListener actionListener)
    {
        // Both createEditMenu and createGraphMenu omit these items when isForApplet is true.
        container.add(createMenuItem(
                CADResource.getString("menuitem.edit.addtolib.label"),
                CADResource.getChar("menuitem.edit.addtolib.mnemonic"),
                CADResource.getChar("menuitem.edit.addtolib.accelerator"),
                CADResource.getString("menuitem.edit.addtolib.keymask"),
                "cmd.edit.addtolib", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.edit.addtotemplate.label"),
                CADResource.getChar("menuitem.edit.addtotemplate.mnemonic"),
                CADResource.getChar("menuitem.edit.addtotemplate.accelerator"),
                CADResource.getString("menuitem.edit.addtotemplate.keymask"),
                "cmd.edit.addtotemplate", actionListener));
    }

    //---------------------------------------------
    // Create Line Shape Menu
    //---------------------------------------------
    public static JPopupMenu createLineMenu(ActionListener actionListener)
    {
        // Popup form of the line tools, with the same commands as the shape menu's line submenu.
        JPopupMenu menu = new JPopupMenu();
        addLineMenus(menu, actionListener);
        return menu;
    }

    public static void addLineMenus(Container container, ActionListener actionListener)
    {
        // Five line tools: straight, regular, labelled, curve and quadrant. createIcon lowercases
        // icon paths, so "graph/RegularLine16" loads resource/graph/regularline16.gif.
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.drawline.label"),
                "graph/line16",
                CADResource.getChar("menuitem.graph.drawline.mnemonic"),
                CADResource.getChar("menuitem.graph.drawline.accelerator"),
                CADResource.getString("menuitem.graph.drawline.keymask"),
                "cmd.graph.drawLine", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.drawregularline.label"),
                "graph/RegularLine16",
                CADResource.getChar("menuitem.graph.drawregularline.mnemonic"),
                CADResource.getChar("menuitem.graph.drawregularline.accelerator"),
                CADResource.getString("menuitem.graph.drawregularline.keymask"),
                "cmd.graph.drawRegularLine", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.drawlabelline.label"),
                "graph/LabelLine16",
                CADResource.getChar("menuitem.graph.drawlabelline.mnemonic"),
                CADResource.getChar("menuitem.graph.drawlabelline.accelerator"),
                CADResource.getString("menuitem.graph.drawlabelline.keymask"),
                "cmd.graph.drawLabelLine", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.drawcurve.label"),
                "graph/curve16",
                CADResource.getChar("menuitem.graph.drawcurve.mnemonic"),
                CADResource.getChar("menuitem.graph.drawcurve.accelerator"),
                CADResource.getString("menuitem.graph.drawcurve.keymask"),
                "cmd.graph.drawCurve", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.drawquadrant.label"),
                "graph/quadrant16",
                CADResource.getChar("menuitem.graph.drawquadrant.mnemonic"),
                CADResource.getChar("menuitem.graph.drawquadrant.accelerator"),
                CADResource.getString("menuitem.graph.drawquadrant.keymask"),
                "cmd.graph.drawQuadrant", actionListener));
    }

    //---------------------------------------------
    // Create Ellipse Shape Menu
    //---------------------------------------------
    public static JPopupMenu createEllipseMenu(ActionListener actionListener)
    {
        // Popup form of the ellipse tools.
        JPopupMenu menu = new JPopupMenu();
        addEllipseMenus(menu, actionListener);
        return menu;
    }

    public static void addEllipseMenus(Container container, ActionListener actionListener)
    {
        // Ellipse, arc, chord and pie tools. Every one of these commands is passed to AddCompo.
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.drawellipse.label"),
                "graph/ellipse16",
                CADResource.getChar("menuitem.graph.drawellipse.mnemonic"),
                CADResource.getChar("menuitem.graph.drawellipse.accelerator"),
                CADResource.getString("menuitem.graph.drawellipse.keymask"),
                "cmd.graph.drawEllipse", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.drawarc.label"),
                "graph/arc16",
                CADResource.getChar("menuitem.graph.drawarc.mnemonic"),
                CADResource.getChar("menuitem.graph.drawarc.accelerator"),
                CADResource.getString("menuitem.graph.drawarc.keymask"),
                "cmd.graph.drawArc", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.drawchord.label"),
                "graph/chord16",
                CADResource.getChar("menuitem.graph.drawchord.mnemonic"),
                CADResource.getChar("menuitem.graph.drawchord.accelerator"),
                CADResource.getString("menuitem.graph.drawchord.keymask"),
                "cmd.graph.drawChord", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.drawpie.label"),
                "graph/pie16",
                CADResource.getChar("menuitem.graph.drawpie.mnemonic"),
                CADResource.getChar("menuitem.graph.drawpie.accelerator"),
                CADResource.getString("menuitem.graph.drawpie.keymask"),
                "cmd.graph.drawPie", actionListener));
    }

    //---------------------------------------------
    // Create Polygon Shape Menu
    //---------------------------------------------
    public static JPopupMenu createPolygonMenu(ActionListener actionListener)
    {
        // Popup form of the polygon tools.
        JPopupMenu menu = new JPopupMenu();
        addPolygonMenus(menu, actionListener);
        return menu;
    }

    public static void addPolygonMenus(Container container, ActionListener actionListener)
    {
        // Free polygon, isosceles triangle and hexagon tools. The capitalised icon paths resolve
        // to lowercase file names in createIcon.
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.drawpolygon.label"),
                "graph/Polygon16",
                CADResource.getChar("menuitem.graph.drawpolygon.mnemonic"),
                CADResource.getChar("menuitem.graph.drawpolygon.accelerator"),
                CADResource.getString("menuitem.graph.drawpolygon.keymask"),
                "cmd.graph.drawPolygon", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.drawisoscelestriangle.label"),
                "graph/IsoscelesTriangle16",
                CADResource.getChar("menuitem.graph.drawisoscelestriangle.mnemonic"),
                CADResource.getChar("menuitem.graph.drawisoscelestriangle.accelerator"),
                CADResource.getString("menuitem.graph.drawisoscelestriangle.keymask"),
                "cmd.graph.drawIsoscelesTriangle", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.drawhexagon.label"),
                "graph/Hexagon16",
                CADResource.getChar("menuitem.graph.drawhexagon.mnemonic"),
                CADResource.getChar("menuitem.graph.drawhexagon.accelerator"),
                CADResource.getString("menuitem.graph.drawhexagon.keymask"),
                "cmd.graph.drawHexagon", actionListener));
    }

    //---------------------------------------------
    // Create Rectangle Shape Menu
    //---------------------------------------------
    public static JPopupMenu createRectangleMenu(ActionListener actionListener)
    {
        // Popup form of the rectangle tools.
        JPopupMenu menu = new JPopupMenu();
        addRectangleMenus(menu, actionListener);
        return menu;
    }

    public static void addRectangleMenus(Container container, ActionListener actionListener)
    {
        // Six rectangle-family tools. Each command uses "cmd.graph.drawRect" plus a suffix, such
        // as "cmd.graph.drawRect_Diamond".
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.drawrect.label"),
                "graph/rectangle16",
                CADResource.getChar("menuitem.graph.drawrect.mnemonic"),
                CADResource.getChar("menuitem.graph.drawrect.accelerator"),
                CADResource.getString("menuitem.graph.drawrect.keymask"),
                "cmd.graph.drawRect", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.drawrect_rounded.label"),
                "graph/rectangle_rounded16",
                CADResource.getChar("menuitem.graph.drawrect_rounded.mnemonic"),
                CADResource.getChar("menuitem.graph.drawrect_rounded.accelerator"),
                CADResource.getString("menuitem.graph.drawrect_rounded.keymask"),
                "cmd.graph.drawRect_Rounded", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.drawrect_diamond.label"),
                "graph/rectangle_diamond16",
                CADResource.getChar("menuitem.graph.drawrect_diamond.mnemonic"),
                CADResource.getChar("menuitem.graph.drawrect_diamond.accelerator"),
                CADResource.getString("menuitem.graph.drawrect_diamond.keymask"),
                "cmd.graph.drawRect_Diamond", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.drawrect_parallel.label"),
                "graph/rectangle_parallel16",
                CADResource.getChar("menuitem.graph.drawrect_parallel.mnemonic"),
                CADResource.getChar("menuitem.graph.drawrect_parallel.accelerator"),
                CADResource.getString("menuitem.graph.drawrect_parallel.keymask"),
                "cmd.graph.drawRect_Parallel", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.drawrect_trapezoid.label"),
                "graph/rectangle_trapezoid16",
                CADResource.getChar("menuitem.graph.drawrect_trapezoid.mnemonic"),
                CADResource.getChar("menuitem.graph.drawrect_trapezoid.accelerator"),
                CADResource.getString("menuitem.graph.drawrect_trapezoid.keymask"),
                "cmd.graph.drawRect_Trapezoid", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.drawrect_isocelestrapezoid.label"),
                "graph/rectangle_isocelestrapezoid16",
                CADResource.getChar("menuitem.graph.drawrect_isocelestrapezoid.mnemonic"),
                CADResource.getChar("menuitem.graph.drawrect_isocelestrapezoid.accelerator"),
                CADResource.getString("menuitem.graph.drawrect_isocelestrapezoid.keymask"),
                "cmd.graph.drawRect_isocelesTrapezoid", actionListener));
    }

    //---------------------------------------------
    // Create JMenuItem for sending to front/back
    //---------------------------------------------
    public static void addSendToMenus(Container container, ActionListener actionListener)
    {
        // Send-to-back comes before bring-to-front. Within this class the draw menu and the graph
        // popup both use this pair.
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.sendtoback.label"),
                "graph/Toback16",
                CADResource.getChar("menuitem.graph.sendtoback.mnemonic"),
                CADResource.getChar("menuitem.graph.sendtoback.accelerator"),
                CADResource.getString("menuitem.graph.sendtoback.keymask"),
                "cmd.graph.sendtoback", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.bringtofront.label"),
                "graph/Tofront16",
                CADResource.getChar("menuitem.graph.bringtofront.mnemonic"),
                CADResource.getChar("menuitem.graph.bringtofront.accelerator"),
                CADResource.getString("menuitem.graph.bringtofront.keymask"),
                "cmd.graph.bringtofront", actionListener));
    }

    //---------------------------------------------
    // Create JMenuItem for Port
    //---------------------------------------------
    public static void addPortMenus(Container container, ActionListener actionListener)
    {
        // Adds port items: add, remove, bind and unbind. Within this class, only the graph popup's
        // port submenu uses them.
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.addport.label"),
                "graph/AddPort16",
                CADResource.getChar("menuitem.graph.addport.mnemonic"),
                CADResource.getChar("menuitem.graph.addport.accelerator"),
                CADResource.getString("menuitem.graph.addport.keymask"),
                "cmd.graph.addport", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.removeport.label"),
                "graph/RemovePort16",
                CADResource.getChar("menuitem.graph.removeport.mnemonic"),
                CADResource.getChar("menuitem.graph.removeport.accelerator"),
                CADResource.getString("menuitem.graph.removeport.keymask"),
                "cmd.graph.removeport", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.bindports.label"),
                "graph/BindPorts16",
                CADResource.getChar("menuitem.graph.bindports.mnemonic"),
                CADResource.getChar("menuitem.graph.bindports.accelerator"),
                CADResource.getString("menuitem.graph.bindports.keymask"),
                "cmd.graph.bindports", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.unbindports.label"),
                "graph/UnbindPorts16",
                CADResource.getChar("menuitem.graph.unbindports.mnemonic"),
                CADResource.getChar("menuitem.graph.unbindports.accelerator"),
                CADResource.getString("menuitem.graph.unbindports.keymask"),
                "cmd.graph.unbindports", actionListener));
    }

    //---------------------------------------------
    // Create JMenuItem for decorations
    //---------------------------------------------
    public static void addDecorateMenus(Container container, ActionListener actionListener)
    {
        // The four format items (arrowhead, line, fill, font), shared by the draw menu and the
        // graph popup's decorate submenu.
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.arrowhead.label"),
                "graph/ArrowHead16",
                CADResource.getChar("menuitem.graph.arrowhead.mnemonic"),
                CADResource.getChar("menuitem.graph.arrowhead.accelerator"),
                CADResource.getString("menuitem.graph.arrowhead.keymask"),
                "cmd.graph.arrowhead", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.lineformat.label"),
                "graph/LineFormat16",
                CADResource.getChar("menuitem.graph.lineformat.mnemonic"),
                CADResource.getChar("menuitem.graph.lineformat.accelerator"),
                CADResource.getString("menuitem.graph.lineformat.keymask"),
                "cmd.graph.lineformat", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.fillformat.label"),
                "graph/FillFormat16",
                CADResource.getChar("menuitem.graph.fillformat.mnemonic"),
                CADResource.getChar("menuitem.graph.fillformat.accelerator"),
                CADResource.getString("menuitem.graph.fillformat.keymask"),
                "cmd.graph.fillformat", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.fontformat.label"),
                "graph/FontFormat16",
                CADResource.getChar("menuitem.graph.fontformat.mnemonic"),
                CADResource.getChar("menuitem.graph.fontformat.accelerator"),
                CADResource.getString("menuitem.graph.fontformat.keymask"),
                "cmd.graph.fontformat", actionListener));
    }

    //---------------------------------------------
    // Create JMenuItem for the group
    //---------------------------------------------
    public static void addGroupMenus(Container container, ActionListener actionListener)
    {
        // Group and ungroup items, shared by the draw menu and the graph popup's group submenu.
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.groupshape.label"),
                "graph/Group16",
                CADResource.getChar("menuitem.graph.groupshape.mnemonic"),
                CADResource.getChar("menuitem.graph.groupshape.accelerator"),
                CADResource.getString("menuitem.graph.groupshape.keymask"),
                "cmd.graph.groupshape", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.graph.ungroupshape.label"),
                "graph/Ungroup16",
                CADResource.getChar("menuitem.graph.ungroupshape.mnemonic"),
                CADResource.getChar("menuitem.graph.ungroupshape.accelerator"),
                CADResource.getString("menuitem.graph.ungroupshape.keymask"),
                "cmd.graph.ungroupshape", actionListener));
    }

    //---------------------------------------------
    // Create JMenuItem for undo, redo
    //---------------------------------------------
    public static void addUndoMenus(Container container, ActionListener actionListener)
    {
        // Undo and redo items, added at the top of the edit menu and in the middle of the graph
        // popup.
        container.add(createMenuItem(
                CADResource.getString("menuitem.edit.undo.label"), "general/undo16",
                CADResource.getChar("menuitem.edit.undo.mnemonic"),
                CADResource.getChar("menuitem.edit.undo.accelerator"),
                CADResource.getString("menuitem.edit.undo.keymask"),
                "cmd.edit.undo", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.edit.redo.label"), "general/redo16",
                CADResource.getChar("menuitem.edit.redo.mnemonic"),
                CADResource.getChar("menuitem.edit.redo.accelerator"),
                CADResource.getString("menuitem.edit.redo.keymask"),
                "cmd.edit.redo", actionListener));
    }

    //---------------------------------------------
    // Create JMenuItem for copy/cut/delete/selectall/paste
    //---------------------------------------------
    public static void addCopyMenus(Container container, ActionListener actionListener)
    {
        // Select-all has no icon (empty path). The other four items each load an icon from the
        // general folder.
        container.add(createMenuItem(
                CADResource.getString("menuitem.edit.selectall.label"), "",
                CADResource.getChar("menuitem.edit.selectall.mnemonic"),
                CADResource.getChar("menuitem.edit.selectall.accelerator"),
                CADResource.getString("menuitem.edit.selectall.keymask"),
                "cmd.edit.selectall", actionListener));

        container.add(createMenuItem(
                CADResource.getString("menuitem.edit.copy.label"), "general/copy16",
                CADResource.getChar("menuitem.edit.copy.mnemonic"),
                CADResource.getChar("menuitem.edit.copy.accelerator"),
                CADResource.getString("menuitem.edit.copy.keymask"),
                "cmd.edit.copy", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.edit.cut.label"), "general/cut16",
                CADResource.getChar("menuitem.edit.cut.mnemonic"),
                CADResource.getChar("menuitem.edit.cut.accelerator"),
                CADResource.getString("menuitem.edit.cut.keymask"),
                "cmd.edit.cut", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.edit.paste.label"), "general/paste16",
                CADResource.getChar("menuitem.edit.paste.mnemonic"),
                CADResource.getChar("menuitem.edit.paste.accelerator"),
                CADResource.getString("menuitem.edit.paste.keymask"),
                "cmd.edit.paste", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menuitem.edit.delete.label"), "general/delete16",
                CADResource.getChar("menuitem.edit.delete.mnemonic"),
                CADResource.getChar("menuitem.edit.delete.accelerator"),
                CADResource.getString("menuitem.edit.delete.keymask"),
                "cmd.edit.delete", actionListener));

    }

    //---------------------------------------------
    // Create Free App Menu
    //---------------------------------------------
    public JPopupMenu createFreeAppMenu(ActionListener actionListener,
                                        boolean isForInternalFrame)
    {
        // Popup with the zoom items plus a "cmd.prior" item. That item takes its label from a
        // tooltip key and borrows the zoomsetup mnemonic keys. createMenuItem hands it to
        // ObvilorUtil.setProComp instead of AddCompo.
        JPopupMenu menu = new JPopupMenu();
        menu.add(createMenuItem(
                CADResource.getString("menuitem.zoom.actualsize.label"),
                CADResource.getChar("menuitem.zoom.actualsize.mnemonic"),
                CADResource.getChar("menuitem.zoom.actualsize.accelerator"),
                CADResource.getString("menuitem.zoom.actualsize.keymask"),
                "cmd.zoom.actualsize", actionListener));
        menu.add(createMenuItem(
                CADResource.getString("menuitem.zoom.zoomin.label"),
                "general/zoomin16",
                CADResource.getChar("menuitem.zoom.zoomin.mnemonic"),
                CADResource.getChar("menuitem.zoom.zoomin.accelerator"),
                CADResource.getString("menuitem.zoom.zoomin.keymask"),
                "cmd.zoom.zoomin", actionListener));
        menu.add(createMenuItem(
                CADResource.getString("menuitem.zoom.zoomout.label"),
                "general/zoomout16",
                CADResource.getChar("menuitem.zoom.zoomout.mnemonic"),
                CADResource.getChar("menuitem.zoom.zoomout.accelerator"),
                CADResource.getString("menuitem.zoom.zoomout.keymask"),
                "cmd.zoom.zoomout", actionListener));
        menu.add(createMenuItem(
                CADResource.getString("menuitem.zoom.zoomsetup.label"),
                "general/zoomsetup16",
                CADResource.getChar("menuitem.zoom.zoomsetup.mnemonic"),
                CADResource.getChar("menuitem.zoom.zoomsetup.accelerator"),
                CADResource.getString("menuitem.zoom.zoomsetup.keymask"),
                "cmd.zoom.zoomsetup", actionListener));
        menu.add(createMenuItem(
                CADResource.getString("menuitem.prior.tooltip"),
                "general/prior16",
                CADResource.getChar("menuitem.zoom.zoomsetup.mnemonic"),
                CADResource.getChar("menuitem.zoom.zoomsetup.accelerator"),
                CADResource.getString("menuitem.zoom.zoomsetup.keymask"),
                "cmd.prior", actionListener));

        // Called after the items exist, on every build of this popup; it is the only builder here
        // that calls setJFreeApplet.
        ObvilorUtil.getInstance().setJFreeApplet();

        return menu;
    }

    //---------------------------------------------
    // Create Graph Menu
    //---------------------------------------------
    public JPopupMenu createGraphMenu(ActionListener actionListener, boolean isForApplet)
    {
        // Right-click popup for shapes, built in order: clipboard, z-order, undo, the port,
        // decorate and group submenus, a selection export submenu, settings, and the library items
        // only when not an applet.
        JPopupMenu menu = new JPopupMenu();
        addCopyMenus(menu, actionListener);
        menu.add(new JSeparator());
        addSendToMenus(menu, actionListener);
        menu.add(new JSeparator());
        addUndoMenus(menu, actionListener);
        menu.add(new JSeparator());

        // These submenus are built with new JMenu, not createMenu, so they get only a font and a
        // mnemonic, with no icon or accelerator.
        JMenu submenu = new JMenu(CADResource.getString("menuitem.graph.port.label"));
        submenu.setFont(GUIConst.FONT_MENU);
        submenu.setMnemonic(CADResource.getChar("menuitem.graph.port.mnemonic"));
        addPortMenus(submenu, actionListener);
        menu.add(submenu);

        submenu = new JMenu(CADResource.getString("menuitem.graph.decorate.label"));
        submenu.setFont(GUIConst.FONT_MENU);
        submenu.setMnemonic(CADResource.getChar("menuitem.graph.decorate.mnemonic"));
        addDecorateMenus(submenu, actionListener);
        menu.add(submenu);

        submenu = new JMenu(CADResource.getString("menuitem.graph.group.label"));
        submenu.setFont(GUIConst.FONT_MENU);
        submenu.setMnemonic(CADResource.getChar("menuitem.graph.group.mnemonic"));
        addGroupMenus(submenu, actionListener);
        menu.add(submenu);

        // Unlike the three submenus above, the export submenu goes through createMenu, so its
        // resource accelerator and key mask are applied too.
        submenu = createMenu(
                CADResource.getString("menu.exporting.label"),
                CADResource.getChar("menu.exporting.mnemonic"),
                CADResource.getChar("menu.exporting.accelerator"),
                CADResource.getString("menu.exporting.keymask"));
        submenu.setFont(GUIConst.FONT_MENU);
        addExportMenus(submenu, actionListener, true);
        menu.add(submenu);
        menu.add(new JSeparator());

        // The settings submenu has no mnemonic; only its font is set.
        submenu = new JMenu(CADResource.getString("menu.setting.label"));
        submenu.setFont(GUIConst.FONT_MENU);
        addSettingMenus(submenu, actionListener);
        menu.add(submenu);

        if (!isForApplet)
        {
            menu.add(new JSeparator());
            addLibraryMenus(menu, actionListener);
        }

        return menu;
    }

    //绑定图形弹出菜单
    public static void addBindMenu(Container container, ActionListener actionListener)
    {
        // Data-binding items. Their commands use a "com.grap." prefix instead of "cmd.", and they
        // borrow the send-to-back and bring-to-front mnemonic keys. createAssetMenu builds items
        // with the same two commands.
        container.add(createMenuItem(
                CADResource.getString("menu.databind.label"),
                "graph/BindPorts16",
                CADResource.getChar("menuitem.graph.sendtoback.mnemonic"),
                CADResource.getChar("menuitem.graph.sendtoback.accelerator"),
                CADResource.getString("menuitem.graph.sendtoback.keymask"),
                "com.grap.addbind", actionListener));
        container.add(createMenuItem(
                CADResource.getString("menu.viewbind.label"),
                "graph/UnbindPorts16",
                CADResource.getChar("menuitem.graph.bringtofront.mnemonic"),
                CADResource.getChar("menuitem.graph.bringtofront.accelerator"),
                CADResource.getString("menuitem.graph.bringtofront.keymask"),
                "com.grap.viewbind", actionListener));
    }

    //---------------------------------------------
    // Create JMenu
    //---------------------------------------------
    public static JMenu createMenu(String label, char mnemonic,
                                   char accelerator, String keyMask)
    {
        // Passes an empty icon path, which the five-argument form treats as no icon.
        return createMenu(label, "", mnemonic, accelerator, keyMask);
    }

    public static JMenu createMenu(String label, String iconStrPath,
                                   char mnemonic, char accelerator,
                                   String keyMask)
    {
        // An icon is set only for a non-empty path. createIcon may still return null when the file
        // is missing, and setIcon(null) simply leaves the menu without an icon.
        JMenu menu = new JMenu(label);
        if (iconStrPath != null && iconStrPath.length() > 0)
        {
            menu.setIcon(createIcon(iconStrPath));
        }
        // setMnemonic(char) upper-cases a to z, so 'f' and 'F' give the same key. A 0 mnemonic
        // means none.
        menu.setMnemonic(mnemonic);
        menu.setFont(GUIConst.FONT_MENU);
        // KeyEvent.VK_UNDEFINED is 0, the same "no accelerator" test as the (char)0 check in
        // createMenuItem. JMenu rejects setAccelerator by throwing an Error, so menu resources
        // must pair any non-zero accelerator with a mask other than "alt" or "ctrl" to stay out of
        // both branches.
        if (accelerator != KeyEvent.VK_UNDEFINED)
        {
            if (ALT_MODIFIER.equals(keyMask))
            {
                menu.setAccelerator(KeyStroke.getKeyStroke(accelerator,KeyEvent.ALT_MASK));
            }
            else if (CTRL_MODIFIER.equals(keyMask))
            {
                menu.setAccelerator(KeyStroke.getKeyStroke(accelerator,KeyEvent.CTRL_MASK));
            }
        }

        return menu;
    }

    //---------------------------------------------
    // Create JRadioButtonMenuItem
    //---------------------------------------------
    private static final String ALT_MODIFIER = "alt";
    /**
     * Key-mask strings are compared exactly and case-sensitively with the resource value, so
     * "Ctrl" or "ctrl+shift" matches neither and leaves the item without an accelerator. As
     * compile-time constants, they work in the methods above even though they are declared here.
     */
    private static final String CTRL_MODIFIER = "ctrl";

    /**
     * Uses the same mnemonic and accelerator rules as createMenuItem, plus an initial selection
     * state. Unlike createMenuItem, it never passes the radio item to ObvilorUtil.
     */
    public static JRadioButtonMenuItem createRadioMenuItem(
            String label,
            char mnemonic,
            char accelerator,
            String keyMask, boolean isSelected,
            String actionCommand,
            ActionListener actionListener)
    {
        JRadioButtonMenuItem item = new JRadioButtonMenuItem(label, isSelected);
        if(mnemonic!=(char)0)
            item.setMnemonic(mnemonic);
        if(accelerator!=(char)0)
        {
            if ( ALT_MODIFIER.equals(keyMask))
            {
                item.setAccelerator(KeyStroke.getKeyStroke(accelerator,KeyEvent.ALT_MASK));
            }
            else if ( CTRL_MODIFIER.equals(keyMask))
            {
                item.setAccelerator(KeyStroke.getKeyStroke(accelerator,KeyEvent.CTRL_MASK));
            }
        }
        item.setActionCommand(actionCommand);
        item.addActionListener(actionListener);
        item.setFont(GUIConst.FONT_MENU);
        return item;
    }

    //---------------------------------------------
    // Create JMenuItem
    //---------------------------------------------
    public static JMenuItem createMenuItem(String label,
                                           char mnemonic,
                                           char accelerator,
                                           String keyMask,
                                           String actionCommand,
                                           ActionListener actionListener)
    {
        // Passes an empty icon path, so the item is text only.
        return createMenuItem(label, "", mnemonic, accelerator, keyMask, actionCommand, actionListener);
    }

    /**
     * Builds a menu item. An empty or null iconStrPath means no icon, a (char)0 mnemonic or
     * accelerator means none, and an accelerator is bound only when keyMask is exactly "alt" or
     * "ctrl"; any other keyMask string leaves it unbound.
     */
    public static JMenuItem createMenuItem(String label, String iconStrPath,
                                           char mnemonic,
                                           char accelerator,
                                           String keyMask,
                                           String actionCommand,
                                           ActionListener actionListener)
    {
        // When the icon file is missing, createIcon returns null and the two-argument constructor
        // still builds a text-only item.
        JMenuItem item = null;
        if (iconStrPath!=null && iconStrPath.length() >0)
        {
            ImageIcon icon = createIcon(iconStrPath);
            item = new JMenuItem(label, icon);
        }
        else
        {
            item = new JMenuItem(label);
        }
        // (char)0 skips the mnemonic. Any other char, including ' ', is set.
        if(mnemonic!=(char)0)
            item.setMnemonic(mnemonic);
        if(accelerator!=(char)0)
        {
            // The char accelerator widens to an int key code in KeyStroke.getKeyStroke(int, int),
            // so letters must be upper case. 'P' is 80, KeyEvent.VK_P, while 'p' is 112, the code
            // of F1.
            if ( ALT_MODIFIER.equals(keyMask))
            {
                item.setAccelerator(KeyStroke.getKeyStroke(accelerator,KeyEvent.ALT_MASK));
            }
            else if ( CTRL_MODIFIER.equals(keyMask))
            {
                item.setAccelerator(KeyStroke.getKeyStroke(accelerator,KeyEvent.CTRL_MASK));
            }
        }
        // All items share one listener, so the command string, not the label, identifies which
        // item fired.
        item.setActionCommand(actionCommand);
        item.addActionListener(actionListener);
        item.setFont(GUIConst.FONT_MENU);

        // Items carrying these commands are not registered with ObvilorUtil; every other item is
        // registered, with "cmd.prior" going through setProComp.
        if(actionCommand!=null &&
                (actionCommand.equals("cmd.file.pagesetup") ||
                        actionCommand.equals("cmd.file.printpreview") ||
                        actionCommand.equals("cmd.file.print") ||
                        actionCommand.equals("cmd.zoom.actualsize") ||
                        actionCommand.equals("cmd.zoom.zoomin") ||
                        actionCommand.equals("cmd.zoom.zoomout") ||
                        actionCommand.equals("cmd.zoom.zoomsetup") ||
                        actionCommand.equals("cmd.graph.gridformat") ||
                        actionCommand.equals("cmd.file.pagesetup") ||
                        actionCommand.startsWith("cmd.exporting.") ||
                        actionCommand.equals("cmd.help.about") ||
                        actionCommand.equals("cmd.help.website") ))
        {
            //对于快捷键不进行组件注册
        }
        else
        {
            // "cmd.prior" is the only command sent to setProComp. Every other command not in the
            // list above goes to AddCompo, including window-title toggles, drawing tools and edit
            // items.
            if("cmd.prior".equals(actionCommand)){
                ObvilorUtil.getInstance().setProComp(item);
            }else
                ObvilorUtil.getInstance().AddCompo(item);
        }

        return item;
    }

    /**
     * The save button issues "cmd.file.saveasremote", the same command as the first file-menu
     * item, and is passed to AddCompo. Print preview is on createButton's exclusion list.
     */
    public void addFileButtons(JToolBar toolBar, ActionListener actionListener)
    {
        toolBar.add(createButton(
                CADResource.getString("menuitem.savefile.label"),
                CADResource.getString("menuitem.savefile.tooltip"),
                "general/save16",
                CADResource.getChar("menuitem.savefile.mnemonic"),
                "cmd.file.saveasremote", actionListener));

        toolBar.add(createButton(
                CADResource.getString("menuitem.printpreview.label"),
                CADResource.getString("menuitem.printpreview.tooltip"),
                "general/PrintPreview16",
                CADResource.getChar("menuitem.printpreview.mnemonic"),
                "cmd.file.printpreview", actionListener));
    }

    /**
     * Drawing-tool buttons issue distinct "...Trigger" commands, for example
     * "cmd.graph.drawLineTrigger" versus the menu's "cmd.graph.drawLine", so the listener receives
     * different commands for the same tool depending on where it was chosen. The image and text
     * buttons reuse the menu commands.
     */
    public void addGraphDrawButtons(JToolBar toolBar, ActionListener actionListener)
    {
        toolBar.add(createButton(
                CADResource.getString("menuitem.graph.pick.label"),
                CADResource.getString("menuitem.graph.pick.tooltip"),
                "graph/pick16",
                CADResource.getChar("menuitem.graph.pick.mnemonic"),
                "cmd.graph.pick", actionListener));

        toolBar.add(createButton(
                CADResource.getString("menuitem.graph.drawline.label"),
                CADResource.getString("menuitem.graph.drawline.tooltip"),
                "graph/line16",
                CADResource.getChar("menuitem.graph.drawline.mnemonic"),
                "cmd.graph.drawLineTrigger", actionListener));
        toolBar.add(createButton(
                CADResource.getString("menuitem.graph.drawrect.label"),
                CADResource.getString("menuitem.graph.drawrect.tooltip"),
                "graph/rectangle16",
                CADResource.getChar("menuitem.graph.drawrect.mnemonic"),
                "cmd.graph.drawRectTrigger", actionListener));
        toolBar.add(createButton(
                CADResource.getString("menuitem.graph.drawellipse.label"),
                CADResource.getString("menuitem.graph.drawellipse.tooltip"),
                "graph/Ellipse16",
                CADResource.getChar("menuitem.graph.drawellipse.mnemonic"),
                "cmd.graph.drawEllipseTrigger", actionListener));
        toolBar.add(createButton(
                CADResource.getString("menuitem.graph.drawpolygon.label"),
                CADResource.getString("menuitem.graph.drawpolygon.tooltip"),
                "graph/Polygon16",
                CADResource.getChar("menuitem.graph.drawpolygon.mnemonic"),
                "cmd.graph.drawPolygonTrigger", actionListener));
        toolBar.add(createButton(
                CADResource.getString("menuitem.graph.drawimage.label"),
                CADResource.getString("menuitem.graph.drawimage.tooltip"),
                "graph/Image16",
                CADResource.getChar("menuitem.graph.drawimage.mnemonic"),
                "cmd.graph.drawImage", actionListener));
        toolBar.addSeparator();
        toolBar.add(createButton(
                CADResource.getString("menuitem.graph.drawtext.label"),
                CADResource.getString("menuitem.graph.drawtext.tooltip"),
                "graph/Text16",
                CADResource.getChar("menuitem.graph.drawtext.mnemonic"),
                "cmd.graph.drawText", actionListener));
        // The three text-alignment buttons follow the text tool directly, with no separator
        // between them.
        this.addTextAlignmentButtons(toolBar, actionListener);
    }

    public void addLayerButtons(JToolBar toolBar, ActionListener actionListener)
    {

        // Replaces the static layerNameField with a new field, so setLayerName and getLayerName
        // work on the field of the most recent toolbar.
        this.layerNameField = new JTextField(JFLayer.LAYER_NAME_DEFAULT);
        this.layerNameField.setFont(GUIConst.FONT_LABEL);
        // Minimum, preferred and maximum sizes are all 60x25, so the toolbar layout keeps the
        // field at exactly that size.
        Dimension layerDim = new Dimension(60, 25);
        this.layerNameField.setMinimumSize(layerDim);
        this.layerNameField.setPreferredSize(layerDim);
        this.layerNameField.setMaximumSize(layerDim);
        this.layerNameField.setEditable(false);
        toolBar.add(this.layerNameField);

        toolBar.add(createButton(
                CADResource.getString("menuitem.layers.label"),
                CADResource.getString("menuitem.layers.tooltip"),
                "general/layer16",
                CADResource.getChar("menuitem.layers.mnemonic"),
                "cmd.graph.layers", actionListener));

        // The prior button reuses the layers label and mnemonic keys with the prior tooltip.
        // createButton hands it to ObvilorUtil.setProComp.
        toolBar.add(createButton(
                CADResource.getString("menuitem.layers.label"),
                CADResource.getString("menuitem.prior.tooltip"),
                "general/prior16",
                CADResource.getChar("menuitem.layers.mnemonic"),
                "cmd.prior", actionListener));

        // The change-model button borrows a mnemonic key from the vertical-spacing alignment
        // resources. createButton reads ObvilorUtil's edit mode once, when the button is made, to
        // enable or disable it.
        toolBar.add(createButton(
                CADResource.getString("cmd.tool.changemodel"),
                CADResource.getString("cmd.tool.changemodel.tooltip"),
                "general/edit16",
                CADResource.getChar("menuitem.view.alignment.proportionalspacing.vertical.mnemonic"),
                "cmd.changemodel", actionListener));

        //添加定位树
        toolBar.add(createButton(
                "显示/关闭位置结构导航",
                "显示/关闭位置结构导航",
                "ibs/toolbox",
                ' ',
                "com.change.loctree", actionListener));
    }

    public void addGraphProcessButtons(JToolBar toolBar, ActionListener actionListener)
    {

        // Rotate, rotate setup, mirror, flip and grid buttons are passed to AddCompo because
        // createButton does not exclude their commands. The three zoom buttons that follow are
        // excluded.
        toolBar.add(createButton(
                CADResource.getString("menuitem.graph.rotate.label"),
                CADResource.getString("menuitem.graph.rotate.tooltip"),
                "graph/rotate16",
                CADResource.getChar("menuitem.graph.rotate.mnemonic"),
                "cmd.graph.rotate", actionListener));
        toolBar.add(createButton(
                CADResource.getString("menuitem.graph.rotate.setup.label"),
                CADResource.getString("menuitem.graph.rotate.setup.tooltip"),
                "graph/rotatesetup16",
                CADResource.getChar("menuitem.graph.rotate.setup.mnemonic"),
                "cmd.graph.rotate.setup", actionListener));
        toolBar.add(createButton(
                CADResource.getString("menuitem.graph.mirror.label"),
                CADResource.getString("menuitem.graph.mirror.tooltip"),
                "graph/mirror16",
                CADResource.getChar("menuitem.graph.mirror.mnemonic"),
                "cmd.graph.mirror", actionListener));
        toolBar.add(createButton(
                CADResource.getString("menuitem.graph.flip.label"),
                CADResource.getString("menuitem.graph.flip.tooltip"),
                "graph/flip16",
                CADResource.getChar("menuitem.graph.flip.mnemonic"),
                "cmd.graph.flip", actionListener));

        toolBar.add(createButton(
                CADResource.getString("menuitem.graph.grid.label"),
                CADResource.getString("menuitem.graph.grid.tooltip"),
                "graph/grid16",
                CADResource.getChar("menuitem.graph.grid.mnemonic"),
                "cmd.graph.gridformat", actionListener));

        toolBar.add(createButton(
                CADResource.getString("menuitem.zoom.zoomin.label"),
                CADResource.getString("menuitem.zoom.zoomin.tooltip"),
                "general/ZoomIn16",
                CADResource.getChar("menuitem.zoom.zoomin.mnemonic"),
                "cmd.zoom.zoomin", actionListener));
        toolBar.add(createButton(
                CADResource.getString("menuitem.zoom.zoomout.label"),
                CADResource.getString("menuitem.zoom.zoomout.tooltip"),
                "general/ZoomOut16",
                CADResource.getChar("menuitem.zoom.zoomout.mnemonic"),
                "cmd.zoom.zoomout", actionListener));
        toolBar.add(createButton(
                CADResource.getString("menuitem.zoom.zoomsetup.label"),
                CADResource.getString("menuitem.zoom.zoomsetup.tooltip"),
                "general/ZoomSetup16",
                CADResource.getChar("menuitem.zoom.zoomsetup.mnemonic"),
                "cmd.zoom.zoomsetup", actionListener));

    }

    public void addAlignmentButtons(JToolBar toolBar, ActionListener actionListener)
    {
        // Nine alignment buttons and a change-model button. The last duplicates the layer
        // toolbar's button, with the same command and borrowed mnemonic key.
        toolBar.add(createButton(
                CADResource.getString("menuitem.view.alignment.left.label"),
                CADResource.getString("menuitem.view.alignment.left.tooltip"),
                "general/alignleft16",
                CADResource.getChar("menuitem.view.alignment.left.mnemonic"),
                "cmd.view.alignment.left", actionListener));
        toolBar.add(createButton(
                CADResource.getString("menuitem.view.alignment.right.label"),
                CADResource.getString("menuitem.view.alignment.right.tooltip"),
                "general/alignright16",
                CADResource.getChar("menuitem.view.alignment.right.mnemonic"),
                "cmd.view.alignment.right", actionListener));
        toolBar.add(createButton(
                CADResource.getString("menuitem.view.alignment.top.label"),
                CADResource.getString("menuitem.view.alignment.top.tooltip"),
                "general/aligntop16",
                CADResource.getChar("menuitem.view.alignment.top.mnemonic"),
                "cmd.view.alignment.top", actionListener));
        toolBar.add(createButton(
                CADResource.getString("menuitem.view.alignment.bottom.label"),
                CADResource.getString("menuitem.view.alignment.bottom.tooltip"),
                "general/alignbottom16",
                CADResource.getChar("menuitem.view.alignment.bottom.mnemonic"),
                "cmd.view.alignment.bottom", actionListener));

        toolBar.add(createButton(
                CADResource.getString("menuitem.view.alignment.center.label"),
                CADResource.getString("menuitem.view.alignment.center.tooltip"),
                "general/aligncenter16",
                CADResource.getChar("menuitem.view.alignment.center.mnemonic"),
                "cmd.view.alignment.center", actionListener));
        toolBar.add(createButton(
                CADResource.getString("menuitem.view.alignment.justify.horizontal.label"),
                CADResource.getString("menuitem.view.alignment.justify.horizontal.tooltip"),
                "general/alignjustifyhorizontal16",
                CADResource.getChar("menuitem.view.alignment.justify.horizontal.mnemonic"),
                "cmd.view.alignment.justify.horizontal", actionListener));
        toolBar.add(createButton(
                CADResource.getString("menuitem.view.alignment.justify.vertical.label"),
                CADResource.getString("menuitem.view.alignment.justify.vertical.tooltip"),
                "general/alignjustifyvertical16",
                CADResource.getChar("menuitem.view.alignment.justify.vertical.mnemonic"),
                "cmd.view.alignment.justify.vertical", actionListener));
        toolBar.add(createButton(
                CADResource.getString("menuitem.view.alignment.proportionalspacing.horizontal.label"),
                CADResource.getString("menuitem.view.alignment.proportionalspacing.horizontal.tooltip"),
                "general/alignhorizontalproportionalspacing16",
                CADResource.getChar("menuitem.view.alignment.proportionalspacing.horizontal.mnemonic"),
                "cmd.view.alignment.proportionalspacing.horizontal", actionListener));
        toolBar.add(createButton(
                CADResource.getString("menuitem.view.alignment.proportionalspacing.vertical.label"),
                CADResource.getString("menuitem.view.alignment.proportionalspacing.vertical.tooltip"),
                "general/alignverticalproportionalspacing16",
                CADResource.getChar("menuitem.view.alignment.proportionalspacing.vertical.mnemonic"),
                "cmd.view.alignment.proportionalspacing.vertical", actionListener));


        // This is a second change-model button; its enabled state is likewise taken once from
        // ObvilorUtil's edit mode.
        toolBar.add(createButton(
                CADResource.getString("cmd.tool.changemodel"),
                CADResource.getString("cmd.tool.changemodel.tooltip"),
                "general/edit16",
                CADResource.getChar("menuitem.view.alignment.proportionalspacing.vertical.mnemonic"),
                "cmd.changemodel", actionListener));
    }

    public void addTextAlignmentButtons(JToolBar toolBar, ActionListener actionListener)
    {
        // Left, right and middle text alignment. addGraphDrawButtons appends them after the text
        // tool.
        toolBar.add(createButton(
                CADResource.getString("text.alignment.left.label"),
                CADResource.getString("text.alignment.left.tooltip"),
                "general/TextAlignLeft16",
                CADResource.getChar("text.alignment.left.mnemonic"),
                "cmd.textalignment.left", actionListener));
        toolBar.add(createButton(
                CADResource.getString("text.alignment.right.label"),
                CADResource.getString("text.alignment.right.tooltip"),
                "general/TextAlignRight16",
                CADResource.getChar("text.alignment.right.mnemonic"),
                "cmd.textalignment.right", actionListener));
        toolBar.add(createButton(
                CADResource.getString("text.alignment.middle.label"),
                CADResource.getString("text.alignment.middle.tooltip"),
                "general/TextAlignCenter16",
                CADResource.getChar("text.alignment.middle.mnemonic"),
                "cmd.textalignment.middle", actionListener));

    }

    //---------------------------------------------
    // Add Line ToolBar
    //---------------------------------------------
    public void addLineFormatControls(JToolBar toolBar,
                                      ItemListener itemListener,
                                      ActionListener actionListener)
    {
        // Adds a 60x32 label, a style box, a width box and a colour button. Each control starts
        // from LineFormat.getDefaultLineFormat().
        int i, iSize = 0;
        JLabel label = new JLabel(CADResource.getString("label.line.text")+": ");
        label.setFont(GUIConst.FONT_LABEL);
        Dimension labelDim = new Dimension(60, 32);
        label.setPreferredSize(labelDim);
        toolBar.add(label);

        iSize = LineFormatDialog.styleStrings.length;
        Integer[] lineStyle = new Integer[iSize];

        ImageIcon iconLineStyle[] = new ImageIcon[iSize];
        // Entry i holds Integer(i), so the box item equals its index. For a style string s, the
        // icon path is "line/" + s + "32", which createIcon turns into resource/line/<s
        // lowercased>32.gif.
        for (i = 0; i < iSize; i++)
        {
            lineStyle[i] = new Integer(i);
            iconLineStyle[i] = createIcon("line/"+LineFormatDialog.styleStrings[i]+"32");
            // A missing icon stays null in the array and gets no description. The null entry is
            // still handed to IconRenderer.
            if (iconLineStyle[i] != null)
            {
                iconLineStyle[i].setDescription(LineFormatDialog.styleStrings[i]);
            }
        }

        lineStyleBox = createComboBox(iconLineStyle, lineStyle, 60, itemListener,
                CADResource.getString("label.line.linestyle"));
        // The default style is set after createComboBox has attached the listener, so a default
        // other than 0 raises item events. A stored style not below styleStrings.length makes
        // setSelectedIndex throw IllegalArgumentException.
        lineStyleBox.setSelectedIndex(LineFormat.getDefaultLineFormat().getLineStyle());

        toolBar.add(lineStyleBox);

        iSize = LineFormatDialog.widthStrings.length;
        Integer[] lineWidth = new Integer[iSize];

        ImageIcon iconLineWidth[] = new ImageIcon[iSize];
        for (i = 0; i < iSize; i++)
        {
            lineWidth[i] = new Integer(i);
            iconLineWidth[i] = createIcon("line/"+LineFormatDialog.widthStrings[i]+"32");
            if (iconLineWidth[i] != null)
            {
                iconLineWidth[i].setDescription(LineFormatDialog.widthStrings[i]);
            }
        }

        lineWidthBox = createComboBox(iconLineWidth, lineWidth, 60, itemListener,
                CADResource.getString("label.line.linewidth"));
        // The width is selected by index into widthStrings, so the default width must be a valid
        // index into that array.
        lineWidthBox.setSelectedIndex(LineFormat.getDefaultLineFormat().getLineWidth());
        toolBar.add(lineWidthBox);


		// The colour button has empty text, zero margins and a fixed 28x28 size. Its colour comes
		// only from the background set by GUIUtils.setButtonBackground, and a click issues
		// LINE_COLOR_MODIFIER.
		lineColorButton = new JButton("");
		lineColorButton.setToolTipText(CADResource.getString("label.line.linecolor"));
        Dimension buttonDim = new Dimension(28, 28);
		lineColorButton.setMargin(new Insets(0,0,0,0));
        lineColorButton.setPreferredSize(buttonDim);
        lineColorButton.setMaximumSize(buttonDim);
        lineColorButton.setMinimumSize(buttonDim);
        lineColorButton.setActionCommand(LINE_COLOR_MODIFIER);
        lineColorButton.addActionListener(actionListener);
        GUIUtils.setButtonBackground(lineColorButton,
                LineFormat.getDefaultLineFormat().getLineColor());
        toolBar.add(lineColorButton);
    }

    //---------------------------------------------
    // Add Font ToolBar
    //---------------------------------------------
    public void addFontFormatControls(JToolBar toolBar,
                                      ItemListener itemListener,
                                      ActionListener actionListener)
    {

        JLabel label = new JLabel(CADResource.getString("label.font.text")+": ");
        label.setFont(GUIConst.FONT_LABEL);
        Dimension labelDim = new Dimension(60, 32);
        label.setPreferredSize(labelDim);
        toolBar.add(label);

        // Lists every font family installed on the running machine, so the box contents vary
        // between systems. If the default font name is not among them, the box stays on its first
        // entry.
        String[] fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().
            getAvailableFontFamilyNames();
        Dimension fontDim = new Dimension(80, 28);
        fontNameBox = new JComboBox(fontNames);
        fontNameBox.setToolTipText(CADResource.getString("label.font.fontname"));
        fontNameBox.setFont(GUIConst.FONT_DIALOG);
        // The name is selected before the listener is added, so building the box raises no item
        // event for it.
        fontNameBox.setSelectedItem(FontFormat.getDefaultFontFormat().getFontName());
        fontNameBox.setMaximumRowCount(8);
        fontNameBox.setMinimumSize(fontDim);
        fontNameBox.setPreferredSize(fontDim);
        fontNameBox.setMaximumSize(fontDim);
        fontNameBox.addItemListener(itemListener);
        toolBar.add(fontNameBox);

        Dimension fontDim1 = new Dimension(60, 28);
        // The style box gets its listener before its default index is set, unlike the name and
        // size boxes. A non-zero default style therefore reaches itemListener during construction;
        // fireItemStateChanged returns early when there is no canvas or selection.
        fontStyleBox = new JComboBox(FontFormatDialog.fontStyleAry);
        fontStyleBox.setToolTipText(CADResource.getString("label.font.fontstyle"));
        fontStyleBox.setFont(GUIConst.FONT_LABEL);
        fontStyleBox.setMaximumRowCount(8);
        fontStyleBox.setMinimumSize(fontDim1);
        fontStyleBox.setPreferredSize(fontDim1);
        fontStyleBox.setMaximumSize(fontDim1);
        fontStyleBox.addItemListener(itemListener);
        fontStyleBox.setSelectedIndex(FontFormat.getDefaultFontFormat().getFontStyle());
        toolBar.add(fontStyleBox);

        Dimension fontDim2 = new Dimension(50, 28);
        fontSizeBox = new JComboBox(FontFormatDialog.fontSizeAry);
        fontSizeBox.setToolTipText(CADResource.getString("label.font.fontsize"));
        fontSizeBox.setFont(GUIConst.FONT_LABEL);
        // Size entries are strings, so the default size is converted with CommonUtil.i2s and must
        // equal an entry of FontFormatDialog.fontSizeAry to be selected.
        fontSizeBox.setSelectedItem(CommonUtil.i2s(FontFormat.getDefaultFontFormat().getFont().getSize()));
        fontSizeBox.setMaximumRowCount(8);
        fontSizeBox.setMinimumSize(fontDim2);
        fontSizeBox.setPreferredSize(fontDim2);
        fontSizeBox.setMaximumSize(fontDim2);
        fontSizeBox.addItemListener(itemListener);
        toolBar.add(fontSizeBox);

		fontColorButton = new JButton("");
		fontColorButton.setToolTipText(CADResource.getString("label.font.fontcolor"));
        Dimension buttonDim = new Dimension(28, 28);
		fontColorButton.setMargin(new Insets(0,0,0,0));
        fontColorButton.setPreferredSize(buttonDim);
        fontColorButton.setMaximumSize(buttonDim);
        fontColorButton.setMinimumSize(buttonDim);
        fontColorButton.setActionCommand(FONT_COLOR_MODIFIER);
        fontColorButton.addActionListener(actionListener);
        // The button shows the default font colour until notifyObjectSelected or a colour pick
        // changes it.
        GUIUtils.setButtonBackground(fontColorButton,
                FontFormat.getDefaultFontFormat().getFontColor());
        toolBar.add(fontColorButton);
    }

    //---------------------------------------------
    // Add Fill ToolBar
    //---------------------------------------------
    public void addFillFormatControls(JToolBar toolBar,
                                      ItemListener itemListener,
                                      ActionListener actionListener)
    {
        // Adds a label, fill style, first and second fill colour, fill-line style and fill-line
        // colour. Each starts from FillFormat.getDefaultFillFormat().
        int i, iSize = 0;
        JLabel label = new JLabel(CADResource.getString("label.fill.text")+": ");
        label.setFont(GUIConst.FONT_LABEL);
        Dimension labelDim = new Dimension(60, 32);
        label.setPreferredSize(labelDim);
        toolBar.add(label);

        iSize = FillFormatDialog.styleStrings.length;
        Integer[] fillStyle = new Integer[iSize];

        ImageIcon iconFillStyle[] = new ImageIcon[iSize];
        for (i = 0; i < iSize; i++)
        {
            fillStyle[i] = new Integer(i);
            // Fill style icons come from the "fill/" folder, with the same index-as-code layout as
            // the line boxes.
            iconFillStyle[i] = createIcon("fill/"+FillFormatDialog.styleStrings[i]+"32");
            if (iconFillStyle[i] != null)
            {
                iconFillStyle[i].setDescription(FillFormatDialog.styleStrings[i]);
            }
        }

        fillStyleBox = createComboBox(iconFillStyle, fillStyle, 60, itemListener,
                CADResource.getString("label.fill.fillstyle"));
        // A stored fill style not below FillFormatDialog.styleStrings.length makes
        // setSelectedIndex throw IllegalArgumentException.
        fillStyleBox.setSelectedIndex(FillFormat.getDefaultFillFormat().getFillStyle());
        toolBar.add(fillStyleBox);

		fillColorButton = new JButton("");
		fillColorButton.setToolTipText(CADResource.getString("label.fill.fillcolor"));
        Dimension buttonDim = new Dimension(28, 28);
		fillColorButton.setMargin(new Insets(0,0,0,0));
        fillColorButton.setPreferredSize(buttonDim);
        fillColorButton.setMaximumSize(buttonDim);
        fillColorButton.setMinimumSize(buttonDim);
        fillColorButton.setActionCommand(FILL_COLOR_MODIFIER);
        fillColorButton.addActionListener(actionListener);
        GUIUtils.setButtonBackground(fillColorButton,
                FillFormat.getDefaultFillFormat().getFillColor());
        toolBar.add(fillColorButton);


		// The second fill colour has its own command, FILL_COLOR2_MODIFIER, so fireAction writes
		// it through setFillColor2.
		fillColor2Button = new JButton("");
		fillColor2Button.setToolTipText(CADResource.getString("label.fill.fillcolor2"));
        Dimension buttonDim2 = new Dimension(28, 28);
		fillColor2Button.setMargin(new Insets(0,0,0,0));
        fillColor2Button.setPreferredSize(buttonDim2);
        fillColor2Button.setMaximumSize(buttonDim2);
        fillColor2Button.setMinimumSize(buttonDim2);
        fillColor2Button.setActionCommand(FILL_COLOR2_MODIFIER);
        fillColor2Button.addActionListener(actionListener);
        GUIUtils.setButtonBackground(fillColor2Button,
                FillFormat.getDefaultFillFormat().getFillColor2());
        toolBar.add(fillColor2Button);

        iSize = FillFormatDialog.fillLineStyleStrings.length;
        Integer[] fillLineStyle = new Integer[iSize];

        ImageIcon iconFillLineStyle[] = new ImageIcon[iSize];
        for (i = 0; i < iSize; i++)
        {
            fillLineStyle[i] = new Integer(i);
            // Fill-line style icons are loaded from the "line/" folder, the same folder as the
            // line style icons.
            iconFillLineStyle[i] = createIcon("line/"+FillFormatDialog.fillLineStyleStrings[i]+"32");
            if (iconFillLineStyle[i] != null)
            {
                iconFillLineStyle[i].setDescription(FillFormatDialog.fillLineStyleStrings[i]);
            }
        }

        fillLineStyleBox = createComboBox(iconFillLineStyle, fillLineStyle, 60, itemListener,
                CADResource.getString("label.fill.filllinestyle"));
        fillLineStyleBox.setSelectedIndex(FillFormat.getDefaultFillFormat().getFillLineStyle());
        toolBar.add(fillLineStyleBox);

		fillLineColorButton = new JButton("");
		fillLineColorButton.setToolTipText(CADResource.getString("label.fill.filllinecolor"));
        Dimension buttonDim3 = new Dimension(28, 28);
		fillLineColorButton.setMargin(new Insets(0,0,0,0));
        fillLineColorButton.setPreferredSize(buttonDim3);
        fillLineColorButton.setMaximumSize(buttonDim3);
        fillLineColorButton.setMinimumSize(buttonDim3);
        fillLineColorButton.setActionCommand(FILL_LINE_COLOR_MODIFIER);
        fillLineColorButton.addActionListener(actionListener);
        GUIUtils.setButtonBackground(fillLineColorButton,
                FillFormat.getDefaultFillFormat().getFillLineColor());
        toolBar.add(fillLineColorButton);
    }

    //---------------------------------------------
    // Add Arrow Tool Bar
    //---------------------------------------------
    public void addArrowFormatControls(JToolBar toolBar,
                                       ItemListener itemListener)
    {
        // The arrow controls take no ActionListener because they include no button.
        int i, iSize = 0;
        JLabel label = new JLabel(CADResource.getString("label.arrow.text")+": ");
        label.setFont(GUIConst.FONT_LABEL);
        Dimension labelDim = new Dimension(60, 32);
        label.setPreferredSize(labelDim);
        toolBar.add(label);

        // The start and end boxes below are both built from these same code and icon arrays.
        iSize = ArrowDialog.arrowStrings.length;
        Integer[] arrows = new Integer[iSize];

        ImageIcon arrowIcons[] = new ImageIcon[iSize];
        for (i = 0; i < iSize; i++)
        {
            arrows[i] = new Integer(i);
            arrowIcons[i] = createIcon("arrow/"+ArrowDialog.arrowStrings[i]+"32");
            if (arrowIcons[i] != null)
            {
                arrowIcons[i].setDescription(ArrowDialog.arrowStrings[i]);
            }
        }


        startArrowBox = createComboBox(arrowIcons, arrows, 60, itemListener,
                CADResource.getString("label.arrow.startarrow"));
        // Index equals arrow code, so the default start and end arrows must be below
        // ArrowDialog.arrowStrings.length.
        startArrowBox.setSelectedIndex(Arrow.getDefaultArrow().getStartArrow());
        toolBar.add(startArrowBox);

        endArrowBox = createComboBox(arrowIcons, arrows, 60, itemListener,
                CADResource.getString("label.arrow.endarrow"));
        endArrowBox.setSelectedIndex(Arrow.getDefaultArrow().getEndArrow());
        toolBar.add(endArrowBox);
    }


    /**
     * Builds a combo box over Integer codes drawn by IconRenderer. The box is fixed at width x 28,
     * and the renderer is 15 pixels narrower; width 60 gives a 45x28 renderer. At most 5 rows show
     * in the drop-down.
     */
    public static JComboBox createComboBox(ImageIcon[] iconScheme,
                                           Integer[] codes, int width, ItemListener itemListener,
                                           String toolTipText)
    {
        IconRenderer renderer = new IconRenderer(iconScheme);
        Dimension iconDim = new Dimension(width, 28);
        Dimension rendererDim = new Dimension(width - 15, 28);
        renderer.setPreferredSize(rendererDim);
        JComboBox iconBox = new JComboBox(codes);
        iconBox.setToolTipText(toolTipText);
        iconBox.setMinimumSize(iconDim);
        iconBox.setPreferredSize(iconDim);
        iconBox.setMaximumSize(iconDim);
        iconBox.setRenderer(renderer);
        // Index 0 is selected before the listener is attached, so creating the box raises no item
        // event. Callers then set the real default.
        iconBox.setSelectedIndex(0);
        iconBox.setMaximumRowCount(5);
        iconBox.addItemListener(itemListener);
        return iconBox;

    }

    /**
     * Applies a quick-toolbar combo change to every selected shape. It returns early while
     * syncing, without a canvas, or with an empty selection. It matches the source box by
     * identity, edits the relevant format of each shape, then notifies the dispatcher once and
     * repaints. Events from sources other than a JComboBox change nothing.
     */
    public void fireItemStateChanged(DrawAdapter drawAdapter, ItemEvent e)
    {
        // Without this return, displaying a shape's format in the boxes would write that format
        // back into every selected shape.
        if (updatingFromModel)
            return;

        DrawCanvas currentDrawCanvas = drawAdapter.getDrawCanvas();
        if (currentDrawCanvas == null)
            return;

        Selection selection = currentDrawCanvas.getSelection();
        // With nothing selected, the box keeps its new value and no shape changes.
        if ((selection == null) || (selection.size() == 0))
        {
            return;
        }

        if (eventDispatcher == null)
        {
            eventDispatcher = new GraphEventDispatcher(drawAdapter);
        }

        // selection.getList() is the ObjectList later passed to fireShapePropertyChanged. Its own
        // getList() is the raw List iterated below, with each element cast to AbstractShape.
        List shapes = selection.getList().getList();
        boolean needUpdate = false;

        Object source = e.getSource();
        if (source instanceof JComboBox)
        {
            // A combo change fires DESELECTED for the old item and SELECTED for the new one.
            // Handling only SELECTED applies each change once.
            if (e.getStateChange() == ItemEvent.DESELECTED)
            {
                return;
            }

            JComboBox comboBox = (JComboBox) source;
            Iterator itr = null;

            // Component equality is identity, so the source must be one of the static boxes from
            // the most recent quick toolbar. A box from an older toolbar matches none of the
            // branches.
            if (comboBox.equals(fontNameBox))
            {
                String name = (String) fontNameBox.getSelectedItem();
                itr = shapes.iterator();
                while ((itr != null) && (itr.hasNext()))
                {
                    // The format is changed in place and then passed back through setFontFormat,
                    // so the shape gets the change whether or not its getter returns its own
                    // instance.
                    AbstractShape jfs = (AbstractShape) itr.next();
                    FontFormat fontFormat = jfs.getFontFormat();
                    fontFormat.setFontName(name);
                    jfs.setFontFormat(fontFormat);
                }
                // The font, line-style and line-width branches set needUpdate unconditionally. The
                // arrow and fill-style branches set it only when at least one shape had that
                // format.
                needUpdate = true;
            }
            else if (comboBox.equals(fontStyleBox))
            {
                int style = fontStyleBox.getSelectedIndex();
                itr = shapes.iterator();
                while ((itr != null) && (itr.hasNext()))
                {
                    AbstractShape jfs = (AbstractShape) itr.next();
                    FontFormat fontFormat = jfs.getFontFormat();
                    fontFormat.setFontStyle(style);
                    jfs.setFontFormat(fontFormat);
                }
                needUpdate = true;
            }
            else if (comboBox.equals(fontSizeBox))
            {
                // The chosen size string is converted with CommonUtil.s2i, so selecting "12" sets
                // size 12 on the font of every selected shape.
                int size = CommonUtil.s2i((String) fontSizeBox.getSelectedItem());
                itr = shapes.iterator();
                while ((itr != null) && (itr.hasNext()))
                {
                    AbstractShape jfs = (AbstractShape) itr.next();
                    FontFormat fontFormat = jfs.getFontFormat();
                    fontFormat.setFontSize(size);
                    jfs.setFontFormat(fontFormat);
                }
                needUpdate = true;
            }
            else if (comboBox.equals(startArrowBox))
            {
                int startArrow = startArrowBox.getSelectedIndex();
                itr = shapes.iterator();
                while ((itr != null) && (itr.hasNext()))
                {
                    AbstractShape jfs = (AbstractShape) itr.next();
                    Arrow arrow = jfs.getArrow();
                    // Shapes without an Arrow are skipped. Of two selected shapes where only one
                    // returns an Arrow, only that one changes, and needUpdate becomes true because
                    // of it.
                    if(arrow!=null){
                        arrow.setStartArrow(startArrow);
                        jfs.setArrow(arrow);
                        needUpdate = true;
                    }
                }
            }
            else if (comboBox.equals(endArrowBox))
            {
                int endArrow = endArrowBox.getSelectedIndex();
                itr = shapes.iterator();
                while ((itr != null) && (itr.hasNext()))
                {
                    AbstractShape jfs = (AbstractShape) itr.next();
                    Arrow arrow = jfs.getArrow();
                    if(arrow!=null){
                        arrow.setEndArrow(endArrow);
                        jfs.setArrow(arrow);
                        needUpdate = true;
                    }
                }
            }
            else if (comboBox.equals(lineStyleBox))
            {
                int style = lineStyleBox.getSelectedIndex();
                itr = shapes.iterator();
                while ((itr != null) && (itr.hasNext()))
                {
                    AbstractShape jfs = (AbstractShape) itr.next();
                    LineFormat lineFormat = jfs.getLineFormat();
                    // Shapes without a LineFormat are skipped, but needUpdate is still set after
                    // the loop.
                    if (lineFormat != null)
                    {
                        lineFormat.setLineStyle(style);
                        jfs.setLineFormat(lineFormat);
                    }
                }
                needUpdate = true;
            }
            else if (comboBox.equals(lineWidthBox))
            {
                int width = lineWidthBox.getSelectedIndex();
                itr = shapes.iterator();
                while ((itr != null) && (itr.hasNext()))
                {
                    AbstractShape jfs = (AbstractShape) itr.next();
                    LineFormat lineFormat = jfs.getLineFormat();
                    if (lineFormat != null)
                    {
                        lineFormat.setLineWidth(width);
                        jfs.setLineFormat(lineFormat);
                    }
                }
                needUpdate = true;
            }
            else if (comboBox.equals(fillStyleBox))
            {
                int fillStyle = fillStyleBox.getSelectedIndex();
                itr = shapes.iterator();
                while ((itr != null) && (itr.hasNext()))
                {
                    AbstractShape jfs = (AbstractShape) itr.next();
                    FillFormat fillFormat = jfs.getFillFormat();
                    // Only shapes that return a FillFormat are changed, and only they make
                    // needUpdate true.
                    if(fillFormat!=null){
                        fillFormat.setFillStyle(fillStyle);
                        jfs.setFillFormat(fillFormat);
                        needUpdate = true;
                    }
                }
            }
            else if (comboBox.equals(fillLineStyleBox))
            {
                int fillLineStyle = fillLineStyleBox.getSelectedIndex();
                itr = shapes.iterator();
                while ((itr != null) && (itr.hasNext()))
                {
                    AbstractShape jfs = (AbstractShape) itr.next();
                    FillFormat fillFormat = jfs.getFillFormat();
                    // Shapes without a FillFormat are skipped, while needUpdate is set after the
                    // loop regardless.
                    if (fillFormat != null)
                    {
                        fillFormat.setFillLineStyle(fillLineStyle);
                        jfs.setFillFormat(fillFormat);
                    }
                }
                needUpdate = true;
            }

            // Notifies once for the whole selection, then repaints so the canvas shows the new
            // formats at once.
            if (needUpdate)
            {
                eventDispatcher.fireShapePropertyChanged(selection.getList());
                currentDrawCanvas.repaint();
            }
        }
    }

    /**
     * Handles the five colour buttons. It returns true when the command is one of them, even after
     * a cancelled chooser or with nothing selected, and also while syncing. It returns false for
     * every other event, leaving those commands to the caller.
     */
    public boolean fireAction(DrawAdapter drawAdapter, ActionEvent actionEvent)
    {
        if (updatingFromModel)
            return true;

        String cmd = actionEvent.getActionCommand();
        Object source = actionEvent.getSource();
        // Only JButton sources qualify; a menu item carrying one of these commands returns false.
        if ((source == null) || (!(source instanceof JButton)))
            return false;

        if (LINE_COLOR_MODIFIER.equals(cmd) || FONT_COLOR_MODIFIER.equals(cmd) ||
                FILL_COLOR_MODIFIER.equals(cmd) || FILL_COLOR2_MODIFIER.equals(cmd) ||
                FILL_LINE_COLOR_MODIFIER.equals(cmd))
        {
            JButton button = (JButton) actionEvent.getSource();
            // The modal chooser starts at the button's background, which holds the last colour
            // picked or shown by notifyObjectSelected. It returns null when cancelled.
            Color color = JColorChooser.showDialog(button,
                    CADResource.getString("dialog.pickColor"),
                    button.getBackground());
            if (color == null)
            {
                return true;
            }

            // The button takes the new colour before the selection is checked, so with nothing
            // selected the toolbar keeps the colour but no shape receives it.
            GUIUtils.setButtonBackground(button, color);

            DrawCanvas currentDrawCanvas = drawAdapter.getDrawCanvas();
            if (currentDrawCanvas == null)
                return true;

            Selection selection = currentDrawCanvas.getSelection();
            if ((selection == null) || (selection.size() == 0))
            {
                return true;
            }

            if (eventDispatcher == null)
            {
                eventDispatcher = new GraphEventDispatcher(drawAdapter);
            }

            List shapes = selection.getList().getList();
            boolean needUpdate = false;

            Iterator itr = null;

            // Each branch skips shapes lacking the relevant format and sets needUpdate only when
            // one shape was changed. A line-colour pick with only format-less shapes selected
            // therefore fires no event and no repaint.
            if (LINE_COLOR_MODIFIER.equals(cmd))
            {
                itr = shapes.iterator();
                while ((itr != null) && (itr.hasNext()))
                {
                    AbstractShape jfs = (AbstractShape) itr.next();
                    LineFormat lineFormat = jfs.getLineFormat();
                    if(lineFormat!=null){
                        lineFormat.setLineColor(color);
                        jfs.setLineFormat(lineFormat);
                        needUpdate = true;
                    }
                }
            }
            else if (FONT_COLOR_MODIFIER.equals(cmd))
            {
                itr = shapes.iterator();
                while ((itr != null) && (itr.hasNext()))
                {
                    AbstractShape jfs = (AbstractShape) itr.next();
                    FontFormat fontFormat = jfs.getFontFormat();
                    if(fontFormat!=null){
                        fontFormat.setFontColor(color);
                        jfs.setFontFormat(fontFormat);
                        needUpdate = true;
                    }
                }
            }
            else if (FILL_COLOR_MODIFIER.equals(cmd))
            {
                itr = shapes.iterator();
                while ((itr != null) && (itr.hasNext()))
                {
                    AbstractShape jfs = (AbstractShape) itr.next();
                    FillFormat fillFormat = jfs.getFillFormat();
                    if(fillFormat!=null){
                        fillFormat.setFillColor(color);
                        jfs.setFillFormat(fillFormat);
                        needUpdate = true;
                    }
                }
            }
            else if (FILL_COLOR2_MODIFIER.equals(cmd))
            {
                itr = shapes.iterator();
                while ((itr != null) && (itr.hasNext()))
                {
                    AbstractShape jfs = (AbstractShape) itr.next();
                    FillFormat fillFormat = jfs.getFillFormat();
                    if(fillFormat!=null){
                        fillFormat.setFillColor2(color);
                        jfs.setFillFormat(fillFormat);
                        needUpdate = true;
                    }
                }
            }
            else if (FILL_LINE_COLOR_MODIFIER.equals(cmd))
            {
                itr = shapes.iterator();
                while ((itr != null) && (itr.hasNext()))
                {
                    AbstractShape jfs = (AbstractShape) itr.next();
                    FillFormat fillFormat = jfs.getFillFormat();
                    if (fillFormat != null)
                    {
                        fillFormat.setFillLineColor(color);
                        jfs.setFillFormat(fillFormat);
                        needUpdate = true;
                    }
                }
            }

            if (needUpdate)
            {
                eventDispatcher.fireShapePropertyChanged(selection.getList());
                currentDrawCanvas.repaint();
            }

            // Returns true even when no shape changed, because the command was recognised.
            return true;
        }
        return false;
    }

    /**
     * Copies the selection's formats into the quick toolbar. For each of font, line, arrow and
     * fill, the first shape in list order that has that format supplies all its values. With [A
     * without a font, B with a font, C with a font], the font controls show B's values even if C
     * differs. A format no shape has leaves its controls unchanged.
     */
    public void notifyObjectSelected(ObjectList ol)
    {
        if ((ol == null) || (ol.size() == 0))
        {
            return;
        }

        // Checks only three boxes, all created by the format-control methods that
        // createQuickToolBar calls. Before that toolbar exists, this method does nothing.
        if ((fontNameBox == null) || (lineStyleBox == null) || (fillStyleBox == null))
            return;

        // Set before any setSelectedItem or setSelectedIndex call below, because each may raise
        // item events that fireItemStateChanged must ignore. It is cleared at the end.
        updatingFromModel = true;

        FontFormat fontFormat = null;
        LineFormat lineFormat = null;
        Arrow arrow = null;
        FillFormat fillFormat = null;

        Iterator itr = ol.getList().iterator();
        while ((itr != null) && (itr.hasNext()))
        {
            AbstractShape shape = (AbstractShape) itr.next();
            fontFormat = shape.getFontFormat();
            if(fontFormat!=null)
                break;
        }

        if(fontFormat!=null){
            // A name that is not an installed font family leaves the name box on its current
            // entry.
            fontNameBox.setSelectedItem(fontFormat.getFontName());

            // after this event is fired, the item state change event will be automatically fired.
            fontStyleBox.setSelectedIndex(fontFormat.getFontStyle());
            fontSizeBox.setSelectedItem(CommonUtil.i2s(fontFormat.getFontSize()));

            GUIUtils.setButtonBackground(fontColorButton, fontFormat.getFontColor());
        }

        itr = ol.getList().iterator();
        while ((itr != null) && (itr.hasNext()))
        {
            AbstractShape shape = (AbstractShape) itr.next();
            lineFormat = shape.getLineFormat();
            if(lineFormat!=null)
                break;
        }

        if(lineFormat!=null){
            // Style and width values index the boxes directly. A value outside the box sizes makes
            // setSelectedIndex throw IllegalArgumentException.
            lineStyleBox.setSelectedIndex(lineFormat.getLineStyle());
            lineWidthBox.setSelectedIndex(lineFormat.getLineWidth());

            GUIUtils.setButtonBackground(lineColorButton, lineFormat.getLineColor());
        }

        itr = ol.getList().iterator();
        while ((itr != null) && (itr.hasNext()))
        {
            AbstractShape shape = (AbstractShape) itr.next();
            arrow = shape.getArrow();
            if(arrow!=null)
                break;
        }

        if(arrow!=null){
           // Start and end arrows come from the same shape, the first one in the list with an
           // Arrow.
           startArrowBox.setSelectedIndex(arrow.getStartArrow());
           endArrowBox.setSelectedIndex(arrow.getEndArrow());
        }

        itr = ol.getList().iterator();
        while ((itr != null) && (itr.hasNext()))
        {
            AbstractShape shape = (AbstractShape) itr.next();
            fillFormat = shape.getFillFormat();
            if(fillFormat!=null){
                break;
            }
        }

        if (fillFormat != null)
        {
            // The fill style, both fill colours, the fill-line style and the fill-line colour all
            // come from the first shape with a FillFormat.
            fillStyleBox.setSelectedIndex(fillFormat.getFillStyle());

            GUIUtils.setButtonBackground(fillColorButton, fillFormat.getFillColor());
            GUIUtils.setButtonBackground(fillColor2Button, fillFormat.getFillColor2());

            fillLineStyleBox.setSelectedIndex(fillFormat.getFillLineStyle());

            GUIUtils.setButtonBackground(fillLineColorButton, fillFormat.getFillLineColor());
        }

        updatingFromModel = false;
    }

    //---------------------------------------------
    // The Main Toolbar (File,Image,Text,Lines,...)
    //---------------------------------------------

    public JToolBar createToolBar(ActionListener actionListener)
    {
        // Builds, separated in order: file buttons, drawing tools with text alignment, layer
        // controls and processing buttons. The toolbar is not floatable, and building it replaces
        // the static layerNameField.
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);

        this.addFileButtons(toolBar, actionListener);
        toolBar.addSeparator();
        this.addGraphDrawButtons(toolBar, actionListener);
        toolBar.addSeparator();
        this.addLayerButtons(toolBar,actionListener);
        toolBar.addSeparator();
        this.addGraphProcessButtons(toolBar,actionListener);
        return toolBar;
    }


    /**
     * Builds font, arrow, line and fill controls. This assigns every static control field used by
     * fireItemStateChanged, fireAction and notifyObjectSelected, so those methods act on the quick
     * toolbar built last.
     */
    public JToolBar createQuickToolBar(ItemListener itemListener,
                                       ActionListener actionListener)
    {
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);

        this.addFontFormatControls(toolBar, itemListener, actionListener);

        toolBar.addSeparator();
        this.addArrowFormatControls(toolBar, itemListener);

        toolBar.addSeparator();
        this.addLineFormatControls(toolBar, itemListener, actionListener);

        toolBar.addSeparator();        
        this.addFillFormatControls(toolBar, itemListener, actionListener);

		//添加空白区
		JPanel panel = new JPanel();
		// A blank 600x30 panel takes up the toolbar space after the controls.
		panel.setPreferredSize(new Dimension(600,30));
		toolBar.add(panel);

        return toolBar;
    }

    /**
     * Creates a button with an icon from createIcon, a tooltip, an optional mnemonic, a command
     * and the listener. Text shows only when the icon file is missing.
     */
    public static JButton createButton(String text, String iconToolTip,
                                       String iconStrPath,
                                       char mnemonic,
                                       String actionCommand,
                                       ActionListener actionListener)
    {
        JButton button = new JButton(text, createIcon(iconStrPath));

        button.setToolTipText(iconToolTip);

        // KeyEvent.VK_UNDEFINED is 0. ' ' (32) passes this test and becomes a space mnemonic, as
        // on the location-tree button.
        if (mnemonic != KeyEvent.VK_UNDEFINED)
            button.setMnemonic(mnemonic);

        button.setActionCommand(actionCommand);
        button.addActionListener(actionListener);

        // With an icon, the text is cleared so only the picture shows. When createIcon returned
        // null, the text remains as the caption.
        if(button.getIcon()!=null)
            button.setText("");

        // Buttons for these commands are not passed to ObvilorUtil registration. Only
        // "cmd.changemodel" gets extra handling.
        if("cmd.file.printpreview".equals(actionCommand) ||
                "cmd.zoom.zoomin".equals(actionCommand) ||
                "cmd.zoom.zoomout".equals(actionCommand) ||
                "cmd.zoom.zoomsetup".equals(actionCommand) ||
                "cmd.changemodel".equals(actionCommand) ||
                "cmd.graph.layers".equals(actionCommand) ||
                "com.change.loctree".equals(actionCommand))
        {
            //对于快捷键不进行组件注册
            if ("cmd.changemodel".equals(actionCommand)) {
                  // The enabled state is read from ObvilorUtil.getEditMode once, when the button
                  // is created.
                  button.setEnabled(ObvilorUtil.getInstance().getEditMode());
            }
        }
        else
        {
            // "cmd.prior" goes to setProComp. Every other command not in the list above goes to
            // AddCompo, including grid, rotate and the applet toolbar's export buttons.
            if("cmd.prior".equals(actionCommand)){
                ObvilorUtil.getInstance().setProComp(button);
            }else
               ObvilorUtil.getInstance().AddCompo(button);
        }

        return button;
    }

    public static ImageIcon createIcon(String strPath)
    {
        // Lowercases the whole path before lookup, so "general/ZoomIn16" becomes
        // resource/general/zoomin16.gif and resource files must have lowercase names.
        String iconResourceStr = "resource/" + strPath + ".gif";
        iconResourceStr = iconResourceStr.toLowerCase();
        // Lookup goes through the current thread's context class loader, so the resource folder
        // must be visible to that loader.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = loader.getResource(iconResourceStr);
        // A missing icon prints its path to stderr and returns null. The builders here accept a
        // null icon and fall back to text.
        if (url == null)
        {
            System.err.println("Resource not found: " + iconResourceStr);
            return null;
        }
        else
        {
            return new ImageIcon(url);
        }
    }

    /**
     * Viewer toolbar: print preview, JPG, GIF and PNG export, layers, zoom and prior. The export
     * buttons issue the same commands as the whole-document export menu items. createButton does
     * not exclude "cmd.exporting.", so these buttons are passed to AddCompo, unlike those menu
     * items.
     */
    public void addViewAppletToolBar(JToolBar toolBar, ActionListener actionListener)
    {
		toolBar.add(createButton(
			CADResource.getString("menuitem.printpreview.label"),
			CADResource.getString("menuitem.printpreview.tooltip"),
			"general/PrintPreview16",
			CADResource.getChar("menuitem.printpreview.mnemonic"),
			"cmd.file.printpreview", actionListener));
        // The export buttons borrow the layers mnemonic key and use labels written in code.
        toolBar.add(createButton(
			"导出JPG",
			"导出JPG",
			"general/jpg",
			CADResource.getChar("menuitem.layers.mnemonic"),
			"cmd.exporting.jpg", actionListener));
        toolBar.add(createButton(
			"导出GIF",
			"导出GIF",
			"general/gif",
			CADResource.getChar("menuitem.layers.mnemonic"),
			"cmd.exporting.gif", actionListener));
        toolBar.add(createButton(
			"导出PNG",
			"导出PNG",
			"general/png",
			CADResource.getChar("menuitem.layers.mnemonic"),
			"cmd.exporting.png", actionListener));
		toolBar.add(createButton(
			CADResource.getString("menuitem.layers.label"),
			CADResource.getString("menuitem.layers.tooltip"),
			"general/layer16",
			CADResource.getChar("menuitem.layers.mnemonic"),
			"cmd.graph.layers", actionListener));
		toolBar.add(createButton(
			CADResource.getString("menuitem.zoom.zoomin.label"),
			CADResource.getString("menuitem.zoom.zoomin.tooltip"),
			"general/ZoomIn16",
			CADResource.getChar("menuitem.zoom.zoomin.mnemonic"),
			"cmd.zoom.zoomin", actionListener));
		toolBar.add(createButton(
			CADResource.getString("menuitem.zoom.zoomout.label"),
			CADResource.getString("menuitem.zoom.zoomout.tooltip"),
			"general/ZoomOut16",
			CADResource.getChar("menuitem.zoom.zoomout.mnemonic"),
			"cmd.zoom.zoomout", actionListener));
		toolBar.add(createButton(
			CADResource.getString("menuitem.zoom.zoomsetup.label"),
			CADResource.getString("menuitem.zoom.zoomsetup.tooltip"),
			"general/ZoomSetup16",
			CADResource.getChar("menuitem.zoom.zoomsetup.mnemonic"),
			"cmd.zoom.zoomsetup", actionListener));

		// The prior button has a label written in code and is handed to ObvilorUtil.setProComp.
		toolBar.add(createButton(
			"回退到上一层",
			"回退到上一层",
			"general/prior16",
			CADResource.getChar("menuitem.layers.mnemonic"),
			"cmd.prior", actionListener));
    }

    //资产数据菜单创建
    public static JMenu createAssetMenu(ActionListener actionListener)
    {
        // The asset menu has labels written in code and mnemonic 'A'. Its ' ' accelerator has an
        // empty mask, so none is bound.
        JMenu menu = createMenu("资产数据(A)",'A',' ',"");

        // Each item passes ' ' as mnemonic and accelerator with an empty mask, giving a space
        // mnemonic and no accelerator. The asset-binding commands match addBindMenu's, and the
        // layer-binding commands use a "cmd.grap." prefix.
        menu.add(createMenuItem("绑定资产","graph/BindPorts16",' ',' ',"","com.grap.addbind",actionListener));
        menu.add(createMenuItem("查看资产绑定","ibs/nav_icon_detreport",' ',' ',"","com.grap.viewbind",actionListener));
        menu.add(createMenuItem("绑定图层","graph/BindPorts16",' ',' ',"","cmd.grap.bindgraph",actionListener));
        menu.add(createMenuItem("查看图层绑定","ibs/nav_icon_detreport",' ',' ',"","cmd.grap.viewbindgraph",actionListener));

        //位置
        menu.addSeparator();
        // Location, equipment and measuring-point commands use a "com.data." prefix. None is on
        // the exclusion list, so each item is passed to AddCompo.
        menu.add(createMenuItem("创建位置","ibs/img_location_system",' ',' ',"","com.data.careat.location",actionListener));
        menu.add(createMenuItem("创建设备","ibs/btn_uneqnum",' ',' ',"","com.data.careat.equipment",actionListener));
        menu.add(createMenuItem("删除位置","ibs/img_location",' ',' ',"","com.data.remove.location",actionListener));
        menu.add(createMenuItem("撤装设备","ibs/exact",' ',' ',"","com.data.remove.equipment",actionListener));

        menu.addSeparator();
        menu.add(createMenuItem("添加测点","ibs/red",' ',' ',"","com.data.create.meapoint",actionListener));
        menu.add(createMenuItem("编辑测点","ibs/red",' ',' ',"","com.data.edit.meapoint",actionListener));

        menu.addSeparator();
        // The statistics submenu is built with new JMenu, so only its font is set. Its single item
        // carries "com.grap.addbind", the same command as the first binding item, so the listener
        // receives one command for both.
        JMenu statsMenu = new JMenu("统计分析报表");
        statsMenu.setFont(GUIConst.FONT_MENU);
        menu.add(statsMenu);
        statsMenu.add(createMenuItem("设备台帐","",' ',' ',"","com.grap.addbind",actionListener));

        return menu;
    }
}
