/*
 * Tests the PM applet's percent-match view, block view and text area on the example page, with
 * LA:b on the same page. They check that a selection in one view marks the others. In the percent
 * view, x is a position and y a percent, and each canvas's w2s maps them to pixels. Pixel checks
 * here use screen, so they read what is really shown after the applets' own painting.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.event.AdjustmentEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The percent-match and block views on the example page, joined to LA:b.
 */
public class PMTest extends OnPage {
  PM_Canvas view() { return find(pm, PM_Canvas.class, null); }

  BLK_Canvas blocks() { return find(pm, BLK_Canvas.class, null); }

  Point at(int x, int y) { return view().w2s.trans(new Point(x, y)); }

  /**
   * The PM's message area, where a selection's description is written.
   */
  String message() { return find(pm, TextArea.class, null).getText(); }

  /**
   * Two alignments and nine features load. Each segment is inked at its percent: (25,96), (75,90)
   * and (110,70).
   */
  @Test
  public void loadsBlockAndPercentMatchViews() throws Exception {
    open(EXAMPLE);
    assertEquals(2, pm.pmf.size());
    assertEquals(9, pm.features.features.size());
    BufferedImage img = screen(view());
    // each segment at its percent
    assertTrue(inked(img, at(25, 96), Color.black));
    assertTrue(inked(img, at(75, 90), Color.black));
    assertTrue(inked(img, at(110, 70), Color.black));
    assertTrue(inked(img, at(17, 45), Color.red)); // exon
    assertTrue(inked(img, at(35, 45), Color.black)); // alu, right: filled, base at 34
    assertFalse(inked(img, at(56, 45), Color.black)); // l1: outlined
    assertTrue(inked(img, at(95, 45), Color.black)); // line1, left: base at 96
    assertFalse(inked(img, at(89, 41), Color.black));
    img = screen(blocks());
    Transformer w2s = blocks().w2s;
    assertTrue(inked(img, w2s.trans(new Point(50, 66)), Color.black));
    assertTrue(inked(img, w2s.trans(new Point(50, 33)), Color.red)); // row-1 gene
    assertTrue(inked(img, w2s.trans(new Point(112, 33)), Color.red)); // and one on the left strand
  }

  /**
   * A click at (60,80) snaps to the segment holding x 60 at its percent, 90. The message then gets
   * the percent, the range and the nearest feature, and LA:b is marked at (60,64) and the block
   * view at (60,66).
   */
  @Test
  public void clickSelectsNearestSegmentInEveryView() throws Exception {
    open(EXAMPLE);
    click(view(), at(60, 80));
    assertEquals(new Point(60, 90), view().mark);
    assertTrue(message(), message().startsWith("90% [51,100]; 52 60 \"\" left L1\n"));
    TextCanvas t = find(pm, TextCanvas.class, null);
    assertArrayEquals(pm.pmf.format(0), t.s);
    assertEquals(63, t.selstart);
    assertEquals(new Point(60, 64), find(la, LA_Canvas.class, null).mark);
    assertEquals(new Point(60, 66), blocks().mark);
    // a page without a tag file
    Path page = Files.createTempFile("notags", ".html");
    // Only pmfile, given as a file URI, so the message ends after the range with no feature.
    Files.write(page, ("<applet code=PM.class name=PM:a width=640 height=520><param name=pmfile value="
      + Paths.get("example/example.lax").toUri() + "></applet>").getBytes());
    open(page.toString());
    press(pm, "Reset");
    click(view(), at(60, 80));
    assertTrue(message(), message().startsWith("90% [51,100]; \n"));
  }

