package obvilor.system;

import obvilor.system.common.FileOption;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

/**
 * ObviLor Server远程接口，它向客户提供IBS基本的数据库和文件的操作方法
 */
public interface IBSServerRemote extends Remote
{
	/**
	 * 获取当前服务器的URL
	 * 
	 * @return String
	 * @throws RemoteException
	 */
	String getURL() throws RemoteException;

	/**
	 * 返回一个数据库连接
	 * 
	 * @return Connection
	 * @throws RemoteException
	 * @throws SQLException
	 */
	Connection getDBConnection() throws RemoteException, SQLException;

	//*****************  ObviLorServer database options *****************//

	/** Also can use getDBConnection to implement this option. */
	Vector executeQuery(String sql) throws RemoteException;

	/** Also can use getDBConnection to implement this option. */
	boolean executeUpdate(String sql) throws RemoteException;

	//***************** Doclib options *****************//

	String getDoclibroot() throws RemoteException;

	/** Use FileOption to up or down load files. */
	void upLoadFile(FileOption file) throws RemoteException;
	
	/** Use FileOption to up or down load files. */
	FileOption downLoadFile(String filePathFromRoot)
			throws RemoteException;

	//***************** Drawlib options *****************//
	
	/** Get EquipmentDrawer config file. */
	FileOption getEqdrawCfgFile() throws RemoteException;

	/**
	 * Every method throws RemoteException because this interface extends Remote; any call can fail
	 * on the network even when the server-side work succeeds.
	 */
	String getDrawLibRoot() throws RemoteException;

	/**
	 * An RMI return value must be serializable, so the list and every element it holds must be
	 * too.
	 */
	List getDrawlibFiles() throws RemoteException;

	//***************** Execute client classes on server side *****************//

	/** This can given modules entend the methods of IBSServerRemote. */
	Double executeClass(String strClassName) throws RemoteException;
}
