/*
 * Panel that browses and edits one kind of shape library, either element libraries or templates. A
 * combo lists the matching files under the draw-library root, which is either a server listing or
 * a local directory. Picking a file reads its bytes into a JFLibrary shown by a LibCanvas. The
 * static menu builders give popup items whose commands all come back to actionPerformed, together
 * with the combo's lib.select. library, fileName and files are shared by every operation, and a
 * modified library is confirmed via confirmSave before another library replaces it.
 */
package com.obvilor.ibsdraw.gui.dialog;

import com.obvilor.ibsdraw.action.FileAction;
import com.obvilor.ibsdraw.gui.DrawAdapter;
import com.obvilor.ibsdraw.gui.DrawCanvas;
import com.obvilor.ibsdraw.gui.GUIConst;
import com.obvilor.ibsdraw.gui.resource.CADResource;
import com.obvilor.ibsgraph.geom.JFPoint;
import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.ibsgraph.shape.union.AbstractLibrary;
import com.obvilor.ibsgraph.shape.union.JFGroup;
import com.obvilor.ibsgraph.shape.union.JFLibElem;
import com.obvilor.ibsgraph.shape.union.JFLibrary;
import com.obvilor.util.ObvilorUtil;
import com.obvilor.utils.commonutil.CommonUtil;
import com.obvilor.utils.io.DownloadURLFile;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * 图元库（type 1，文件 .ibl）或模板库（type 2，文件 .ibt）面板：
 * 上方是图库根路径下该类文件的下拉框，下方是显示当前库的 {@link LibCanvas}
 *
 * @see com.obvilor.ibsdraw.gui.dialog.LibContainer
 */
public class LibPanel extends JPanel implements ActionListener
{
    /**
     * Only 1 means element library; any other value is handled as template by getExtension and
     * getTypeName.
     */
    private int type;

    /**
     * May be null, and insertCurrLibInto then does nothing.
     */
    private DrawAdapter drawAdapter;

    private LibCanvas canvas;

    private JComboBox fileCombo;

    /**
     * 下拉框各项对应的文件（本地路径或地址）
     */
    private List<String> files = new ArrayList<String>();

    /**
     * 当前库；没有打开的库时为 null
     */
    private AbstractLibrary library;

    /**
     * 当前库的文件；新建未保存的库为 null
     */
    private String fileName;

    /**
     * 程序改变下拉框时不打开文件
     */
    private boolean updating = false;

    /**
     * 构造函数
     * @param type 1 图元库，2 模板库
     * @param drawAdapter 插入库元素的画板
     */
    public LibPanel(int type, DrawAdapter drawAdapter)
    {
        super(new BorderLayout());
        this.type = type;
        this.drawAdapter = drawAdapter;

        fileCombo = new JComboBox();
        fileCombo.setFont(GUIConst.FONT_LABEL);
        // This command lets actionPerformed tell combo changes apart from popup menu commands.
        fileCombo.setActionCommand("lib.select");
        fileCombo.addActionListener(this);
        add(fileCombo, BorderLayout.NORTH);

        canvas = new LibCanvas(type, this);
        add(new JScrollPane(canvas), BorderLayout.CENTER);

        // The first listed file is opened at once. If reading it fails, an error dialog appears
        // during construction and library stays null.
        refreshFileList();
        if (!files.isEmpty())
            openLibrary(files.get(0));
        else
            updateCanvas();
    }

    /**
     * 文件扩展名：图元库 ibl，模板库 ibt
     */
    public String getExtension()
    {
        return type == 1 ? JFLibrary.EXT_LIBRARY : JFLibrary.EXT_TEMPLATE;
    }

    private String getTypeName()
    {
        return CADResource.getString(type == 1 ? "label.library.library" : "label.library.template");
    }

    /**
     * 图库根路径下本类型的库文件：根路径是地址时取服务器的文件列表，否则取本地目录
     */
    public List<String> listLibraryFiles()
    {
        List<String> result = new ArrayList<String>();
        String root = ObvilorUtil.getInstance().getDrawLibRoot();
        String ext = "." + getExtension();
        if (CommonUtil.isURLFile(root))
        {
            // Server entries are turned into text with String.valueOf and kept as given, without
            // sorting.
            List list = ObvilorUtil.getInstance().getLibRootFile();
            if (list != null)
            {
                for (Iterator it = list.iterator(); it.hasNext();)
                {
                    // The extension test ignores case, so "Flow.IBL" matches a type-1 panel.
                    String name = String.valueOf(it.next());
                    if (name.toLowerCase().endsWith(ext))
                        result.add(name);
                }
            }
        }
        else if (root != null)
        {
            // listFiles returns null when the root is not a readable directory, which gives an
            // empty list.
            File[] list = new File(root).listFiles();
            if (list != null)
            {
                // Sorting by path gives the combo a stable order on each refresh.
                Arrays.sort(list);
                for (int i = 0; i < list.length; i++)
                {
                    if (list[i].isFile() && list[i].getName().toLowerCase().endsWith(ext))
                        result.add(list[i].getAbsolutePath());
                }
            }
        }
        return result;
    }