  @Test
  public void dragZoomsAndShowsIntervalResetUnzooms() throws Exception {
    // positions from 1001, so a band placed by its width as if it were a position is lost
    Path dir = Files.createTempDirectory("shifted");
    // The sequences run 1001 to 1120 and 1001 to 1124, with one alignment made of a single 90%
    // segment. The tag file is empty.
    Files.write(dir.resolve("a.lax"), ("#:lax\ns {\n \"s0\" 1001 1120\n \"s1\" 1001 1124\n}\n"
      + "a {\n b 1001 1001\n e 1100 1104\n l 1001 1001 1100 1104 90\n}\n").getBytes());
    Files.write(dir.resolve("tags.txt"), new byte[0]);
    Files.write(dir.resolve("page.html"), ("<applet code=PM.class name=PM:a width=640 height=520>"
      + "<param name=pmfile value=a.lax><param name=tagfile value=tags.txt></applet>"
      + "<applet code=LA.class name=LA:b width=480 height=520><param name=alignfile value=a.lax>"
      + "</applet>").getBytes());
    open(dir.resolve("page.html").toString());
    LA_Canvas plot = find(la, LA_Canvas.class, null);
    BufferedImage b0 = screen(blocks()), l0 = screen(plot);
    // The drag at percent 70 from x 1020 to 1060 zooms the view to a world 40 wide from 1020. Both
    // the block view and LA:b get interval as a Point of (start, width).
    drag(view(), at(1020, 70), at(1060, 70));
    Rectangle w = view().world;
    assertEquals(1020, w.x, 1);
    assertEquals(40, w.width, 1);
    assertEquals(new Point(w.x, w.width), blocks().interval);
    assertEquals(new Point(w.x, w.width), plot.interval);
    idle();
    // the band on screen spans w in the block view and in LA:b
    BufferedImage b1 = screen(blocks()), l1 = screen(plot);
    // Probes 5 inside and 5 outside each band edge. A pixel counts as in the band when it changed
    // between the shots before and after the drag: with x 1020 and width 40, 1025 and 1055 change
    // while 1015 and 1065 do not.
    for (int x : new int[] { w.x - 5, w.x + 5, w.x + w.width - 5, w.x + w.width + 5 }) {
      boolean in = x > w.x && x < w.x + w.width;
      Point p = blocks().w2s.trans(new Point(x, 90));
      assertEquals("block view at " + x, in, b0.getRGB(p.x, p.y) != b1.getRGB(p.x, p.y));
      // y 1110 lies within sequence 1's range 1001 to 1124, so the probe falls on the plot.
      p = plot.w2s.trans(new Point(x, 1110));
      assertEquals("LA:b at " + x, in, l0.getRGB(p.x, p.y) != l1.getRGB(p.x, p.y));
    }
    press(pm, "Reset");
    // The whole x range comes back: 1001 with width 119, which is 1120 - 1001.
    assertEquals(new Rectangle(1001, 40, 119, 60), view().world);
    assertNull(blocks().interval);
  }

  /**
   * A block click writes the block's range and its gene feature, marks the block view at the
   * clicked point and marks LA:b at (60,64).
   */
  @Test
  public void blockClickShowsBlockAndFeatureAndMarksBothApplets() throws Exception {
    open(EXAMPLE);
    click(blocks(), blocks().w2s.trans(new Point(60, 66)));
    assertTrue(message().startsWith("    [1,100]; 3 98 \"example gene \" right GENE\n"));
    assertEquals(new Point(60, 66), blocks().mark);
    LA_Canvas plot = find(la, LA_Canvas.class, null);
    assertEquals(new Point(60, 64), plot.mark);
    // Lets the repaint reach the screen before the capture looks 5 pixels right of the mark.
    idle();
    Point q = plot.w2s.trans(plot.mark);
    assertTrue(inked(screen(plot), new Point(q.x + 5, q.y), Color.black)); // the circle, on screen
  }

  /**
   * After a click fills the text, values 0 and 5 are each sent as TRACK adjustments, and the
   * text's offset follows each one.
   */
  @Test
  public void scrollbarScrollsTextRows() throws Exception {
    open(EXAMPLE);
    click(view(), at(60, 80));
    idle();
    TextCanvas t = find(pm, TextCanvas.class, null);
    Scrollbar sb = find(pm, ActiveTextArea.class, null).sb;
    for (int v : new int[] { 0, 5 }) {
      // A programmatic setValue fires no AdjustmentEvent, so the event is dispatched by hand.
      sb.setValue(v);
      sb.dispatchEvent(new AdjustmentEvent(sb, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
        AdjustmentEvent.TRACK, v));
      idle();
      assertEquals(v, t.offset);
    }
  }
}
