package obvilor.system.stub;

import com.obvilor.ibsgraph.shape.base.AbstractShape;
import com.obvilor.ibsgraph.shape.decorate.FillFormat;
import com.obvilor.ibsgraph.shape.rectangle.JFEllipse;
import com.obvilor.ibsgraph.shape.rectangle.JFRectangle;
import com.obvilor.ibsgraph.shape.union.JFPage;
import com.obvilor.ibsgraph.transfer.JFClipboard;

import obvilor.system.IBSServerRemote;
import obvilor.system.common.FileOption;
import obvilor.system.common.FileOptionSer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/**
 * IBS 服务器的替身（stand-in for the IBS server, test sources only）：
 * 在本机回环地址上以 RMI 提供 IBSServerRemote，数据库为内存 H2（由 ibsserver.sql 建表并填入样例数据），
 * doclib 与 drawlib 两个目录由 JDK HttpServer 以 HTTP 提供，eqdraw.cfg 取自 stubs/；启动时在 doclib 中写一幅样例图形
 * /eqdraw/location/PLANT.ibx。
 * <p>
 * 启动参数：[RMI 端口，默认 1099] [文件根目录，默认 target/ibsserver]
 */
public class IBSServer implements IBSServerRemote
{
	/** 注册表中的名字 */
	public static final String NAME = "IBSServer";

	/** 启动后的注册表与服务对象，保持强引用以免被回收 */
	private static Registry registry;
	private static IBSServer server;

	private final Connection connection;
	private final HttpServer httpServer;
	private final String httpRoot;
	private final Path doclib;
	private final Path drawlib;

	private IBSServer(int port, Path root) throws Exception
	{
		connection = DriverManager.getConnection("jdbc:h2:mem:ibs" + port);
		try (Statement st = connection.createStatement())
		{
			st.execute("RUNSCRIPT FROM 'classpath:/ibsserver.sql' CHARSET 'UTF-8'");
		}
		doclib = Files.createDirectories(root.resolve("doclib")).toAbsolutePath().normalize();
		drawlib = Files.createDirectories(root.resolve("drawlib")).toAbsolutePath().normalize();
		writeSample(doclib.resolve("eqdraw/location/PLANT.ibx"));
		Path served = doclib.getParent();
		httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		httpServer.createContext("/", exchange -> serve(exchange, served));
		httpServer.start();
		httpRoot = "http://127.0.0.1:" + httpServer.getAddress().getPort();
	}

