/*
 * Singleton hub shared by a drawing applet. It holds the RMI server proxy, the current file and
 * the history of opened .ibx files, and the edit/simulation mode switch. It also parses the
 * configuration file into sections and manages the live data refresh that colours bound shapes.
 * setJndiName must run before any server call; until then the proxy is null and most server
 * methods fall back to null, false or their input. Bind info is a "$"-separated string of
 * key=value pairs, read and written by getBindData and getBindInfo. startTimer, stopTimer and
 * setRefreshPage drive timer tasks over refreshDataMap, warnDataMap and failureDataMap.
 */
package com.obvilor.util;

import com.obvilor.ibsdraw.applet.JFDrawApplet;
import com.obvilor.ibsdraw.gui.CADPane;
import com.obvilor.ibsdraw.gui.DrawAdapter;
import com.obvilor.ibsgraph.shape.base.AbstractObject;
import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.ibsgraph.shape.union.JFLayer;
import com.obvilor.ibsgraph.shape.union.JFPage;

import obvilor.system.IBSServerRemote;
import obvilor.system.common.FileOption;
import obvilor.system.common.FileOptionSer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

public class ObvilorUtil {
	/**
	 * Created lazily by getInstance; clearData resets the fields but keeps this same object.
	 */
	private static ObvilorUtil instance = null;
	String jndiName = "rmi://ibs-server.example:1099/IBSServer";
	private boolean remoteFile = false;
	private Frame parentFrame;
	private String filePath = "C:\\hhh.ibx";
	private String userId = "";
	private String drawLibRoot = "D:\\temp";
	/**
	 * Components whose enabled state follows setChangeModel: enabled in edit state, disabled in
	 * simulation.
	 */
	private java.util.Vector<Component> components = new java.util.Vector<Component>();
	private JApplet mainApplet;
	/**
	 * Starts true, is recomputed by setUserId and goes back to true in clearData.
	 */
	private boolean hasDele = true;
	private FileOption fileOption = null;
	/**
	 * History of distinct .ibx paths in opening order; binFileIndex counts its entries, so entry
	 * binFileIndex-1 is the current file.
	 */
	private ArrayList<String> openedBinFiles = new ArrayList<String>();
	private int binFileIndex = 0;
	/**
	 * Controls that setJFreeApplet disables while the history holds one file or none.
	 */
	private java.util.Vector<Component> proComps = new java.util.Vector<Component>();
	private boolean viewApplet = false;
	private boolean applet = true;
	private DrawAdapter drawPane = null;
	private int databaseType = 1; //数据库类型
	private String httpURL = null;
	private IBSServerRemote serverRemote = null;
	private boolean editMode = false;
	private boolean change = true;
	/**
	 * The section table parseLine is filling at the moment; it is replaced at each "[" header.
	 */
	private Hashtable<String, String> currentTable = new Hashtable<String, String>(0, 1);//存储当前Section表
	/**
	 * Sections keyed by the whole trimmed header line, brackets included, each mapping keys to
	 * values.
	 */
	public Hashtable<String, Hashtable> m_assort_table = new Hashtable<String,Hashtable>(0, 1);//分组对象
	
	/**
	 * 获取InbasisUtil实例
	 *
	 */
	public static ObvilorUtil getInstance(){
		// The check and the creation are not synchronized, so the first call is expected on a
		// single thread.
		if(instance == null){
			instance = new ObvilorUtil();				
		}
		return instance ;
	}
	
	/**
	 * 设置Applet是否为查看模式
	 *
	 */
	public void setViewApplet(boolean isViewApplet){
		viewApplet = isViewApplet;
	}
	
	/**
	 * 判断Applet是否为查看模式
	 *
	 */
	public boolean isViewApplet(){		
		return viewApplet; 
	}
	
	/**
	 * 设置JF接口
	 *
	 */
	public void setProComp(Component proComp){
		proComps.addElement(proComp);
	}
	
