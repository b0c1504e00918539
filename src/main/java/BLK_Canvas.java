/*
 * Draws a strip view of one alignment: each alignment block from pm.pmf becomes a black bar and
 * each row-1 feature from pm.features becomes a red bar with a dot at one end, all mapped from
 * world to screen coordinates by the Transformer w2s. The world rectangle always spans y 0..100,
 * so zooming only changes the x range, and paint rebuilds w2s from the current canvas size before
 * drawing. A mouse press starts MARK mode and a drag switches to ZOOM mode with an XOR band. On
 * release in MARK mode the click is snapped to the nearest block and handed to
 * pm.global_selection.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;

/**
 * Canvas for drawing and manipulating single blk-file alignments.
 */

final class BLK_Canvas extends Canvas 
{
  PM pm;
  Transformer w2s;
  Point mouse_p0, mouse_p1, mark;
  Rectangle world;
  /**
   * Current mouse mode (NOTHING, ZOOM or MARK), set by mouseDown and mouseDrag and read then
   * cleared by mouseUp.
   */
  int doing;
  /**
   * Holds an x start in x and a width in y, both in world units; null means nothing is shaded.
   */
  Point interval;

  static final int NOTHING = 0;
  static final int ZOOM = 1;
  static final int MARK = 2;
  static final int REFINE = 3;

  /**
   * World y values: features are built from y 0 to FEATURE, while segments and the mark are placed
   * at y SEGMENT.
   */
  static final int FEATURE = 33;
  static final int SEGMENT = 66;
  static final Color SEGMENT_COLOR = Color.black;
  static final Color FEATURE_COLOR = Color.red;
  static final Color MARK_COLOR = Color.green;

  BLK_Canvas(PM pm) {
    this.pm = pm;
    reset_w2s();
    interval = null;
    mouse_p0 = mouse_p1 = null;
    doing = NOTHING;
    setBackground(Color.lightGray);
    setForeground(Color.black);
    notbusy();
  }

  public void busy(String s) {
  }

  public void notbusy() {
  }

  /**
   * With no pm.pmf the identity transform is used and world stays null, which paint_interval must
   * not meet with a non-null interval.
   */
  void reset_w2s() {
    if (pm != null && pm.pmf != null) {
      Rectangle r = pm.pmf.getBounds();
      zoomtowrld(r);
    } else {
      world = null;
      w2s = Transformer.IDENTITY;
    }
  }

  void set_w2s() {
    Dimension size = size();
    if (world == null) {
      w2s = Transformer.IDENTITY;
    } else {
      // Recomputed on each paint so a resized canvas is filled by the same world range.
      w2s = new Transformer(geom.fliprect(world), geom.rectangle(size));
    }
    Log.warn("world " + world);
    Log.warn("pm " + pm.pmf.getBounds());
    Log.warn("scr " + size);
  }

  public void paint(Graphics g) {
    if (pm == null || pm.pmf == null || pm.features == null)
      return;
    // Paint order is segments, then features, then the XOR interval, then the mark, so the mark
    // ends up on top.
    set_w2s();
    g.setColor(Color.black);
    g.setPaintMode();
    Enumeration e = pm.pmf.elements();
    while (e != null && e.hasMoreElements()) {
      Alignment a = (Alignment) e.nextElement();
      drawSegment(g, a.endpoints);
    }
    e = pm.features.elements();
    Feature t;
    while (e != null && e.hasMoreElements()) {
      t = (Feature) e.nextElement();
      drawTag(g, t);
    }
    paint_interval(g);
    paint_mark(g);
  }

  private void paint_mark(Graphics g) {
    Log.warn("mark " + mark);
    if (mark != null) { // mark is in world coordinates
      Point q = w2s.trans(mark);
      g.setColor(MARK_COLOR);
      g.drawOval(q.x - 3, q.y - 3, 6, 6);
    }
  }

  void drawSegment(Graphics g, Segment s) {
    // Both ends are given y SEGMENT, so the bar is a 4-pixel-high band centred on that row.
    s = w2s.transform(new Segment(s.x0, SEGMENT, s.x1, SEGMENT));
    g.setColor(SEGMENT_COLOR);
    g.fillRect(s.x0, s.y1 - 2, s.x1 - s.x0, 4);
  }

  void drawTag(Graphics g, Feature t) {
    if (t.row != 1)
      return;
    Segment r = feature_segment(t);
    g.setColor(FEATURE_COLOR);
    // min and abs let left-pointing features, whose ends are swapped, still fill a positive-width
    // rectangle; the dot goes at x1, the end the feature points to.
    g.fillRect(Math.min(r.x0, r.x1), r.y1 - 2, Math.abs(r.x1 - r.x0), 4);
    g.fillOval(r.x1 - 3, r.y1 - 3, 6, 6);
  }

  public boolean mouseMove(Event evt, int x, int y) {
    Point wxy = w2s.inv(new Point(x, y));
    pm.show_mouse(wxy.x, wxy.y);
    return true;
  }

  public boolean mouseDown(Event evt, int x, int y) {
    // p1 starts equal to p0, so the first erase in mouseDrag XORs a zero-width band.
    mouse_p0 = new Point(x, y);
    mouse_p1 = new Point(x, y);
    doing = MARK;
    Log.warn("mousedown " + w2s.inv(mouse_p0));
    return true;
  }