    /**
     * 重新列出库文件，并在下拉框中选中当前库的文件
     */
    private void refreshFileList()
    {
        files = listLibraryFiles();
        // A file opened or saved outside the root is appended so it stays selectable.
        if (fileName != null && !files.contains(fileName))
            files.add(fileName);
        // removeAllItems, addItem and setSelectedIndex all fire lib.select, and this flag makes
        // actionPerformed ignore those events.
        updating = true;
        fileCombo.removeAllItems();
        for (String name : files)
            fileCombo.addItem(shortName(name));
        // Index -1 leaves nothing selected when the current library is new and unsaved, or when
        // none is open.
        fileCombo.setSelectedIndex(fileName == null ? -1 : files.indexOf(fileName));
        updating = false;
    }

    private static String shortName(String name)
    {
        // The last '/' or '\' wins. For example, "libs\\flow.ibl" gives "flow.ibl", and a name
        // with no separator gives -1, so the whole name is kept.
        int i = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(i + 1);
    }

    /**
     * 显示一个库（可为 null）
     */
    private void setLibrary(AbstractLibrary library, String fileName)
    {
        this.library = library;
        // The fields are set before refreshFileList, so the combo selects the new file.
        this.fileName = fileName;
        canvas.setLibrary(library);
        refreshFileList();
        updateCanvas();
    }

    private void updateCanvas()
    {
        // 没有库时也保留一行空格子的大小，右键菜单（新建、打开）才有地方弹出
        canvas.setPreferredSize((library == null ? new JFLibrary() : library).getPreferredSize());
        canvas.revalidate();
        canvas.repaint();
    }

    /**
     * 打开库文件：地址用 DownloadURLFile 下载，否则读本地文件
     * @return 是否成功
     */
    public boolean openLibrary(String name)
    {
        try
        {
            byte[] data;
            if (CommonUtil.isURLFile(name))
            {
                InputStream in = DownloadURLFile.openDownloadStream(name);
                // A null stream becomes an IOException so that it takes the same error path as a
                // failed read.
                if (in == null)
                    throw new IOException("下载失败");
                data = in.readAllBytes();
            }
            else
            {
                data = Files.readAllBytes(new File(name).toPath());
            }
            JFLibrary lib = new JFLibrary();
            lib.fromBytes(data);
            // The current library and file are replaced only after the bytes parse. On failure
            // both stay as they were, and the refresh below puts the combo back on the current
            // file.
            setLibrary(lib, name);
            return true;
        }
        catch (IOException e)
        {
            JOptionPane.showMessageDialog(ObvilorUtil.getInstance().getParent(),
                    "不能打开" + getTypeName() + "：" + name,
                    CADResource.getString("sys.warn"), JOptionPane.ERROR_MESSAGE);
            refreshFileList();
            return false;
        }
    }

    /**
     * 把当前选中的库元素复制一份，以其中心放到画板的可视区域中心（双击库元素时调用）
     */
    public void insertCurrLibInto()
    {
        JFLibElem elem = canvas.getLastPickedElement();
        DrawCanvas drawCanvas = drawAdapter == null ? null : drawAdapter.getDrawCanvas();
        if (elem == null || drawCanvas == null)
            return;
        // The element is cloned so the library keeps its own copy.
        AbstractShape copy = (AbstractShape) elem.getElement().clone();
        JFPoint from = copy.getBounds().getCenter();
        JFPoint to = drawCanvas.getViewCenter();
        // The shift is the view centre minus the shape's centre. For example, a centre of (10,20)
        // and a view centre of (300,200) give moveBy(290,180).
        copy.moveBy(to.getX() - from.getX(), to.getY() - from.getY());
        // addShape 分配新编号，放入当前图层并选中，记录撤销步骤
        drawCanvas.addShape(copy);
    }

