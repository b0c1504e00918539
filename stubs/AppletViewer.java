import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the applet host (a browser's Java plug-in or an applet viewer), which no current
 * JDK runs. It reads an HTML page, makes each <applet> named by its code attribute with its
 * <param> tags, calls init, shows it in a Frame of the tag's width and height and calls start.
 * There is no browser to navigate, so showStatus and showDocument print their argument on
 * standard output.
 */
public class AppletViewer implements AppletContext {
  URL page, codebase;
  Vector tags = new Vector();
  Vector applets = new Vector();

  static final Pattern TAG = Pattern.compile(
    "<(/?applet|param)\\b((?:[^>\"']|\"[^\"]*\"|'[^']*')*)>", Pattern.CASE_INSENSITIVE);
  static final Pattern ATTR = Pattern.compile(
    "([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");

  public static void main(String[] args) throws Exception {
    new AppletViewer(args[0]);
  }

  /**
   * where is a URL or a file path.
   */
  AppletViewer(String where) throws Exception {
    try {
      page = new URL(where);
    } catch (MalformedURLException e) {
      page = new File(where).toURI().toURL();
    }
    codebase = new URL(page, ".");
    InputStream is = page.openStream();
    String html = new String(is.readAllBytes());
    is.close();

    Tag t = null;
    Matcher m = TAG.matcher(html);
    while (m.find()) {
      String kind = m.group(1).toLowerCase();
      Hashtable a = attributes(m.group(2));
      if (kind.equals("applet")) {
        t = new Tag(a);
      } else if (kind.equals("param") && t != null && a.get("name") != null) {
        t.params.put(((String)a.get("name")).toLowerCase(), String.valueOf(a.get("value")));
      } else if (kind.equals("/applet") && t != null) {
        tags.addElement(t);
        t = null;
      }
    }

    // All applets are made and listed before any init, so each can find the others.
    int x = 0;
    for (Enumeration e = tags.elements(); e.hasMoreElements();) {
      t = (Tag)e.nextElement();
      String code = t.getParameter("code").replaceFirst("\\.class$", "");
      t.applet = (Applet)Class.forName(code).getDeclaredConstructor().newInstance();
      t.applet.setStub(t);
      applets.addElement(t.applet);
      int w = Integer.parseInt(t.getParameter("width"));
      t.frame = new Frame(String.valueOf(t.getParameter("name"))) {
        public boolean handleEvent(Event evt) {
          if (evt.id == Event.WINDOW_DESTROY)
            System.exit(0);
          return super.handleEvent(evt);
        }
      };
      t.frame.add("Center", t.applet);
      t.frame.setBounds(x, 0, w, Integer.parseInt(t.getParameter("height")));
      x += w;
    }
    // As in a browser, an applet is shown after its init and before its start.
    for (Enumeration e = tags.elements(); e.hasMoreElements();) {
      t = (Tag)e.nextElement();
      t.applet.init();
      t.frame.show();
      t.applet.start();
    }
  }

  /**
   * Names are lower-cased; values may be quoted with " or ' or bare.
   */
  static Hashtable attributes(String s) {
    Hashtable h = new Hashtable();
    Matcher m = ATTR.matcher(s);
    while (m.find()) {
      String v = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
      h.put(m.group(1).toLowerCase(), v);
    }
    return h;
  }

  /**
   * One <applet> tag: its attributes (so "name" answers as in browsers) and then its params, all
   * looked up without regard to case.
   */
  class Tag implements AppletStub {
    Hashtable params;
    Applet applet;
    Frame frame;

    Tag(Hashtable attributes) { params = attributes; }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return page; }
    public URL getCodeBase() { return codebase; }
    public String getParameter(String name) { return (String)params.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return AppletViewer.this; }
    public void appletResize(int width, int height) { }
  }

  public AudioClip getAudioClip(URL url) { return null; }
  public Image getImage(URL url) { return null; }

  public Applet getApplet(String name) {
    for (Enumeration e = applets.elements(); e.hasMoreElements();) {
      Applet a = (Applet)e.nextElement();
      if (name.equalsIgnoreCase(a.getParameter("name")))
        return a;
    }
    return null;
  }

  public Enumeration getApplets() { return applets.elements(); }

  public void showDocument(URL url) { System.out.println(url); }
  public void showDocument(URL url, String target) { System.out.println(url); }
  public void showStatus(String status) { System.out.println(status); }

  public void setStream(String key, InputStream stream) { }
  public InputStream getStream(String key) { return null; }
  public Iterator getStreamKeys() { return null; }
}
