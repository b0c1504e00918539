/*
 * Drives the LA dot plot applet through OnPage. Each test opens a page and acts on the plot,
 * buttons or checkboxes with dispatched AWT events. It then checks the loaded alignments, marks,
 * selected text, label readouts, painted pixels or what the launchers print. Positions are world
 * coordinates that the plot's w2s turns into pixels, so the checks follow any zoom or window size.
 * Session tests serve their page over a local HTTP server so that relative files resolve; the rest
 * load the example page from disk.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Color;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The dot plot applet on the example page and on pages with a session or with data.
 */
public class LATest extends OnPage {
  /**
   * Looked up afresh on each call, since every open builds a new host and a new LA.
   */
  LA_Canvas plot() { return find(la, LA_Canvas.class, null); }

  /**
   * Maps a world point to a plot pixel through the plot's current w2s, so after a zoom the same
   * world point gives a new pixel.
   */
  Point at(int x, int y) { return plot().w2s.trans(new Point(x, y)); }

  /**
   * Page text with LA:b, session s1 and example.lax. The text in more goes before the closing tag,
   * as for sequence files. The host's attribute pattern reads these unquoted values up to the
   * first space, quote or >.
   */
  static String sessionPage(String more) {
    return "<applet code=LA.class name=LA:b width=480 height=520><param name=sess value=s1>"
      + "<param name=file value=example.lax>" + more + "</applet>";
  }

  /**
   * Two alignments load. Points on them are inked black and a point off them is not. inked looks
   * at a 3x3 block, so a pixel of rounding in w2s still passes.
   */
  @Test
  public void loadsDotPlotOfEverySegment() throws Exception {
    open(EXAMPLE);
    assertEquals(2, la.af.size());
    BufferedImage img = shot(plot());
    assertTrue(inked(img, at(25, 25), Color.black));
    assertTrue(inked(img, at(75, 79), Color.black));
    assertTrue(inked(img, at(110, 39), Color.black));
    assertFalse(inked(img, at(25, 60), Color.black));
    assertNotNull(plot().frame); // the host's window, a subclass of Frame
  }

  /**
   * A drag from (20,30) to (60,70) zooms to a 40 by 40 box, checked to within 1 for rounding
   * through pixels. Reset gives (1,1,119,123), that is x 1 to 120 and y 1 to 124, the same whole
   * extent the Pip query reports.
   */
  @Test
  public void dragZoomsToBoxAndResetShowsWhole() throws Exception {
    open(EXAMPLE);
    drag(plot(), at(20, 30), at(60, 70));
    Rectangle w = plot().boundingbox();
    assertEquals(20, w.x, 1);
    assertEquals(30, w.y, 1);
    assertEquals(40, w.width, 1);
    assertEquals(40, w.height, 1);
    press(la, "Reset");
    assertEquals(new Rectangle(1, 1, 119, 123), plot().boundingbox());
  }

  /**
   * A click near (58,66) snaps the mark to the nearest alignment point (60,64). The text view then
   * holds format(0) with the selection on the column of x 60.
   */
  @Test
  public void clickMarksNearestAlignmentAndSelectsItsColumn() throws Exception {
    open(EXAMPLE);
    click(plot(), at(58, 66));
    assertEquals(new Point(60, 64), plot().mark);
    TextCanvas t = find(la, TextCanvas.class, null);
    assertArrayEquals(la.af.format(0), t.s);
    // 59 bases before x 60 and the insertion of 4 in seq1
    assertEquals(63, t.selstart);
    // The selected column holds base 60 of sequence 0 (index 59) in the first row and a match bar
    // in the third row.
    assertEquals(la.af.sequence(0).charAt(59), t.s[0].charAt(63));
    assertEquals('|', t.s[2].charAt(63));
  }

  /**
   * With Filter on, the alignment drawn at (110,39) vanishes while the one at (75,79) stays. Each
   * check takes a fresh shot, so it sees the state at that moment.
   */
  @Test
  public void filterHidesFilteredAlignmentsUntilUnchecked() throws Exception {
    open(EXAMPLE);
    check(la, "Filter", true);
    assertFalse(inked(shot(plot()), at(110, 39), Color.black));
    assertTrue(inked(shot(plot()), at(75, 79), Color.black));
    check(la, "Filter", false);
    assertTrue(inked(shot(plot()), at(110, 39), Color.black));
  }