	/**
	 * 加载文档
	 *
	 */
	public void LoadURLFile(String docUrlpath){
		// drawPane must already be set through setDrawPane.
		drawPane.OpenURLFile(docUrlpath);
	}
	
	/**
	 * 加载.ibx文档
	 *
	 */
	 public void LoadURLBinFile(String docUrlpath){
	 	drawPane.OpenURLBinFile(docUrlpath);
	 }
		 
	/**
	 * 打开已加载过的Bin文件
	 *
	 */
	 public void setLoadBinFile(String comName){
	 	// "cmd.prior" steps back one file; any other command only reopens the current history
	 	// entry.
	 	if("cmd.prior".equals(comName)){
	 		//第一幅图没有上一层（同 setJFreeApplet 禁用按钮的条件）
	 		if(binFileIndex <= 1){
	 			return;
	 		}
	 		binFileIndex--;
	 		// Removes entries from the end down to index binFileIndex. Example: history A,B,C with
	 		// index 3 becomes index 2 and list A,B, and B is opened.
	 		for(int i=openedBinFiles.size()-1; i> binFileIndex-1; i--){
	 			if(i>=0 && i < openedBinFiles.size()){
		 			openedBinFiles.remove(i);		 				
	 			}
	 		}
	 	}
	 	// Opens the last entry left. This does nothing when the history is empty.
	 	if(binFileIndex-1 >= 0){
	 		String tfile = openedBinFiles.get(binFileIndex-1);
	 		if(tfile == null || tfile.length() == 0){
	 			return ;
	 		}
	 		drawPane.OpenURLBinFile(tfile);
	 		drawPane.repaint();
	 	}
	 }
	 
	 /**
	  * 在加载.ibx文件时设置所有加载过的文档路径
	  */
	public void setOpenBinFile(String tfile){
		// A path already in the history is not re-added and does not move the index, but it still
		// becomes the current file path.
		if(!openedBinFiles.contains(tfile)){
			openedBinFiles.add(tfile);
			binFileIndex++;
		}
		ObvilorUtil.getInstance().setFilePath(tfile);
		if(!viewApplet){
			setJFreeApplet();
		}
	}
	
	/**
	 * 设置接口控件加载状态
	 *
	 */
	public void setJFreeApplet(){
		for(Component proComp : proComps){
			// Same rule as the "cmd.prior" guard: with one file or none there is nothing to go
			// back to.
			if(binFileIndex<=1){
				proComp.setEnabled(false);
			}else{
				proComp.setEnabled(true);
			}
		}
	}
	
	/** 
	 * 获取全路径方法(Str)
	 */
	public String getDocPath(String fileName){
		try{   
		    // Prepends the server's document library root. On any failure, including no proxy yet,
		    // the name is returned unchanged.
		    return serverRemote.getDoclibroot() + fileName;
		   } catch ( java.lang.Exception ex ){
		    ex.printStackTrace() ;
		   }
		   return fileName;
	}
	
	/**
	 * 添加可以被改变状态的对象
	 *
	 */
	public void AddCompo(Component comp){
		components.addElement(comp);
	}
	
	/**
	 * 设置编辑模式、仿真模式
	 *
	 */
	public void setChangeModel(){
		// change true is the edit state with timers stopped; false is simulation with the refresh
		// and blink timers running.
		if(change){
			setChangeModel(false);
			startTimer();
		}else{
			setChangeModel(true);
			stopTimer();
		}
	}
	
	public boolean isChange(){
		return change;
	}
	
	/**
	 * 设置编辑模式、仿真模式
	 *
	 */
	public void setChangeModel(boolean flag){
		change = flag;
		// A JFDrawApplet rearranges its own split panel. Otherwise a CADPane shows its quick
		// toolbar only in edit state.
		if(mainApplet instanceof JFDrawApplet){
			((JFDrawApplet)mainApplet).setSplitPanel();
		}else if(drawPane instanceof CADPane) {
				((CADPane)drawPane).showQuickToolBar(flag);
		}
		for(int i=0; i < components.size(); i++){
			components.get(i).setEnabled(flag);
		}
	}
	