  private void paint_interval(Graphics g) {

    Log.warn("interval " + interval);
    // Needs world to be set whenever interval is set. interval is an x and a width. Skipped when
    // it starts at the world's left edge or ends at its right edge.
    if (interval != null && interval.x != world.x && interval.x + interval.y != world.x
        + world.width) {
      // draw interval
      g.setXORMode(Color.white);
      g.fillRect(w2s.transform_x(interval.x), 0, w2s.transform_x(interval.x + interval.y)
          - w2s.transform_x(interval.x), size().height);
      g.setPaintMode();
    }
  }

  public void indicate_interval(int x, int w) {
    if (interval == null) {
      interval = new Point(x, w);
    } else {
      interval.move(x, w);
    }
    repaint();
  }

  private void xor_selection(Graphics g, Point p, Point q) {
    g.setXORMode(Color.blue);
    fill_normalized_rect(g, new Point(p.x, 0), new Point(q.x, 9999));
    g.setPaintMode();
  }

  public boolean mouseDrag(Event evt, int x, int y) {
    Point p = new Point(x, y);
    Point wxy = w2s.inv(p);
    pm.show_mouse(wxy.x, wxy.y);
    doing = ZOOM;
    Graphics g = getGraphics();
    // XORing the same band twice restores the pixels, so the previous band must be redrawn before
    // mouse_p1 is replaced.
    xor_selection(g, mouse_p0, mouse_p1); // erase old
    xor_selection(g, mouse_p0, p); // draw new
    g.dispose();
    mouse_p1 = p;
    return true;
  }

  public boolean mouseUp(Event evt, int x, int y) {
    // The mode is read before it is reset; after a drag it is ZOOM, which only falls through to
    // repaint.
    int did = doing;
    doing = NOTHING;
    Log.warn("mouseup " + mouse_p0 + " x " + mouse_p1);
    switch (did) {
    case MARK:
      Point mouse = w2s.inv(new Point(x, y));
      pm.global_selection(find_mark(mouse));
      break;
    default:
      break;
    }
    repaint();
    mouse_p1 = null;
    mouse_p0 = null;
    return true;
  }

  void zoomtowrld(Rectangle p) {
    Log.warn("zoom " + p);
    // Only the x range of the given rectangle is kept; its y span is forced to 0..100.
    p.y = 0;
    p.height = 100;
    world = p;
    set_w2s();
  }

  void zoom(Point mouse_p0, Point mouse_p1) {
    Point p0 = geom.point(mouse_p0);
    Point p1 = geom.point(mouse_p1);
    geom.normalize_points(p0, p1);
    // A selection narrower than 20 screen pixels is ignored; pressing at x 30 and releasing at 45
    // gives 15, so nothing happens.
    if (tooclose(p0, p1))
      return;
    // Clamping to the canvas width keeps a drag that ran past either edge inside the visible world
    // range.
    p0.x = geom.clamp(0, p0.x, size().width);
    p1.x = geom.clamp(0, p1.x, size().width);
    p0 = w2s.inv(p0);
    p1 = w2s.inv(p1);
    p0.y = 0;
    p1.y = 100;
    zoomtowrld(geom.rectangle(p0, p1));
    repaint();
  }

  void unzoom() {
    interval = null;
    mouse_p0 = mouse_p1 = null;
    reset_w2s();
    repaint();
  }

  boolean tooclose(Point p, Point q) {

    Dimension d = geom.diff(p, q);
    return Math.abs(d.width) < 20;
  }

  void fill_normalized_rect(Graphics g, Point p0, Point p1) {
    Point q0 = geom.point(p0), q1 = geom.point(p1);
    geom.normalize_points(q0, q1);
    g.fillRect(q0.x, q0.y, q1.x - q0.x, q1.y - q0.y);
  }

  Segment feature_segment(Feature t) {
    Segment s = w2s.transform(new Segment(t.start, 0, t.end, FEATURE));
    // For start 100, end 200 and LEFT, x0 becomes the screen x of 200 and x1 that of 100, so
    // drawTag puts its dot at 100.
    if (t.dir == Feature.LEFT) { // left-pointing features run from x1 to x0
      int x = s.x0;
      s.x0 = s.x1;
      s.x1 = x;
    }
    return s;
  }

  int find_mark(Point p) {
    busy("blk: scanning alignment");
    Segment s = pm.pmf.closest_blk(p.x);
    Feature f = (pm.features == null) ? null : pm.features.closest(1, p.x);
    // Snaps the world x into the nearest block; with block [100,300] a click at 350 yields 300.
    // The feature lookup only feeds the message.
    int x = geom.clamp(s.x0, p.x, s.x1);
    pm.show_msg(ppseg(s) + "; " + ppfeat(f) + "\n");
    Log.err("blk: " + x + "; " + f);
    notbusy();
    return x;
  }

  void set_mark(int x) {
    mark = new Point(x, SEGMENT);
  }

  void indicate_mark(int x) {
    set_mark(x);
    repaint();
  }

  String ppseg(Segment s) {
    return s == null ? "[]" : "    [" + s.x0 + "," + s.x1 + "]";
  }

  String ppfeat(Feature f) {
    return f == null ? "" : f.asString();
  }
}
