/*
 * Gives tests a host on a page and lets them act as a user would. open builds an AppletViewer,
 * takes the applets named PM:a and LA:b and waits for the event queue to settle. The event helpers
 * then dispatch AWT events straight to components found by class and label, and shot, screen and
 * inked read back pixels. printed captures standard output, where the host writes documents and
 * status. close runs after each test and undoes what open and serve set up.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;
import org.junit.After;

/**
 * Starts the stand-in host on a page, then drives the applets' components with the events a user
 * makes, as the host's AWT delivers them to the 1.0 handlers.
 */
abstract class OnPage {
  /**
   * Not a URL, so AppletViewer reads it as a file path relative to the working directory.
   */
  static final String EXAMPLE = "example/page.html";
  AppletViewer host;
  PM pm;
  LA la;
  HttpServer server;

  /**
   * getApplet returns null when the page has no applet of a name, so either field can be null. The
   * cast fails if the named applet has another class.
   */
  void open(String page) throws Exception {
    host = new AppletViewer(page);
    pm = (PM)host.getApplet("PM:a");
    la = (LA)host.getApplet("LA:b");
    idle();
  }

  /**
   * Disposes every frame in the JVM, not only the host's, stops the server if serve ran, and
   * resets the static session and log state that all tests share.
   */
  @After
  public void close() {
    for (Frame f : Frame.getFrames())
      f.dispose();
    if (server != null)
      server.stop(0);
    IO.session = "";
    Log.quiet();
  }

  /**
   * Serves page at /page.html and the example files under /globin/tmp/s1/ only, where
   * IO.sess_to_url puts them for session s1.
   */
  String serve(String page) throws Exception {
    // Port 0 lets the system pick a free port, which is read back for the returned URL.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", x -> {
      String path = x.getRequestURI().getPath();
      // Strips the 15-character prefix /globin/tmp/s1/, so /globin/tmp/s1/seq0.fa reads
      // example/seq0.fa. Any other path gets a 404 with no body (length -1).
      byte[] b = path.equals("/page.html") ? page.getBytes()
        : path.startsWith("/globin/tmp/s1/") ? Files.readAllBytes(Paths.get("example", path.substring(15)))
        : null;
      x.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
      if (b != null)
        x.getResponseBody().write(b);
      x.close();
    });
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/page.html";
  }

  /**
   * Six rounds of flushing the toolkit, running everything queued on the event thread and sleeping
   * 50 ms. This lets events posted by earlier handlers, and native window work, also finish, which
   * takes at least 300 ms.
   */
  static void idle() throws Exception {
    for (int i = 0; i < 6; i++) {
      Toolkit.getDefaultToolkit().sync();
      EventQueue.invokeAndWait(() -> { });
      Thread.sleep(50);
    }
  }

  /**
   * The first component of class k inside c, with the given label for buttons and checkboxes.
   */
  static <T> T find(Container c, Class<T> k, String label) {
    for (Component d : c.getComponents()) {
      // Depth first: the children of an earlier container are searched before later siblings. With
      // a label, any match of class k that is not a Button is cast to Checkbox, so label must be
      // null for other classes.
      if (k.isInstance(d) && (label == null || label.equals(d instanceof Button
          ? ((Button)d).getLabel() : ((Checkbox)d).getLabel())))
        return k.cast(d);
      if (d instanceof Container) {
        T t = find((Container)d, k, label);
        if (t != null)
          return t;
      }
    }
    // When nothing matches, press and check then throw NullPointerException.
    return null;
  }

  static void press(Container c, String label) {
    Button b = find(c, Button.class, label);
    // Dispatched on the calling thread, so the handler has run by the time press returns.
    b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
  }

  static void check(Container c, String label, boolean on) {
    Checkbox b = find(c, Checkbox.class, label);
    // The state is set first, as a user's click would, and the event then carries it.
    b.setState(on);
    b.dispatchEvent(new ItemEvent(b, ItemEvent.ITEM_STATE_CHANGED, b,
      on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
  }

  static void mouse(Component c, int id, Point p) {
    // Drags carry button 1 down and other events carry no modifiers. The click count is always 1.
    int mods = (id == MouseEvent.MOUSE_DRAGGED) ? InputEvent.BUTTON1_DOWN_MASK : 0;
    c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, p.x, p.y, 1, false));
  }

  static void click(Component c, Point p) {
    mouse(c, MouseEvent.MOUSE_PRESSED, p);
    mouse(c, MouseEvent.MOUSE_RELEASED, p);
  }

  static void drag(Component c, Point p, Point q) {
    mouse(c, MouseEvent.MOUSE_PRESSED, p);
    // A single drag event goes straight to q, with no points between.
    mouse(c, MouseEvent.MOUSE_DRAGGED, q);
    mouse(c, MouseEvent.MOUSE_RELEASED, q);
  }

  /**
   * What c paints on a white ground.
   */
  static BufferedImage shot(Component c) {
    BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics g = img.getGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, img.getWidth(), img.getHeight());
    // Calls paint directly instead of reading the screen, so it works for a covered or unshown
    // component but holds only what paint draws.
    c.paint(g);
    return img;
  }

  /**
   * What the screen shows of c.
   */
  static BufferedImage screen(Component c) throws Exception {
    // The component must be showing. The result is real screen pixels, so another window on top
    // changes it.
    return new Robot().createScreenCapture(new Rectangle(c.getLocationOnScreen(), c.getSize()));
  }

  /**
   * Whether colour rgb is at p or next to it.
   */
  static boolean inked(BufferedImage img, Point p, Color rgb) {
    // Checks the 3x3 block around p, skipping pixels off the image. Alpha is masked off both
    // colours before comparing.
    for (int x = p.x - 1; x <= p.x + 1; x++)
      for (int y = p.y - 1; y <= p.y + 1; y++)
        if (x >= 0 && y >= 0 && x < img.getWidth() && y < img.getHeight()
            && (img.getRGB(x, y) & 0xffffff) == (rgb.getRGB() & 0xffffff))
          return true;
    return false;
  }

  /**
   * Standard output while r runs.
   */
  static String printed(Runnable r) {
    PrintStream out = System.out;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    System.setOut(new PrintStream(b, true));
    try {
      r.run();
    } finally {
      // The old stream is restored even if r throws.
      System.setOut(out);
    }
    return b.toString();
  }
}
