/*
 * Draws each alignment segment as a horizontal line at its percent-match height, row-0 features as
 * boxes and triangles, and a red circle at the current mark. World x runs along the sequence and
 * world y is percent match; w2s maps world to screen and is rebuilt on every paint. Mouse handling
 * is a small state machine in doing: a press starts MARK, a drag turns it into ZOOM with an XOR
 * band, and the release either narrows the world or picks the nearest alignment point. Picks push
 * text to the owning PM and forward intervals and marks to the other views.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Enumeration;

final class PM_Canvas extends Canvas {

  PM pm;
  Transformer w2s;

  Point mouse_p0,mouse_p1; // if drag in progress; null otherwise.
  Point mark;

  Rectangle world;

  /**
   * Holds NOTHING, MARK or ZOOM; set by the mouse handlers and read once in mouseUp.
   */
  int doing;

  boolean filter = false;

  PM_Canvas(PM pm) {
    this.pm = pm;
    reset_w2s();

    mouse_p0 = mouse_p1 = null;
    doing = NOTHING;

    pick_colors();
    setBackground (bg_color);
    setForeground (fg_color);

    notbusy();
  }

  /**
   * Formatted alignment text keyed by the Integer alignment number, filled lazily in set_text so
   * repeated picks in one alignment skip pm.pmf.format.
   */
  LruHashtable fmt_cache = new LruHashtable(10,1.0f);

  Color seg_color;
  Color mark_color;
  Color l1_color;
  Color alu_color;
  Color exon_color;
  Color fg_color,bg_color;
  Color sel_color;

  void pick_colors() {
      fg_color  = Color.black;
      bg_color  = Color.white;
      mark_color = Color.red;
      seg_color = fg_color;
      alu_color = l1_color = fg_color;
      sel_color = bg_color;

      exon_color = Color.red;
  }

  static final int NOTHING  = 0;
  static final int ZOOM     = 1;
  static final int MARK     = 2;
  static final int REFINE   = 3;
  public void busy(String t) {
  }
  public void notbusy() {
  }

  void reset_w2s() {
    if (pm != null && pm.pmf != null) {
      Rectangle r = pm.pmf.getBounds();
      zoomtowrld(r);
    } else {
      world = null;
      w2s = Transformer.IDENTITY;
    }
  }

  public boolean set_filter(boolean on) {
    boolean old_value = filter;
    filter = on;
    repaint();
    return old_value;
  }

  void set_w2s() {
    Dimension size = size();
    if (world==null) {
      w2s = Transformer.IDENTITY;
    } else {
      // Rebuilt from the current size on each paint, so a resize takes effect on the next repaint.
      w2s = new Transformer(geom.fliprect(world),geom.rectangle(size));
    }
    Log.warn("world "+world);
    Log.warn("pm "+pm.pmf.getBounds());
		Log.warn("scr "+size);
  }

  public void paint(Graphics g) {
    if (pm == null || pm.pmf==null || pm.features == null)  {
      return;
    }
    set_w2s();
    g.setColor(fg_color);
    g.setPaintMode();

    for (Enumeration e = pm.pmf.elements(); e != null && e.hasMoreElements();) {
      Alignment acur = (Alignment)e.nextElement();
      for (Enumeration c = acur.elements(); c != null && c.hasMoreElements();) {
        Segment scur = (Segment)c.nextElement();
        drawSegment(g,scur);
      }
    }

    for (Enumeration j = pm.features.elements(); j != null && j.hasMoreElements();) {
      Feature tcur = (Feature)j.nextElement();
      drawTag(g,tcur);
    }

    paint_mark(g);
  }

  private void paint_mark(Graphics g) {
    Log.warn("mark "+mark);
    if (mark == null) {
      return;
    }
    Point q = w2s.trans(mark);
    g.setColor(mark_color);
    g.drawOval(q.x-3, q.y-3, 6, 6);
  }

  boolean preclip(int x0,int x1) {
    if (x0<0 || x1<0 || x0>=size().width) {
     return false;
    }
    return true;
  }

  void drawSegment(Graphics g,Segment s) {
    // Works on a copy so the shared alignment segment keeps its y1; the copy's y1 becomes pm,
    // giving a flat line from x0 to x1 at that height.
    s = new Segment(s);
    s.y1 = s.pm;

    s = w2s.transform(s);

    g.drawLine(s.x0, s.y1, s.x1, s.y1);
  }

  /**
   * Tags span world y 40 to 50, inside the 40..100 band that zoomtowrld always shows.
   */
  static final int TAG_HEIGHT = 10;
  static final int TAG_TOP    = 50;
  static final int TAG_BOTTOM = 40;

  void drawTag(Graphics g,Feature t) {
    Segment r = feature_segment(t);

    // Only row 0 is drawn, and kinds not listed in the switch draw nothing.
    if (t.row != 0) return;
    switch (t.kind) {
    case Feature.EXON: drawExon(g,r);  break;
    case Feature.ALU: case Feature.LINE1: case Feature.LTR: case Feature.LINE2: drawALU(g,r);   break;
    case Feature.SINE: case Feature.B1: case Feature.B2: case Feature.L1: drawL1(g,r);    break;
    }
  }

	void drawExon(Graphics g,Segment r) {
    g.setColor(exon_color);
		fill_normalized_rect(g,new Point(r.x0,r.y0),new Point(r.x1,r.y1));
	}

  /**
   * The base is at x0 and the apex at x1 at mid-height; feature_segment swaps x0 and x1 for LEFT
   * features, so the apex points the other way.
   */
  Polygon makeTriangle(Graphics g,Segment r) {
    Polygon p = new Polygon();
    p.addPoint(r.x0,r.y0);
    p.addPoint(r.x0,r.y1);
    p.addPoint(r.x1,(r.y1+r.y0)/2);
    p.addPoint(r.x0,r.y0);

    return p;
  }

  void drawL1(Graphics g,Segment r) {
    Polygon p = makeTriangle(g,r);

    g.setColor(l1_color);
    g.drawPolygon(p);
  }

  void drawALU(Graphics g,Segment r) {
    Polygon p = makeTriangle(g,r);

    g.setColor(alu_color);
    g.fillPolygon(p);
  }

  public boolean mouseMove(Event evt,int x,int y) {
    Point wxy = w2s.inv(new Point(x,y));
    pm.show_mouse(wxy.x,wxy.y);
    return true;
  }


  public boolean mouseDown(Event evt,int x,int y) {
    mouse_p0 = new Point(x,y);
    mouse_p1 = new Point(x,y);
    doing = MARK;
    Log.warn("mousedown "+w2s.inv(mouse_p0));
    return true;
  }

  /**
   * Drawing the same band twice in XOR mode restores the pixels, which lets mouseDrag erase the
   * old band before drawing the new one.
   */
  private void xor_selection(Graphics g,Point p,Point q) {
    g.setXORMode(sel_color);
    fill_normalized_rect(g,new Point(p.x, 0),new Point(q.x, 9999));
    g.setPaintMode();
  }

  public boolean mouseDrag(Event evt,int x,int y) {
    Point p = new Point(x,y);
    Point wxy = w2s.inv(p);
    pm.show_mouse(wxy.x,wxy.y);

    doing = ZOOM;
    Graphics g = getGraphics();
    xor_selection(g,mouse_p0,mouse_p1);

    xor_selection(g,mouse_p0,p);
    g.dispose();
    mouse_p1 = p;
    return true;
  }

  public boolean mouseUp(Event evt,int x,int y) {
    // doing is read and cleared first; a band under 20 pixels fails zoom() and falls into the MARK
    // handling, so a tiny drag acts as a click.
    int did = doing;
    Graphics g = getGraphics();
    doing = NOTHING;
    Log.warn("mouseup "+mouse_p0+" x "+mouse_p1);
    switch (did) {
    case ZOOM:
      xor_selection(g,mouse_p0,mouse_p1);
      Log.warn("zoom "+mouse_p0+" x "+mouse_p1);
      boolean ok = zoom(mouse_p0,mouse_p1);
      pm.global_interval(world.x,world.width);
      if (ok) break;
      // fall through otherwise...
    case MARK:
      Point mouse = w2s.inv(new Point(x,y));
      Log.err("selection at "+mouse);
      pm.global_interval(world.x,world.width);
      pm.global_selection(find_mark(mouse));
    default: break;
    }
    g.dispose();
    repaint();
    mouse_p0 = mouse_p1 = null;
    return true;
  }

  // begin a new world coords from a given rectangle
  void zoomtowrld(Rectangle p) {
  	Log.warn("zoom "+p);

    // The vertical range is forced to 40..100 whatever the caller passed; the caller's rectangle
    // is changed in place and kept as world.
    p.y = 40;
    p.height = 60;

    world = p;
    set_w2s();
  }

  // narrow world rect to x_coords of p0-p1, in terms of screen_coords.
  boolean zoom(Point mouse_p0,Point mouse_p1) {
    Point p0 = geom.point(mouse_p0);
    Point p1 = geom.point(mouse_p1);
    geom.normalize_points(p0,p1);
    if (tooclose(p0,p1)) {
      return false;
    } else {
      // Clamping keeps the band on the canvas: on a 400-pixel canvas, a drag from -30 to 450
      // becomes 0 to 400 before the points map back to world x.
      p0.x = geom.clamp(0,p0.x,size().width);
      p1.x = geom.clamp(0,p1.x,size().width);

      p0 = w2s.inv(p0);p1 = w2s.inv(p1);
      p0.y = 0;p1.y = 100;
      zoomtowrld( geom.rectangle(p0,p1) );

      repaint();
      return true;
    }
  }

  void unzoom() {
    mouse_p0 = mouse_p1 = null;
    reset_w2s();
    repaint();
  }

  boolean tooclose(Point p,Point q) {
    Dimension d = geom.diff(p,q);
    // Only horizontal distance counts, so a band narrower than 20 pixels is rejected whatever its
    // height.
    return (Math.abs(d.width) < 20);
  }

	void fill_normalized_rect(Graphics g,Point p0,Point p1) {
		Point q0 = geom.point(p0);
		Point q1 = geom.point(p1);
		geom.normalize_points(q0,q1);
		g.fillRect(q0.x,q0.y,q1.x-q0.x,q1.y-q0.y);
	}

  Segment feature_segment(Feature t) {
    Segment s = w2s.transform( new Segment(t.start, TAG_BOTTOM, t.end, TAG_TOP));
    if (t.dir==Feature.LEFT) {
      int x=s.x0; s.x0 = s.x1; s.x1 = x;
    }
    return s;
  }

  int find_mark(Point p) {
    busy("pm: scanning alignment");
    AlignmentInfo ai = pm.pmf.closest_pm(p.x);
    Feature f = (pm.features == null) ? null : pm.features.closest(0,p.x);
    Segment s = ai.segment;
    // Clamps the click into the chosen segment: with x0=100 and x1=200, a click at 250 gives 200,
    // and the mark sits at that x at the segment's pm height.
    int x = geom.clamp(s.x0,p.x,s.x1);
    ai.point = new Point(x,s.pm);
    set_mark(ai);
    pm.show_msg(ppseg(ai.segment)+"; "+ppfeat(f)+"\n");
    Log.err("pm: "+ai.point.x+"; "+f);
    notbusy();
    return x;
  }

  int set_mark(AlignmentInfo ai) {
      Log.err("ai "+ai.short_string());
      // Number -1 leaves the old mark and text as they were, and -1 is still returned.
      if (ai.number != -1) {
          int offset = ai.alignment.effective_offset(ai.point.x);
          mark = ai.point;
          set_text(ai.number,offset,offset+1);
      }

      return ai.number;
  }

  void set_mark(int x, int y) {
      mark = new Point(x,y);
  }

  void indicate_mark(int x,int y) {
      set_mark(x, y);
      repaint();
  }


  String ppseg(Segment s) {
    return (s==null)?"[]":(""+s.pm+"% [" + s.x0 + "," + s.x1 + "]");
  }

  String ppfeat(Feature f) { // formatting
    return ((f==null)?"":f.asString());
  }

  void set_text(int nth,int start, int end) {
    Integer Nth = new Integer(nth);

    Log.warn("formatting "+nth+" ("+start+","+end+")");
    if (!fmt_cache.containsKey(Nth)) {
      Log.warn("caching "+Nth);
      fmt_cache.put(Nth,pm.pmf.format(nth));
    }

    pm.setTextView((String[])fmt_cache.get(Nth),pm.pmf.alignment(nth).endpoints);
    // The selection covers one position, offset to offset+1, as set_mark passes it.
    pm.selectText(start,end);
  }

}
