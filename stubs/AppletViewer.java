import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * 浏览器中 applet 宿主的替身（stand-in for the browser's applet host, test sources only;
 * JDK 17 has none）。
 * <p>
 * 用法：AppletViewer 类名 [name=value ...]。参数即网页中 applet 的 param；文档和代码的基地址是
 * 当前工作目录的 file: 地址；showDocument 把地址打印到标准输出。applet 放进一个 JFrame，
 * 调用 init() 和 start() 后显示。参数 file=PATH 在 init() 之后调用 applet 的 loadFile(PATH)，
 * 就像网页中的脚本那样（JFDrawAppletSample）。
 */
public class AppletViewer implements AppletStub, AppletContext
{
    /** 参数名不分大小写，与浏览器相同 */
    private final Map<String, String> parameters = new HashMap<String, String>();

    private Applet applet;

    private boolean active = false;

    public static void main(String[] args) throws Exception
    {
        if (args.length == 0)
        {
            System.err.println("usage: AppletViewer APPLET_CLASS [name=value ...] [file=PATH]");
            System.exit(2);
        }
        start(args);
    }

    /**
     * 建立 applet、框架并启动，返回 applet
     */
    public static Applet start(String[] args) throws Exception
    {
        final AppletViewer viewer = new AppletViewer();
        for (int i = 1; i < args.length; i++)
        {
            int eq = args[i].indexOf('=');
            if (eq > 0)
                viewer.parameters.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
        }
        final Class<?> appletClass = Class.forName(args[0]);
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                try
                {
                    viewer.applet = (Applet) appletClass.getDeclaredConstructor().newInstance();
                }
                catch (Exception e)
                {
                    throw new IllegalStateException(e);
                }
                viewer.applet.setStub(viewer);
                JFrame frame = new JFrame(appletClass.getSimpleName());
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.getContentPane().add(viewer.applet);
                frame.setSize(1200, 800);
                viewer.applet.init();
                String file = viewer.getParameter("file");
                if (file != null)
                    viewer.loadFile(file);
                viewer.applet.start();
                viewer.active = true;
                frame.setVisible(true);
            }
        });
        return viewer.applet;
    }

    /** 网页脚本的 loadFile(PATH) 调用 */
    private void loadFile(String file)
    {
        try
        {
            Method method = applet.getClass().getMethod("loadFile", String.class);
            method.invoke(applet, file);
        }
        catch (NoSuchMethodException e)
        {
            System.err.println(applet.getClass().getName() + " has no loadFile(String)");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // AppletStub

    public boolean isActive()
    {
        return active;
    }

    public URL getDocumentBase()
    {
        try
        {
            return new File(System.getProperty("user.dir")).toURI().toURL();
        }
        catch (MalformedURLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public URL getCodeBase()
    {
        return getDocumentBase();
    }

    public String getParameter(String name)
    {
        return name == null ? null : parameters.get(name.toLowerCase());
    }

    public AppletContext getAppletContext()
    {
        return this;
    }

    /**
     * Does nothing, so the frame keeps its 1200 by 800 size; a browser would resize the applet's
     * area.
     */
    public void appletResize(int width, int height)
    {
    }

    // AppletContext：applet 只调用 showDocument，其余成员什么也不做

    public AudioClip getAudioClip(URL url)
    {
        return null;
    }

    /**
     * Gives null here, where a browser's context returns an image for url.
     */
    public Image getImage(URL url)
    {
        return null;
    }

    public Applet getApplet(String name)
    {
        return null;
    }

    /**
     * Null here, not an Enumeration of the page's applets as a browser gives.
     */
    public Enumeration<Applet> getApplets()
    {
        return null;
    }

    public void showDocument(URL url)
    {
        System.out.println(url);
    }

    public void showDocument(URL url, String target)
    {
        System.out.println(url);
    }

    public void showStatus(String status)
    {
    }

    public void setStream(String key, InputStream stream)
    {
    }

    public InputStream getStream(String key)
    {
        return null;
    }

    /**
     * Null here, not an Iterator over the keys passed to setStream.
     */
    public Iterator<String> getStreamKeys()
    {
        return null;
    }
}