	/**
	 * 设置是否可进入编辑模式（editMold 参数），True为可以，false为不可以
	 *
	 */
	public void setEditMode(boolean edit){
		editMode = edit;
	}
	
	/**
	 * 获取是否可进入编辑模式
	 *
	 */
	public boolean getEditMode(){
		return editMode;
	}
	
	/**
	 * 设置.ibx基础库根路径
	 *
	 */
	public void setDrawLibRoot(String path){
		drawLibRoot = path;
	}
	
	/**
	 * 获取.ibx根路径
	 *
	 */
	public String getDrawLibRoot(){
		return drawLibRoot;
	}
	
	/**
	 * 设置用户，如果不是Admin组用户则不能删除文档集
	 *
	 */
	public void setUserId(String uid){
		userId = uid;
		//转义单引号，防止SQL注入
		String safeUid = uid == null ? null : uid.replace("'", "''");
		//查询出错时不能确认是Admin组用户，不能删除
		hasDele = false;
		Vector rows = executeDBQuery("select count(*) as COUNT " + 
				"from ibsgroupusers where userid='"+safeUid+"' and grpname='ADMIN'");
		if(rows != null && !rows.isEmpty()){
	 		HashMap ht = (HashMap)rows.get(0);		 		
	 		// Rows arrive as HashMaps keyed by column alias. Any COUNT other than the string "0"
	 		// grants deletion.
	 		if(ht.get("COUNT").equals("0")){
	 			hasDele = false;
	 		}else{
	 			hasDele = true;
	 		}
	 	}
	}
	
	/**
	 * 获取是否可以删除文档集
	 *
	 */
	public boolean getHasDele(){
		return hasDele;
	}
	/**
	 * 获取操作者ID
	 */
	public String getUserId(){
		return userId;
	}
	
	/**
	 * 设置SVden当前路径
	 *
	 */
	public void setFilePath(String tfile){
		filePath = tfile;
	}
	
	/**
	 * 获取SVden当前路径
	 *
	 */
	public String getFilePath(){
		return filePath;
	}
	
	/**
	 * 设置Applet主容器
	 *
	 */
	public void setMainApplet(JApplet applet){
		mainApplet = applet;
		Frame pFrame = null;
		// Walks up the AWT parent chain to the nearest Frame; parentFrame becomes null if there is
		// none.
		Container temp = applet.getParent();
		while(temp != null){
			if(temp instanceof Frame){
				pFrame = (Frame)temp;
				break;
			}
			temp = temp.getParent();
		}
		parentFrame = pFrame;
	}
	
	/**
	 * 设置画板对象
	 *
	 */
	public void setDrawPane(DrawAdapter drawPane){
		this.drawPane = drawPane;
	}
	
	/**
	 * 获取出入Frame
	 *
	 */
	public Frame getParent(){
		return parentFrame;
	}
	
	/**
	 * 判断是否为远程文件，True为远程，False为本地
	 *
	 */
	public boolean isRemoteFile(){
		return remoteFile;
	}
	
	/**
	 * 设置是否为远程文件，True为远程，False为本地
	 *
	 */
	public void setIsRemoteFile(boolean remote){
		remoteFile=remote;
	}
	