	/**
	 * 启动替身：建注册表、导出服务对象并绑定为 IBSServer，然后返回（HTTP 与 RMI 线程保持进程运行）。
	 */
	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 1099;
		Path root = Paths.get(args.length > 1 ? args[1] : "target/ibsserver");
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		RMIServerSocketFactory loopback = p -> new ServerSocket(p, 0, InetAddress.getLoopbackAddress());
		server = new IBSServer(port, root);
		IBSServerRemote stub = (IBSServerRemote) UnicastRemoteObject.exportObject(server, 0, null, loopback);
		registry = LocateRegistry.createRegistry(port, null, loopback);
		registry.rebind(NAME, stub);
		System.out.println("IBS server stand-in: rmi://localhost:" + port + "/" + NAME
				+ "  doclib " + server.getDoclibroot() + "  drawlib " + server.getDrawLibRoot());
	}

	/**
	 * 样例图形（一号电厂位置图，已有时不覆盖）：绑定锅炉车间位置的矩形，和一个 SQL 测点（给水泵A 温度，预警上限 70）
	 */
	private static void writeSample(Path file) throws IOException
	{
		if (Files.exists(file))
		{
			return;
		}
		JFPage page = new JFPage();
		JFRectangle room = new JFRectangle(JFRectangle.KIND_RECT, 80, 80, 160, 80);
		room.getLabel().setText("锅炉车间");
		room.setToolTip("锅炉车间：单击查看设备和工单");
		room.setBindInfo("bindtable=locations$keyvalue=BOILER$id=2");
		JFEllipse point = new JFEllipse(300, 100, 40, 40);
		point.getFillFormat().setFillStyle(FillFormat.FILL_SOLID);
		point.getFillFormat().setFillColor(Color.green);
		point.getLabel().setXOffset(375);
		point.getLabel().setYOffset(120);
		point.setToolTip("给水泵A 温度");
		point.setBindInfo("meaType=SQL$meaValue=select meavalue from measurement where id=2$warnUp=70$refreshTime=2");
		for (AbstractShape shape : new AbstractShape[]{room, point})
		{
			JFClipboard.finishLoading(shape, page.newObjectId());
			page.getCurrentLayer().getShapeList().add(shape);
		}
		Files.createDirectories(file.getParent());
		Files.write(file, page.toBytes());
	}

	/** 以 HTTP 返回 served 目录下的文件，找不到时 404 */
	private static void serve(HttpExchange exchange, Path served) throws IOException
	{
		Path file = served.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
		if (!file.startsWith(served) || !Files.isRegularFile(file))
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] content = Files.readAllBytes(file);
		exchange.sendResponseHeaders(200, content.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(content);
		}
	}

	/**
	 * 文件名对应的本地文件：drawlib 或 doclib 地址下的名字，doclib、drawlib 目录中的绝对路径，或相对 doclib 根的路径
	 */
	private Path fileOf(String name) throws RemoteException
	{
		Path own = Paths.get(name).normalize();
		if (own.isAbsolute() && (own.startsWith(doclib) || own.startsWith(drawlib)))
		{
			return own;
		}
		Path base = doclib;
		String rest = name;
		if (name.startsWith(getDrawLibRoot()))
		{
			base = drawlib;
			rest = name.substring(getDrawLibRoot().length());
		}
		else if (name.startsWith(getDoclibroot()))
		{
			rest = name.substring(getDoclibroot().length());
		}
		Path file = base.resolve(rest.replaceFirst("^[/\\\\]+", "")).normalize();
		if (!file.startsWith(base))
		{
			throw new RemoteException("不在文件库中: " + name);
		}
		return file;
	}

	/**
	 * Never returns: every call throws RemoteException, so a client asking for the server's URL
	 * fails here.
	 */
	public String getURL() throws RemoteException
	{
		throw new RemoteException("IBS server stand-in: getURL is not offered");
	}

	/**
	 * Never returns a Connection: every call throws RemoteException, so clients must use
	 * executeQuery and executeUpdate instead.
	 */
	public Connection getDBConnection() throws RemoteException
	{
		throw new RemoteException("IBS server stand-in: getDBConnection is not offered");
	}

	public synchronized Vector executeQuery(String sql) throws RemoteException
	{
		Vector<HashMap<String, String>> rows = new Vector<HashMap<String, String>>();
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next())
			{
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 1; i <= meta.getColumnCount(); i++)
				{
					row.put(meta.getColumnLabel(i).toUpperCase(), rs.getString(i));
				}
				rows.add(row);
			}
			return rows;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public synchronized boolean executeUpdate(String sql) throws RemoteException
	{
		try (Statement st = connection.createStatement())
		{
			st.execute(sql);
			return true;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public String getDoclibroot() throws RemoteException
	{
		return httpRoot + "/doclib";
	}

	public void upLoadFile(FileOption file) throws RemoteException
	{
		Path target = fileOf(file.getName());
		try
		{
			Files.createDirectories(target.getParent());
			Files.write(target, file.getContent());
		}
		catch (IOException e)
		{
			throw new RemoteException("写文件失败: " + file.getName(), e);
		}
	}

	public FileOption downLoadFile(String filePathFromRoot) throws RemoteException
	{
		FileOptionSer file = new FileOptionSer();
		try
		{
			file.setInformation(filePathFromRoot, Files.readAllBytes(fileOf(filePathFromRoot)));
		}
		catch (IOException e)
		{
			throw new RemoteException("读文件失败: " + filePathFromRoot, e);
		}
		return file;
	}

	public FileOption getEqdrawCfgFile() throws RemoteException
	{
		try (InputStream in = IBSServer.class.getResourceAsStream("/eqdraw.cfg"))
		{
			if (in == null)
			{
				throw new RemoteException("eqdraw.cfg 不在类路径上");
			}
			FileOptionSer file = new FileOptionSer();
			file.setInformation("eqdraw.cfg", in.readAllBytes());
			return file;
		}
		catch (IOException e)
		{
			throw new RemoteException("读 eqdraw.cfg 失败", e);
		}
	}

	public String getDrawLibRoot() throws RemoteException
	{
		return httpRoot + "/drawlib";
	}

	/** drawlib 下所有文件（含子目录）的 HTTP 地址 */
	public List getDrawlibFiles() throws RemoteException
	{
		List<String> files = new ArrayList<String>();
		try (Stream<Path> walk = Files.walk(drawlib))
		{
			walk.filter(Files::isRegularFile).sorted().forEach(p -> files.add(httpRoot + "/drawlib/"
					+ drawlib.relativize(p).toString().replace(File.separatorChar, '/')));
		}
		catch (IOException e)
		{
			throw new RemoteException("列出 drawlib 失败", e);
		}
		return files;
	}

	/**
	 * 实例化指定的类，作为 Callable 调用，返回其数值
	 */
	public Double executeClass(String strClassName) throws RemoteException
	{
		try
		{
			Callable<?> callable = (Callable<?>) Class.forName(strClassName).getDeclaredConstructor().newInstance();
			return Double.valueOf(((Number) callable.call()).doubleValue());
		}
		catch (Exception e)
		{
			throw new RemoteException("执行类失败: " + strClassName, e);
		}
	}
}