  /**
   * Calls the methods a page's script can use. Loading only the text before the '# a repeat' line
   * gives one alignment, and reloading the file restores two. The loadString before loadURL drops
   * the count to one again, so the later count of two shows that loadURL itself loaded.
   */
  @Test
  public void pageCallsReplaceAlignmentMarkAndShowBand() throws Exception {
    open(EXAMPLE);
    String lax = new String(Files.readAllBytes(Paths.get("example/example.lax")));
    la.loadString(lax.substring(0, lax.indexOf("# a repeat")));
    assertEquals(1, la.af.size());
    la.loadFile("example/example.lax");
    assertEquals(2, la.af.size());
    la.loadString(lax.substring(0, lax.indexOf("# a repeat")));
    la.loadURL("example.lax");
    assertEquals(2, la.af.size());
    // make_selection(60) gives the same mark and text column as a click at x 60.
    la.make_selection(60);
    assertEquals(new Point(60, 64), plot().mark);
    assertEquals(63, find(la, TextCanvas.class, null).selstart);
    // The band from indicate_interval(20,30) should put ink inside x 20 to 30 and none at x 80.
    la.indicate_interval(20, 30);
    BufferedImage img = shot(plot());
    assertTrue(inked(img, at(25, 100), Color.black));
    assertFalse(inked(img, at(80, 10), Color.black));
  }

  /**
   * Mouse moves set each view's label. The plot shows "x,y", the percent view shows "x y%", and
   * the block view's label starts with x.
   */
  @Test
  public void mouseReadoutInEveryView() throws Exception {
    open(EXAMPLE);
    mouse(plot(), MouseEvent.MOUSE_MOVED, at(30, 40));
    assertEquals("30,40", find(la, Label.class, null).getText());
    PM_Canvas p = find(pm, PM_Canvas.class, null);
    mouse(p, MouseEvent.MOUSE_MOVED, p.w2s.trans(new Point(30, 70)));
    assertEquals("30 70%", find(pm, Label.class, null).getText());
    BLK_Canvas b = find(pm, BLK_Canvas.class, null);
    mouse(b, MouseEvent.MOUSE_MOVED, b.w2s.trans(new Point(40, 50)));
    assertTrue(find(pm, Label.class, null).getText().startsWith("40 "));
    // A click on the percent view fills the PM text view, and idle lets the queued events run
    // before the text is read.
    click(p, p.w2s.trans(new Point(60, 80)));
    idle();
    TextCanvas t = find(pm, TextCanvas.class, null);
    // The pointer is put ten character widths plus one pixel in, that is column 10 from 0, so the
    // label shows offset + 10 + 1.
    mouse(t, MouseEvent.MOUSE_MOVED, new Point(10 * t.fm.charWidth('M') + 1, 5));
    // the alignment starts at x 1
    assertEquals("" + (t.offset + 10 + 1), find(pm, Label.class, null).getText());
  }

  /**
   * The Debug checkboxes of both applets set and clear the same static Log.verbose. close calls
   * Log.quiet after each test.
   */
  @Test
  public void debugCheckboxTurnsVerboseLogOnAndOff() throws Exception {
    open(EXAMPLE);
    check(la, "Debug", true);
    assertTrue(Log.verbose);
    check(la, "Debug", false);
    assertFalse(Log.verbose);
    check(pm, "Debug", true);
    assertTrue(Log.verbose);
    check(pm, "Debug", false);
    assertFalse(Log.verbose);
  }