	/**
	 * 设置服务器键名
	 *
	 */
	public void setJndiName(String name){
		jndiName = name;
		try{
			// On lookup failure jndiName is still updated, but serverRemote keeps its previous
			// value.
			serverRemote = (IBSServerRemote) Naming.lookup(name);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 上传文件
	 *
	 */
	public void SaveFile(String path, byte[] buf) throws IOException{
		try{
			// Path and bytes travel together in one serializable object for the RMI call.
			FileOptionSer fos = new FileOptionSer();
			fos.setInformation(path, buf);
			serverRemote.upLoadFile(fos);
		}catch(Exception e){
			e.printStackTrace();
			//上传失败告诉调用者，文件没有保存
			throw new IOException("上传文件失败：" + path, e);
		}
	}
	
	/** 
	 * 获取服务器上指定路径上的绘图文档
	 */
	public FileOption getFile(String path){
		try{
			// The result is also kept in the shared fileOption field. On failure null is returned
			// and the field keeps its last value.
			fileOption = serverRemote.downLoadFile(path);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		return fileOption;
	}
	
	/**
	 * 获取上位机配置文件(eqdraw.cfg)
	 *
	 */
	public FileOption getEqdrawCfgFile(){
		try{
			// Failures are swallowed without a trace; readFile reports a null result in a dialog.
			fileOption = serverRemote.getEqdrawCfgFile();
		}catch(Exception e){
			return null;
		}
		return fileOption;
	}
	
	/**
	 * 数据库查询
	 *
	 */
	public Vector executeDBQuery(String sql){
		Vector rows = null;
		try{
			// Returns null on any failure, which callers treat the same as no rows. Each row is a
			// HashMap of column to value.
			rows = serverRemote.executeQuery(sql);
		}catch (Exception e){
			e.printStackTrace();
		 }
		return rows;
	}
	
	/**
	 * 获取库文档结构
	 *
	 */
	public List getLibRootFile(){
		List list = null;
		try{
			// Null on any failure, with nothing logged.
			list = serverRemote.getDrawlibFiles();
		}catch (Exception e){
		 }
		return list;
	}
	
	/**
	 * 数据库更新
	 *
	 */
	public boolean executeDBUpdate(String sql){
		boolean result = false;
		try{
			// false both when the update fails and when the server reports false.
			result = serverRemote.executeUpdate(sql);
		}catch (Exception e){
			e.printStackTrace();
		}
	    return result;
	}
	
	/**
	 * 清除数据
	 *
	 */
	public void clearData(){
		// Timers and the refresh, warning and failure maps are left untouched here.
		jndiName = "";
		remoteFile = false;//设置是否为远程文件    True为远程打开，false:为本机.
		parentFrame = null;//当前图标的父容器
		filePath = "";//当前文件路径
		userId = "";//用户ID
		drawLibRoot = "";
		
		components = new java.util.Vector<Component>();
		mainApplet = null;//当前Applet容器
		hasDele = true;
		
		fileOption = null;
		openedBinFiles = new ArrayList<String>();
		binFileIndex = 0;
		
		proComps = new java.util.Vector<Component>();
		viewApplet = false;
		drawPane = null;
		
		serverRemote = null;
		editMode = false;
		change = true;
		
		// Both tables become null, so getValue must not run until readFile rebuilds them.
		currentTable = null;
		m_assort_table = null;
	}
	
	/**
	 * 读取配置文件方法
	 *
	 */
	public void readFile(){
		// Fresh tables on every read, so sections from an earlier read are dropped.
		currentTable = new Hashtable<String, String>(0, 1);
		m_assort_table = new Hashtable<String,Hashtable>(0, 1);
		
		FileOption fo = getEqdrawCfgFile();
		if(fo == null){
			JOptionPane.showConfirmDialog(ObvilorUtil.getInstance().getParent(), "读取配置文件出错", "出错", JOptionPane.DEFAULT_OPTION);
			return;
		}
		// A null content array would throw here, before the try block below.
		ByteArrayInputStream fis = new ByteArrayInputStream(fo.getContent());
			try{
					// The file is decoded as GB2312. An encoding or read error ends parsing but
					// keeps the entries already parsed.
					InputStreamReader isr = new InputStreamReader(fis, "GB2312");
					  BufferedReader br = new BufferedReader(isr);
					  String line = new String();
					  while ((line = br.readLine()) != null){
						  line = line.trim(); //去掉首尾空格
						  // Trimming first lets indented headers, comments and pairs be recognised
						  // by their first character.
						  parseLine(line);
					  }
				}catch (Exception ne){
			  		ne.printStackTrace();		  
				}
	}
	
	/**
	 * 获取指定配置信息
	 *
	 */
	public String getValue(String area, String key){
		// An unknown section yields "", while a missing key in a known section yields null.
		Hashtable ht = m_assort_table.get(area);
		if (ht == null){
			return "";
		}
		
		return (String)ht.get(key);
	}
	
	/**
	 * 获取指定配置信息
	 *
	 */
	public Hashtable getValue(String area){
		Hashtable ht = m_assort_table.get(area);
		if (ht == null){
			return null;
		}
		return ht;	
	}
	
	/**
	 * 分析配置文件信息
	 *
	 */
	private void parseLine(String line){
		int i=0;
		
		// Blank lines are skipped.
		if(line.length() == 0){
		  return;
		}
		
		//以这几种字符开头的行为注释行，跳过
		if(line.indexOf("!") == 0 || 
		   line.indexOf("@") == 0 || line.indexOf("#") == 0 ||
		   line.indexOf("$") == 0 || line.indexOf("%") == 0 ||
		   line.indexOf("&") == 0 || line.indexOf("*") == 0 ||
		   line.indexOf("|") == 0 )
		{	
			return;
		}
		
		// Any line starting with "[" opens a new section, such as "[Server]". A repeated header
		// replaces the earlier section's table.
		if(line.indexOf("[") == 0){
			String area = line;
			currentTable = new Hashtable<String, String>(0, 100);
			m_assort_table.put(area,currentTable);
		}else{
			// Splits at the first "=", which must not be the first character. For example, "host =
			// a=b" stores key "host" with value "a=b". Pairs before any header go into the table
			// readFile created, which is not registered under any section.
			if((i = line.indexOf("=")) > 0){
				currentTable.put(line.substring(0, i).trim(), line.substring(i + 1, line.length()).trim());
			}
		}
	}
	
	/**
	 * 将绑定信息解析成Map
	 *
	 */
	public static HashMap<String, String> getBindData(String bindInfo){
		// Example: "meaType=SQL$refreshTime=2" gives {meaType=SQL, refreshTime=2}. Pieces without
		// "=", or starting with "=", are dropped, and a repeated key keeps its last value.
		HashMap<String, String> result = new HashMap<String, String>();
		if(bindInfo == null || bindInfo.equals("")){
			return result;
		}
		String[] data = bindInfo.split("\\$");
		for(int i = 0; i < data.length; i++){
			if(data[i] != null && data[i].indexOf("=") > 0){
				result.put(data[i].substring(0, data[i].indexOf("=")), data[i].substring(data[i].indexOf("=")+1));
			}
		}
		return result;
	}
	
	/**
	 * 将HashMap转换为绑定信息
	 *
	 */
	public static String getBindInfo(HashMap<String, String> bindData){
		// Inverse of getBindData. Pair order follows HashMap iteration, not insertion order. Empty
		// keys are skipped and a null value is written as "null".
		String result = "";
		if(bindData.size() <= 0){
			return result;
		}
		for(String key :bindData.keySet()){
			if(key == null || key.equals("")){
				continue;
			}
			String value = bindData.get(key);
			result += "$" + key + "=" + value;
		}
		// Every kept pair adds a leading "$", so only the first one is removed.
		if(result.startsWith("$"))
			result = result.substring(1);
		return result;
	}
	
	/**
	 * 将绑定信息插入到对象中
	 *
	 */
	public static void addBindInfo(AbstractObject shape, String newBindInfo){
		// New pairs override old ones with the same key. For example, old "a=1$b=2" plus new "b=3"
		// gives a=1 and b=3 in any order.
		HashMap<String, String> newBindData = getBindData(newBindInfo);
		HashMap<String, String> oldBindData = getBindData(shape.getBindInfo());
		oldBindData.putAll(newBindData);
		String finalBindInfo = getBindInfo(oldBindData);
		shape.setBindInfo(finalBindInfo);
	}
	
	/**
	 * 从对象中删除绑定信息
	 *
	 */
	public static void removeBindInfo(AbstractObject shape, String key){
		// Removing an absent key still rewrites the string, possibly in a different pair order.
		HashMap<String, String> bindData = getBindData(shape.getBindInfo());
		bindData.remove(key);
		String finalBindInfo = getBindInfo(bindData);
		shape.setBindInfo(finalBindInfo);
	}
	
	/**
	 * 判断当前是否为applet模式
	 *
	 */
	public boolean isApplet() {
		return applet;
	}

	/**
	 * 设置当前为applet模式
	 *
	 */
	public void setApplet(boolean applet) {
		this.applet = applet;
	}

	/**
	 * 获取数据库类型
	 *
	 */
	public int getDatabaseType() {
		return databaseType;
	}

	/**
	 * 设置当前数据库类型
	 *
	 */
	public void setDatabaseType(int databaseType) {
		this.databaseType = databaseType;
	}

	/**
	 * 获取当前AWTFrame
	 *
	 */
	public Frame getParentFrame() {
		return parentFrame;
	}

	/**
	 * 设置当前Frame
	 *
	 */
	public void setParentFrame(Frame parentFrame) {
		this.parentFrame = parentFrame;
	}

	/**
	 *	获取HTTP服务器地址
	 *
	 */
	public String getHttpURL() {
		return httpURL;
	}

	/**
	 * 设置http服务器名
	 *
	 */
	public void setHttpURL(String httpURL) {
		this.httpURL = httpURL;
	}
	
	/**
	 * 获取DrawPane
	 *
	 */
	public DrawAdapter getDrawPane(){
		return drawPane;
	}
	//*************************数据定时刷新部分******************************
	private Timer timer;//定时器，定时刷新背景色
	/**
	 * 启动定时刷新背景色定时器
	 *
	 */
	public void startTimer(){
		// A new Timer on each start. The blink task runs at once and then every 500 ms.
		timer = new Timer();
		timer.schedule(new WarningTask(), 0, 500);
		Collection<AbstractShape> shapes = refreshDataMap.values();
		for(AbstractShape shape : shapes){
			HashMap bindData = getBindData(shape.getBindInfo());
			String spanTime = (String)bindData.get("refreshTime");//刷新时间
			float refreshSeconds = 0;
			try{
				// refreshTime is in seconds, so "1.5" schedules a 1500 ms task. A missing or
				// unparseable value becomes 0 and that shape is never refreshed.
				refreshSeconds = Float.parseFloat(spanTime);
			}catch(Exception e){
				refreshSeconds = 0f;
			}
			if(refreshSeconds > 0){
				timer.schedule(new RefreshDataTask(shape),0,(long)(refreshSeconds * 1000));
			}
		}
	}
	
	/**
	 * 显示一个页面时调用：刷新、预警、失效表只保留该页的测点（绑定了meaType的图形），
	 * 仿真模式下为它们重新启动定时器
	 */
	public void setRefreshPage(JFPage page){
		// Stopping first cancels the old page's tasks and turns its blinking shapes green before
		// the maps are emptied.
		stopTimer();
		refreshDataMap.clear();
		warnDataMap.clear();
		failureDataMap.clear();
		for(JFLayer layer : page.getLayers()){
			for(Object obj : layer.getShapeList().getList()){
				AbstractShape shape = (AbstractShape)obj;
				// Only shapes whose bind info has a meaType key are tracked for refresh.
				if(getBindData(shape.getBindInfo()).get("meaType") != null)
					refreshDataMap.put(shape.getObjectId(), shape);
			}
		}
		// Timers restart only in simulation state.
		if(!change)
			startTimer();
	}
	
	/**
	 * 刷新一个图形中的值
	 *
	 */
	public void refreshData(AbstractShape shape){
		// A threshold that is missing or not a number counts as absent, so it never triggers.
		HashMap bindData = getBindData(shape.getBindInfo());
		String meaType = (String)bindData.get("meaType");//测量类型
		String meaValue = (String)bindData.get("meaValue");//测量类型值
		
		String warnUpStr = (String)bindData.get("warnUp");//预警上标
		Double warnUp = null;//预警上标
		if(warnUpStr != null){
			try{
				warnUp = Double.valueOf(warnUpStr);
			}catch(Exception e){
				warnUp = null;
			}
		}

		String warnDownStr = (String)bindData.get("warnDown");//预警下标
		Double warnDown = null;//预警下标
		if(warnDownStr != null){
			try{
				warnDown = Double.valueOf(warnDownStr);
			}catch(Exception e){
				warnDown = null;
			}
		}
		
		String failureUpStr = (String)bindData.get("failureUp");//报警上标
		Double failureUp = null;//报警上标
		if(failureUpStr != null){
			try{
				failureUp = Double.valueOf(failureUpStr);
			}catch(Exception e){
				failureUp = null;
			}
		}
		
		String failureDownStr = (String)bindData.get("failureDown");//报警下标
		Double failureDown = null;//报警下标
		if(failureDownStr != null){
			try{
				failureDown = Double.valueOf(failureDownStr);
			}catch(Exception e){
				failureDown = null;
			}
		}
		
		// Kept at 0.0 for a "测点名" type or an unknown type, which is still shown and checked below.
		Double value = 0.0;
		if(meaType != null && meaValue != null){
			if(meaType.equals("实数")){
				try{
					value = Double.valueOf(meaValue);
				}catch(Exception e){
					return;
				}
			}else if(meaType.equals("SQL")){
				// An SQL type runs meaValue as a query. A failed or empty result returns without
				// touching the shape.
				try{
					Vector vector= ObvilorUtil.getInstance().executeDBQuery(meaValue);
					if(vector == null || vector.size() <= 0){
						return;
					}
					HashMap map = (HashMap)vector.get(0);
					if(map.size()<=0){
						return;
					}
					// Takes the first value in the row map's iteration order, which for a
					// one-column query is that column.
					value = Double.parseDouble(String.valueOf(map.values().iterator().next()));
				}catch(Exception e){
					return;
				}
			}else if(meaType.equals("自定义类")){
				try{
					// Delegates to the server by class name. A null result is caught by the check
					// below.
					value = serverRemote.executeClass(meaValue);
				}catch(Exception e){
					return;
				}
			}else if(meaType.equals("测点名")){
				
			}
			if(value == null)
				return;
			//直接将value显示到界面
			shape.getLabel().setText(String.valueOf(value));
			shape.getFontFormat().setFontColor(Color.red);
			
			//判断是否变为告警状态
			if((warnUp != null && value >= warnUp)|| (warnDown != null && value <= warnDown)){
				//进入告警状态
				addWarnDataMap(shape);
			}else{
				// Reached when no warning bound is crossed. Bounds are inclusive: with warnUp 80
				// and warnDown 20, a value of 50 lands here but 80 or 20 would warn.
				removeWarnDataMap(shape);
			}
			
			//判断是否进入失效状态
			if((failureUp != null && value >= failureUp)|| (failureDown != null && value <= failureDown)){
				//进入失效状态
				addFailureDataMap(shape);
			}else{
				// The failure check runs second. When both bounds are crossed, addFailureDataMap
				// takes the shape back out of warnDataMap, so it blinks red only.
				removeFailureDataMap(shape);
			}
		}
	}
	
	/**
	 * 停止闪烁定时器，恢复原有的数据显示状态
	 *
	 */
	public void stopTimer(){
		// Cancelling drops every scheduled task. Only colours are restored; the maps keep their
		// shapes for the next start.
		if(timer != null)
			timer.cancel();
		Collection<AbstractShape> shapes = warnDataMap.values();
		for(AbstractShape shape : shapes){
			// Only shapes caught mid-blink on yellow need resetting, since the blink phase is
			// green.
			if(shape.getFillFormat().getFillColor().equals(Color.yellow)){
				shape.getFillFormat().setFillColor(Color.green);
			}
		}
		shapes = failureDataMap.values();
		for(AbstractShape shape : shapes){
			if(shape.getFillFormat().getFillColor().equals(Color.red)){
				shape.getFillFormat().setFillColor(Color.green);
			}
		}
		// Repaint so the restored colours show without waiting for another event.
		if(drawPane != null && drawPane.getDrawCanvas() != null)
			drawPane.getDrawCanvas().repaint();
	}
	
	/**
	 * 定时刷新数据状态的
	 *
	 */
	HashMap refreshDataMap = new HashMap();
	/**
	 * Returns the live map keyed by object id, which setRefreshPage refills and startTimer reads.
	 */
	public HashMap getRefreshDataMap(){
		return refreshDataMap;
	}
	
	/**
	 * Through the add methods a shape sits in at most one of warnDataMap and failureDataMap.
	 */
	HashMap warnDataMap = new HashMap();
	HashMap failureDataMap = new HashMap();
	public void addWarnDataMap(AbstractShape shape){
		// Moving into warning drops any failure entry but does not restore its fill colour.
		warnDataMap.put(shape.getObjectId(),shape);
		failureDataMap.remove(shape.getObjectId());
	}
	
	public void removeWarnDataMap(AbstractShape shape){
		//退出告警状态时恢复原有的背景色（同 stopTimer）
		if(warnDataMap.remove(shape.getObjectId()) != null && shape.getFillFormat().getFillColor().equals(Color.yellow)){
			shape.getFillFormat().setFillColor(Color.green);
		}
	}
	
	public void addFailureDataMap(AbstractShape shape){
		// Moving into failure drops any warning entry, also without resetting its fill.
		failureDataMap.put(shape.getObjectId(),shape);
		warnDataMap.remove(shape.getObjectId());
	}
	
	public void removeFailureDataMap(AbstractShape shape){
		//退出失效状态时恢复原有的背景色（同 stopTimer）
		if(failureDataMap.remove(shape.getObjectId()) != null && shape.getFillFormat().getFillColor().equals(Color.red)){
			shape.getFillFormat().setFillColor(Color.green);
		}
	}
	
	/**
	 * 定时更改预警图形颜色的线程
	 *
	 */
	class WarningTask extends TimerTask{
		/**
		 * Each tick flips green to yellow, or to red for failures. Any other fill goes to green,
		 * so a shape not yet green turns green first.
		 */
		public void run(){
			Collection<AbstractShape> shapes = warnDataMap.values();
			for(AbstractShape shape : shapes){
				if(shape.getFillFormat().getFillColor().equals(Color.green)){
					shape.getFillFormat().setFillColor(Color.yellow);
				}else{
					shape.getFillFormat().setFillColor(Color.green);
				}
			}
			shapes = failureDataMap.values();
			for(AbstractShape shape : shapes){
				if(shape.getFillFormat().getFillColor().equals(Color.green)){
					shape.getFillFormat().setFillColor(Color.red);
				}else{
					shape.getFillFormat().setFillColor(Color.green);
				}
			}
			// One repaint per tick covers both maps.
			if(drawPane != null && drawPane.getDrawCanvas() != null){
				drawPane.getDrawCanvas().repaint();
			}
		}
	}
	
	/**
	 * One task per refreshed shape, scheduled in startTimer at that shape's own refreshTime.
	 */
	class RefreshDataTask extends TimerTask{
		private AbstractShape shape;
		public RefreshDataTask(AbstractShape shape){
			this.shape = shape;
		}
		public void run(){
			if(shape != null){
				refreshData(shape);
			}
		}
	}
}
