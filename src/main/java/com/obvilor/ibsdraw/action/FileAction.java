/*
 * Turns the editor's file commands into Swing dialogs and calls on the wrapped DrawAdapter. The
 * save and open methods each settle on a file name and then call adapter.saveFile or
 * adapter.openFile. The name comes from the current document, the save chooser in
 * getOutputFileName, a typed URL, or the path held by ObvilorUtil. The export methods map a
 * command string to an ExportBase. exportingFile then checks the canvas and the selection, works
 * out the output name, and loads the exporter with either the whole page or the selected shapes at
 * scale 1.0. It calls export or exportRMI, depending on ObvilorUtil.isRemoteFile.
 */
package com.obvilor.ibsdraw.action;

import com.obvilor.ibsdraw.draw.Selection;
import com.obvilor.ibsdraw.gui.DrawAdapter;
import com.obvilor.ibsdraw.gui.DrawCanvas;
import com.obvilor.ibsdraw.gui.GlobalSettings;
import com.obvilor.ibsdraw.gui.resource.CADResource;
import com.obvilor.ibsgraph.shape.union.JFPage;
import com.obvilor.ibsgraph.transfer.ExportBase;
import com.obvilor.ibsgraph.transfer.ExportCGM;
import com.obvilor.ibsgraph.transfer.ExportEMF;
import com.obvilor.ibsgraph.transfer.ExportEPS;
import com.obvilor.ibsgraph.transfer.ExportGIF;
import com.obvilor.ibsgraph.transfer.ExportJPG;
import com.obvilor.ibsgraph.transfer.ExportPDF;
import com.obvilor.ibsgraph.transfer.ExportPNG;
import com.obvilor.ibsgraph.transfer.ExportPPM;
import com.obvilor.ibsgraph.transfer.ExportSVG;
import com.obvilor.ibsgraph.transfer.ExportSWF;
import com.obvilor.ibsgraph.transfer.ExportTIFF;
import com.obvilor.ibsgraph.transfer.JFFileFilter;
import com.obvilor.util.ObvilorUtil;
import com.obvilor.utils.commonutil.CommonUtil;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class FileAction 
{
    /**
     * The adapter is both the target of every save, open and export and the parent Component that
     * the file choosers are shown over.
     */
    private DrawAdapter adapter;
    public FileAction(DrawAdapter adapter) {
        this.adapter = adapter;
    }
    
    public void newFile() {
        adapter.newFile();
    }
    
    /**
     * Saves under the current name when there is one. Otherwise the user picks a name first, with
     * the draw extension "ibx".
     */
    public boolean saveFile() {
    	String fileName = adapter.getFileName();
    	// A document that was loaded from a URL is treated as unnamed, so saving asks for a new
    	// target instead of reusing the URL.
    	if (fileName!=null && !fileName.equals("")
    			&& CommonUtil.isURLFile(fileName)){
    		fileName = "";
    	}
    	
    	if (fileName==null || fileName.equals("")){
	        fileName = getOutputFileName(adapter, 
	            "ibx", JFFileFilter.FILEDESC_DRAW);
    	}
        // If the chooser was cancelled, fileName is null here and is still handed to
        // adapter.saveFile; the returned flag comes from the adapter.
        return adapter.saveFile(fileName);
    }
    
    /**
     * Always prompts, even when the document already has a name.
     */
    public boolean saveasFile() {
        String fileName = getOutputFileName(adapter,
                "ibx", JFFileFilter.FILEDESC_DRAW);
        return adapter.saveFile(fileName);
    }
    
    /**
     * Same as saveasFile, but the chooser offers the "ibm" extension with the XML description.
     */
    public boolean saveasXMLFile() {
        String fileName = getOutputFileName(adapter,
                "ibm", JFFileFilter.FILEDESC_DRAW_XML);
        return adapter.saveFile(fileName);
    }
    
    /**
     * Saves without a dialog, to the path stored in ObvilorUtil, which the applet fills from its
     * fileName parameter.
     */
    public boolean saveasURLFile() {
    	String fileName = ObvilorUtil.getInstance().getFilePath();
    	return adapter.saveFile(fileName);
    }
    
    /**
     * Shows a save chooser that starts in the global path and is filtered to one extension. It
     * returns the absolute path with that extension, or null if the user cancels or declines to
     * overwrite. It does not change the global path.
     */
    public static String getOutputFileName(Component comp, String fileExt,
            String fileDesc) {
        JFileChooser fileChooser = new JFileChooser(GlobalSettings
                .getInstance().getGlobalPath());
        JFFileFilter fileFilter = new JFFileFilter();
        fileFilter.addExtension(fileExt);
        fileFilter.setDescription(fileDesc);
        fileChooser.setFileFilter(fileFilter);
        int returnVal = fileChooser.showSaveDialog(comp);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String fileName = fileChooser.getSelectedFile().getAbsolutePath();
            String xExt = "." + fileExt;
            // For example, "/work/plan" with ext "ibx" becomes "/work/plan.ibx", while
            // "/work/plan.ibx" is kept. The check is case-sensitive, so "plan.IBX" becomes
            // "plan.IBX.ibx".
            if (!fileName.endsWith(xExt))
                fileName += xExt;
            File file = new File(fileName);
            // The overwrite check runs on the name after the extension has been appended, so it
            // sees the file that will actually be written.
            if (file.exists()) {
                int confirm = JOptionPane.showConfirmDialog(ObvilorUtil.getInstance().getParent(),
                        CADResource.getString("savefile.fileexists"), CADResource
                                .getString("sys.warn"),
                        JOptionPane.YES_NO_OPTION);
                // Only an explicit Yes overwrites; No or closing the confirm dialog aborts.
                if (confirm != JOptionPane.YES_OPTION)
                    return null;
            }
            return fileName;
        } else
            return null;
    }
    
    /**
     * Lets the user pick an .ibx file and opens it through the adapter. It returns true only when
     * the adapter reports success.
     */
    public boolean openFile() {
        String fileName = adapter.getFileName();
        GlobalSettings global = GlobalSettings.getInstance();
        String filterPath = global.getGlobalPath();
        // The chooser opens at the current document's path when there is one, and otherwise at the
        // global path.
        if (fileName != null && fileName.length() > 0) {
            filterPath = fileName;
        }
        JFileChooser fileChooser = new JFileChooser(filterPath);
        JFFileFilter fileFilter = new JFFileFilter();
        fileFilter.addExtension("ibx");
        fileChooser.setFileFilter(fileFilter);
        int returnVal = fileChooser.showOpenDialog(adapter);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String path = fileChooser.getSelectedFile().getAbsolutePath();
            // The global path is updated only after a successful open, so later save and open
            // dialogs start near the last file that loaded.
            if (adapter.openFile(path)) {
                global.setGlobalPath(path);
                return true;
            }
            else return false;
        } else
            return false;
    }
    
    public boolean openURLFile(){
    	//弹出输入框，选择文件；
    	String aUrl = JOptionPane.showInputDialog(CADResource.getString("label.filetype.web.jfdraw"),"http://");
    	// If the input dialog is cancelled, aUrl is null and is passed to the adapter unchanged.
    	return adapter.openFile(aUrl);
    }

    /**
     * Handles only the PNG command and returns false for any other. The output name is taken from
     * the current ObvilorUtil file path, so no chooser is shown.
     */
    public boolean exportingRmiFile(String command){
		ExportBase dlg = null;
		boolean selection = false;
		if ("cmd.exporting.png".equals(command)) {
			dlg = new ExportPNG();
			String path = ObvilorUtil.getInstance().getFilePath();
			// For example, ".../v1/unit.ibx" becomes ".../v1/unit.png". String.replace changes
			// every occurrence of ".ibx" in the path.
			path = path.replace(".ibx", ".png");
			return exportingFile(dlg, selection, path);
		}
		return false;
    }
    
	/**
	 * Each format has a plain command, which exports the whole page, and a ".selection" command,
	 * which exports only the selected shapes.
	 */
	public boolean exportingFile(String command) {
		ExportBase dlg = null;
		boolean selection = false;
		if ("cmd.exporting.jpg".equals(command)) {
			dlg = new ExportJPG();
		} else if ("cmd.exporting.jpg.selection".equals(command)) {
			dlg = new ExportJPG();
			selection = true;
		} else if ("cmd.exporting.gif".equals(command)) {
			dlg = new ExportGIF();
		} else if ("cmd.exporting.gif.selection".equals(command)) {
			dlg = new ExportGIF();
			selection = true;
		} else if ("cmd.exporting.png".equals(command)) {
			dlg = new ExportPNG();
		} else if ("cmd.exporting.png.selection".equals(command)) {
			dlg = new ExportPNG();
			selection = true;
		} else if ("cmd.exporting.eps".equals(command)) {
			dlg = new ExportEPS();
		} else if ("cmd.exporting.eps.selection".equals(command)) {
			dlg = new ExportEPS();
			selection = true;
		} else if ("cmd.exporting.svg".equals(command)) {
			dlg = new ExportSVG();
		} else if ("cmd.exporting.svg.selection".equals(command)) {
			dlg = new ExportSVG();
			selection = true;
		} else if ("cmd.exporting.swf".equals(command)) {
			dlg = new ExportSWF();
		} else if ("cmd.exporting.swf.selection".equals(command)) {
			dlg = new ExportSWF();
			selection = true;
		} else if ("cmd.exporting.cgm".equals(command)) {
			dlg = new ExportCGM();
		} else if ("cmd.exporting.cgm.selection".equals(command)) {
			dlg = new ExportCGM();
			selection = true;
		} else if ("cmd.exporting.emf".equals(command)) {
			dlg = new ExportEMF();
		} else if ("cmd.exporting.emf.selection".equals(command)) {
			dlg = new ExportEMF();
			selection = true;
		} else if ("cmd.exporting.pdf".equals(command)) {
			dlg = new ExportPDF();
		} else if ("cmd.exporting.pdf.selection".equals(command)) {
			dlg = new ExportPDF();
			selection = true;
		} else if ("cmd.exporting.ppm".equals(command)) {
			dlg = new ExportPPM();
		} else if ("cmd.exporting.ppm.selection".equals(command)) {
			dlg = new ExportPPM();
			selection = true;
		} else if ("cmd.exporting.tiff".equals(command)) {
			dlg = new ExportTIFF();
		} else if ("cmd.exporting.tiff.selection".equals(command)) {
			dlg = new ExportTIFF();
			selection = true;
		} else {
			// An unknown command returns false before any dialog or canvas access.
			return false;
		}
		// Passing null as the output name makes exportingFile ask for a name, using the chosen
		// exporter's extension and description.
		return exportingFile(dlg, selection, null);
	}

	/**
	 * An empty or null outputFileName opens the save chooser; any other value is used as is. It
	 * returns false when there is no canvas, the selection is empty in selection mode, or no name
	 * was chosen, and true once the exporter has been invoked.
	 */
	public boolean exportingFile(ExportBase dlg, boolean selection, String outputFileName) {
		DrawCanvas canvas = adapter.getDrawCanvas();
        if (canvas == null)
            return false;
        JFPage page = canvas.getDrawPage();
        Selection sl = canvas.getSelection();
        // This check comes before the file dialog, so an empty selection is reported without
        // asking the user for a file name.
        if (selection && sl.size()==0) {
        	JOptionPane.showMessageDialog(ObvilorUtil.getInstance().getParent(),
                    CADResource.getString("invalid.shapeObject"), CADResource.getString("sys.warn"),
                    JOptionPane.ERROR_MESSAGE);
        	return false;
        }

        String fileName = null;
        if (outputFileName==null || outputFileName.equals("")){
        	fileName = getOutputFileName(adapter, 
    			dlg.getExportFileExt(), dlg.getExportFileDesc());
        }else{
        	fileName = outputFileName;
        }
        // This catches a cancelled chooser or a declined overwrite from getOutputFileName.
        if (fileName==null || fileName.equals("")) return false;
		// Remote export follows the selection flag too: the selected shapes, or the whole page with
		// the global grid and ruler settings. Scale is 1.0 in both cases.
		if (ObvilorUtil.getInstance().isRemoteFile()){
			if (selection)
				dlg.setList(sl.getList(), true, 1.0);
			else {
				GlobalSettings setting = GlobalSettings.getInstance();
				dlg.setPage(page, true, 1.0, 
	            		setting.isExportWithGrid(), setting.isExportWithRuler(),
	        	        canvas.isMetric(),
	        	        canvas.getGridFormat());
			}
			
			dlg.exportRMI(fileName);
		}else{
			// The local branch configures the exporter exactly as the remote one does, but writes
			// with export instead of exportRMI.
			if (!selection) {
				GlobalSettings setting = GlobalSettings.getInstance();
				dlg.setPage(page, true, 1.0, 
	            		setting.isExportWithGrid(), setting.isExportWithRuler(),
	        	        canvas.isMetric(),
	        	        canvas.getGridFormat());
	            dlg.export(fileName);
	        } else {
				dlg.setList(sl.getList(), true, 1.0);
			    dlg.export(fileName);
	        }
	    } 
		// The result of the export call is not consulted, so true means only that an export was
		// started.
		return true;	        
    }
}