    /**
     * 把图形加入当前库（多个图形组合为一个元素）；没有打开的库时新建一个
     * @param shapes AbstractShape 的列表
     */
    public void addToLibrary(List shapes)
    {
        if (shapes == null || shapes.isEmpty())
            return;
        AbstractShape element;
        // One shape is stored as a clone of itself, and several are cloned and wrapped in one
        // JFGroup. The shapes on the drawing are not changed.
        if (shapes.size() == 1)
        {
            element = (AbstractShape) ((AbstractShape) shapes.get(0)).clone();
        }
        else
        {
            List copies = new ArrayList();
            for (Iterator it = shapes.iterator(); it.hasNext();)
                copies.add(((AbstractShape) it.next()).clone());
            element = new JFGroup(copies);
        }
        if (library == null)
            setLibrary(new JFLibrary(), null);
        library.addElement(element);
        updateCanvas();
    }

    public boolean isModified()
    {
        // With no open library this is false, so confirmSave lets the action go ahead.
        return library != null && library.isModified();
    }

    /**
     * 保存当前库；新建的库先询问文件名
     */
    public void saveLibrary()
    {
        if (library == null)
            return;
        String name = fileName == null ? askSaveName() : fileName;
        // A null name, from cancelling or a blank entry, writes nothing and leaves the library
        // modified.
        if (name != null)
            writeLibrary(name);
    }

    /**
     * 当前库另存为
     */
    public void saveLibraryAs()
    {
        if (library == null)
            return;
        String name = askSaveName();
        if (name != null)
            writeLibrary(name);
    }

    /**
     * 询问保存的文件名：图库根路径是地址时输入名称，保存在根路径下；否则用文件选择框
     */
    private String askSaveName()
    {
        String root = ObvilorUtil.getInstance().getDrawLibRoot();
        String ext = getExtension();
        if (CommonUtil.isURLFile(root))
        {
            String name = JOptionPane.showInputDialog(this, getTypeName() + "名称：");
            if (name == null || name.trim().length() == 0)
                return null;
            name = name.trim();
            // The extension is appended unless it is already there, ignoring case. For example,
            // "flow" in a type-1 panel becomes root + "/flow.ibl", and a slash is added only if
            // root lacks one.
            if (!name.toLowerCase().endsWith("." + ext))
                name += "." + ext;
            return root + (root.endsWith("/") ? "" : "/") + name;
        }
        return FileAction.getOutputFileName(this, ext, getTypeName() + " (*." + ext + ")");
    }