  /**
   * Opens a page that carries the alignment and both sequences inline, keeps its LA, then opens
   * the example page and compares text, bounds and both formatted rows. The lax text sits in
   * single quotes, which the host's patterns let span newlines, double quotes and >.
   */
  @Test
  public void dataParametersShowSamePlotAndTextAsFiles() throws Exception {
    String lax = new String(Files.readAllBytes(Paths.get("example/example.lax")));
    String s0 = new DNAInputStream(new FileInputStream("example/seq0.fa")).readall();
    String s1 = new DNAInputStream(new FileInputStream("example/seq1.fa")).readall();
    Path page = Files.createTempFile("data", ".html");
    Files.write(page, ("<applet code=LA.class name=LA:b width=480 height=520>"
      + "<param name=aligndata value='" + lax + "'><param name=seq0data value=" + s0
      + "><param name=seq1data value=" + s1 + "></applet>").getBytes());
    open(page.toString());
    // Kept here because the next open replaces la.
    LA data = la;
    open(EXAMPLE);
    assertEquals(la.af.toString(), data.af.toString());
    assertEquals(la.af.getBounds(), data.af.getBounds());
    assertArrayEquals(la.af.format(0), data.af.format(0));
    assertArrayEquals(la.af.format(1), data.af.format(1));
  }

  /**
   * On the example page the Sim, Dblast and Pip buttons are all disabled.
   */
  @Test
  public void launchersAreDisabledWithoutSession() throws Exception {
    open(EXAMPLE);
    for (String b : new String[] { "Sim", "Dblast", "Pip" })
      assertFalse(find(la, Button.class, b).isEnabled());
  }

  /**
   * Over HTTP with session s1 and both sequence files, Sim and Dblast each print a cgi-echo URL.
   * Its query decodes to a cgi-batch-align form that carries the sequence, the zoomed box, the
   * program and the session.
   */
  @Test
  public void simAndDblastSendLauncherFormForZoomedRegion() throws Exception {
    open(serve(sessionPage("<param name=seq0file value=seq0.fa><param name=seq1file value=seq1.fa>")));
    assertEquals(2, la.af.size());
    assertTrue(find(la, Button.class, "Sim").isEnabled());
    drag(plot(), at(20, 30), at(60, 70));
    Rectangle w = plot().boundingbox();
    for (String kind : new String[] { "sim", "Dblast" }) {
      // The sim program's button is labelled Sim, while the Dblast button is labelled with its
      // program name.
      String url = printed(() -> press(la, kind.equals("sim") ? "Sim" : kind)).trim();
      // The host prints what showDocument and showStatus receive, so printed captures the URL.
      assertTrue(url, url.startsWith("http://127.0.0.1/cgi-bin/cgi-echo/html?"));
      String form = URLDecoder.decode(url.substring(url.indexOf('?') + 1), "UTF-8");
      assertTrue(form, form.contains("<form method=get action=/cgi-bin/cgi-batch-align>"));
      assertTrue(form.contains("name=seq0   type=hidden value=\"seq0.fa\""));
      assertTrue(form.contains("name=x0     type=hidden value=" + w.x + ">"));
      // x1 is the box's right edge, x + width, which is 20 + 40 = 60 after this drag, give or take
      // rounding.
      assertTrue(form.contains("name=x1     type=hidden value=" + (w.x + w.width) + ">"));
      assertTrue(form.contains("name=y1     type=hidden value=" + (w.y + w.height) + ">"));
      assertTrue(form.contains("name=prog   type=hidden value=\"" + kind + "\""));
      assertTrue(form.contains("name=sess   type=hidden value=\"s1\""));
    }
  }

  /**
   * With no zoom, Pip's query carries the whole extent 1 to 120 by 1 to 124. The space in exons is
   * form-encoded as +, and the empty rmask values are still sent.
   */
  @Test
  public void pipSendsItsQueryString() throws Exception {
    // The exons value is in double quotes so that the host's attribute pattern keeps its space.
    open(serve(sessionPage("<param name=seq0file value=seq0.fa><param name=seq1file value=seq1.fa>"
      + "<param name=exonsfile value=\"ex ons\">")));
    assertEquals("http://127.0.0.1/cgi-bin/cgi-pip/?sess=s1&seq0=seq0.fa&seq1=seq1.fa&x0=1&x1=120"
      + "&y0=1&y1=124&exons=ex+ons&rmask0=&rmask1=&", printed(() -> press(la, "Pip")).trim());
  }

  /**
   * With only seq0file, pressing Sim prints nothing at all.
   */
  @Test
  public void launcherRefusesWithoutBothSequenceFiles() throws Exception {
    open(serve(sessionPage("<param name=seq0file value=seq0.fa>")));
    assertEquals("", printed(() -> press(la, "Sim")));
  }
}