    /**
     * 写库文件：地址用 ObvilorUtil.SaveFile 上传，否则写本地文件
     */
    private void writeLibrary(String name)
    {
        try
        {
            byte[] data = library.toBytes();
            if (CommonUtil.isURLFile(name))
                ObvilorUtil.getInstance().SaveFile(name, data);
            else
                Files.write(new File(name).toPath(), data);
            // The modified flag and fileName change only after the write succeeds, so Save As
            // switches the panel to the new file.
            library.setModified(false);
            fileName = name;
            refreshFileList();
        }
        catch (IOException e)
        {
            JOptionPane.showMessageDialog(ObvilorUtil.getInstance().getParent(),
                    "不能保存" + getTypeName() + "：" + name,
                    CADResource.getString("sys.warn"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * 当前库有修改时询问是否保存
     * @return false 表示用户取消（或保存没有完成）
     */
    private boolean confirmSave()
    {
        if (!isModified())
            return true;
        int answer = JOptionPane.showConfirmDialog(ObvilorUtil.getInstance().getParent(),
                CADResource.getString("libdialog.savemodified"),
                CADResource.getString("sys.warn"), JOptionPane.YES_NO_CANCEL_OPTION);
        // Yes counts as done only if the save cleared the modified flag. A cancelled name or a
        // failed write returns false.
        if (answer == JOptionPane.YES_OPTION)
        {
            saveLibrary();
            return !isModified();
        }
        // No discards the changes, while Cancel or closing the prompt returns false.
        return answer == JOptionPane.NO_OPTION;
    }

    /**
     * 打开库：图库根路径是地址时从服务器的文件列表中选择，否则用文件选择框
     */
    private void chooseLibrary()
    {
        String root = ObvilorUtil.getInstance().getDrawLibRoot();
        String name = null;
        if (CommonUtil.isURLFile(root))
        {
            List<String> list = listLibraryFiles();
            if (list.isEmpty())
            {
                JOptionPane.showMessageDialog(ObvilorUtil.getInstance().getParent(),
                        "没有" + getTypeName() + "文件", CADResource.getString("sys.warn"),
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            String[] names = new String[list.size()];
            for (int i = 0; i < names.length; i++)
                names[i] = shortName(list.get(i));
            Object picked = JOptionPane.showInputDialog(this, "选择" + getTypeName() + "：",
                    getTypeName(), JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
            if (picked != null)
                name = list.get(Arrays.asList(names).indexOf(picked));
        }
        else
        {
            // The chooser opens in the root directory.
            JFileChooser chooser = new JFileChooser(root);
            chooser.setFileFilter(new FileNameExtensionFilter(
                    getTypeName() + " (*." + getExtension() + ")", getExtension()));
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
                name = chooser.getSelectedFile().getAbsolutePath();
        }
        // The save prompt comes only after a file was picked, so cancelling the picker never asks
        // about unsaved changes.
        if (name != null && confirmSave())
            openLibrary(name);
    }

    /**
     * 菜单和下拉框的事件
     */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        if ("lib.select".equals(command))
        {
            int index = fileCombo.getSelectedIndex();
            // Events during refreshFileList, an empty selection and picking the already open file
            // are ignored.
            if (updating || index < 0 || files.get(index).equals(fileName))
                return;
            if (confirmSave())
                openLibrary(files.get(index));
            else
                refreshFileList();
            return;
        }
        if ("lib.new".equals(command))
        {
            if (confirmSave())
                setLibrary(new JFLibrary(), null);
            return;
        }
        if ("lib.open".equals(command))
        {
            chooseLibrary();
            return;
        }
        if ("lib.close".equals(command))
        {
            // Closing sets library and fileName to null, so the canvas shows the empty-library
            // size.
            if (confirmSave())
                setLibrary(null, null);
            return;
        }
        if ("lib.save".equals(command))
        {
            saveLibrary();
            return;
        }
        if ("lib.saveas".equals(command))
        {
            saveLibraryAs();
            return;
        }

        // 以下针对右键选中的库元素
        JFLibElem elem = canvas.getLastPickedElement();
        if (elem == null)
            return;
        if ("lib.remove".equals(command))
        {
            library.removeElement(elem);
            updateCanvas();
        }
        else if ("lib.tooltip".equals(command))
        {
            AbstractShape shape = elem.getElement();
            String tip = JOptionPane.showInputDialog(this, "提示信息：", shape.getToolTip());
            // A cancelled input returns null and changes nothing. An empty string is stored as the
            // new tooltip.
            if (tip != null)
            {
                shape.setToolTip(tip);
                // The shape is edited in place, so the library has to be marked modified by hand.
                library.setModified(true);
            }
        }
    }

    private static void addItem(JPopupMenu menu, String text, String command, LibPanel panel)
    {
        JMenuItem item = new JMenuItem(text);
        item.setFont(GUIConst.FONT_MENU);
        item.setActionCommand(command);
        // Every popup item reports to this panel's actionPerformed.
        item.addActionListener(panel);
        menu.add(item);
    }

    /**
     * 当前元素的菜单：删除、提示信息
     */
    private static void addElementMenus(JPopupMenu menu, LibPanel panel)
    {
        addItem(menu, CADResource.getString("button.remove"), "lib.remove", panel);
        addItem(menu, CADResource.getString("cmd.set.tooltip"), "lib.tooltip", panel);
    }

    /**
     * 库文件的菜单：新建、打开、保存、另存为、关闭
     */
    private static void addFileMenus(JPopupMenu menu, LibPanel panel)
    {
        String name = panel.getTypeName();
        addItem(menu, CADResource.getString("button.new") + name, "lib.new", panel);
        addItem(menu, "打开" + name + "...", "lib.open", panel);
        addItem(menu, CADResource.getString("menuitem.savefile.label") + name, "lib.save", panel);
        addItem(menu, name + "另存为...", "lib.saveas", panel);
        addItem(menu, "关闭" + name, "lib.close", panel);
    }

    /**
     * 图元库中当前元素的菜单
     */
    public static void addCurrLibraryMenus(JPopupMenu menu, LibPanel panel)
    {
        // Element and template panels share the same builders, so the public menu methods differ
        // only in which set they add.
        addElementMenus(menu, panel);
    }

    /**
     * 图元库文件的菜单
     */
    public static void addLibraryMenus(JPopupMenu menu, LibPanel panel)
    {
        addFileMenus(menu, panel);
    }

    /**
     * 模板库中当前元素的菜单
     */
    public static void addCurrTemplateMenus(JPopupMenu menu, LibPanel panel)
    {
        addElementMenus(menu, panel);
    }

    /**
     * 模板库文件的菜单
     */
    public static void addTemplateMenus(JPopupMenu menu, LibPanel panel)
    {
        addFileMenus(menu, panel);
    }
}
