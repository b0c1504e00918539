/*
 * Draws every aligned segment of the applet's af through a world-to-screen Transformer, and turns
 * mouse gestures into zooms and marks. The view is the world rectangle; set_w2s rebuilds w2s from
 * it and the canvas size on every paint, so zoom, unzoom and reset_w2s change world and then
 * repaint. mouseDown, mouseDrag and mouseUp share mouse_p0, mouse_p1 and doing and are used in
 * that order. A drag draws an XOR rubber band; release either zooms to it or, for a click or small
 * drag, marks the closest alignment point and sends its text to LA.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;

class LA_Canvas extends Canvas {
    LA lax;
    /**
     * Maps world (alignment) coordinates to canvas pixels; inv maps pixels back.
     */
    Transformer w2s;
    /**
     * mouse_p0 and mouse_p1 are screen pixels, while mark is kept in world coordinates.
     */
    Point mouse_p0;
    Point mouse_p1;
    Point mark;
    /**
     * World rectangle on view; null gives the identity transform.
     */
    Rectangle world;
    int doing; // current mouse action: NOTHING, ZOOM or MARK

    LA_Canvas (LA lax) {
	this.lax = lax;
	// Needs lax.af already set so the first view shows the whole alignment.
	reset_w2s ();
	mouse_p1 = null;
	mouse_p0 = null;
	doing = NOTHING;
	setBackground (Color.white);
	setForeground (Color.black);
	frame = findframe (); // cache; null until addNotify, as there is no parent yet
	interval = null; // one interval we're indicating...
	notbusy (); 	// blank
    }

    /**
     * When on, paint skips alignments whose filter value is above zero.
     */
    boolean filter = false;
    Frame frame;
    /**
     * Holds an x position and a width (in y), both in world units.
     */
    Point interval;

    static final int NOTHING = 0;
    static final int ZOOM = 1;
    static final int MARK = 2;
    static final int REFINE = 3;

    /**
     * The parents are known once the canvas is added, so the cache is set here.
     */
    public void addNotify () {
	super.addNotify ();
	frame = findframe ();
    }

    /**
     * Walks up the parents to the first Frame; returns null when there is none.
     */
    Frame findframe () {
	// The loop body is empty; the loop condition alone walks up the parents.
	Component p;
	for (p = getParent();
	    p != null && !(p instanceof Frame);
	    p = p.getParent())
	    ;
	return (Frame)p;
    }


    public void busy (String s) {
	lax.setText ("Wait..."+s);
    }
    public void notbusy () {
	lax.setText ("");
    }

    void reset_w2s () {
	// With an alignment loaded, shows its full bounds; otherwise the view is the identity.
	if (lax != null && lax.af != null) {
	    zoomtowrld (lax.af.getBounds ());
	}
	else {
	    world = null;
	    w2s = Transformer.IDENTITY;
	}
    }

    public boolean set_filter (boolean on) {
	boolean old = filter;
	filter = on;
	repaint ();
	return old;
    }

    // recomputes the world-to-screen transform
    void set_w2s () {
	// Called from paint, so a resized canvas gets a new transform before each draw.
	if (world == null) {
	    w2s = Transformer.IDENTITY;
	} else
	    w2s = new Transformer (geom.fliprect (world),
				   geom.rectangle (size ()));
	Log.warn ("world "+world);
	Log.warn ("lax "+lax.af.getBounds());
	Log.warn ("scr "+size());
    }



    public void paint(Graphics g) {
	if (lax == null || lax.af == null)
	    return;

	set_w2s ();
	g.setColor (getBackground ());
	g.fillRect (0, 0, size().width-1, size().height-1);
	g.draw3DRect (0, 0, size().width-1, size().height-1, true);
	g.setColor (Color.black);
	// Each alignment's segments are transformed to pixels and drawn as lines.
	for (Enumeration ev = lax.af.alignments.elements();
	     ev.hasMoreElements(); ) {
	    Alignment a = (Alignment) ev.nextElement();
	    if (filter && a.filter.intValue() > 0)
		continue;
	    for (Enumeration sv = a.aligned_segments.elements();
		 sv.hasMoreElements(); ) {
		Segment s = (Segment)sv.nextElement();
		drawSegment (g, w2s.transform(s));
	    }
	}
	paintMark (g);
	paint_interval (g);
    }

    private void paintMark (Graphics g) {
	Log.warn ("mark "+mark);
	if (mark != null) {
	    Point q = w2s.trans (mark);
	    // A 10-pixel circle centred on the mark: a mark at pixel (50,60) fills the box 45..55 by
	    // 55..65.
	    g.drawOval (q.x-5, q.y-5, 10, 10);
	}
    }

    private void paint_interval (Graphics g) {
	Log.warn ("interval "+interval);
	if (interval != null) {
	    g.setXORMode (Color.white);
	    // The band spans the full height between the screen x of interval.x and of
	    // interval.x+interval.y: x 100 with width 20 covers transform_x(100) to transform_x(120).
	    g.fillRect (w2s.transform_x (interval.x), 0,
			w2s.transform_x (interval.x + interval.y)
			- w2s.transform_x (interval.x), size ().height);
	    g.setPaintMode ();
	}
    }

    public void indicate_interval (int x, int w) {
	if (interval == null)
	    interval = new Point (x, w);
	else {
	    interval.move (x, w);
	}
	repaint ();
    }

    void drawSegment (Graphics g, Segment s) {
	g.drawLine (s.x0, s.y0, s.x1, s.y1);
    }

    void draw_normalized_rect (Graphics g, Point p0, Point p1) {
	Point q0 = geom.point (p0), q1 = geom.point (p1);
	geom.normalize_points (q0, q1);
	g.drawRect (q0.x, q0.y, q1.x-q0.x, q1.y-q0.y);
    }

    // call to lax to set value
    public boolean mouseMove (Event evt, int x, int y) {
	Point wxy = w2s.inv (new Point (x, y));
	lax.show_mouse (wxy.x, wxy.y);
	return true;
    }
    public boolean mouseDown (Event evt, int x, int y) {
	mouse_p0 = new Point (x, y);
	mouse_p1 = new Point (x, y);
	doing = MARK;
	Log.warn ("mousedown "+w2s.inv(mouse_p0));
	return true;
    }

    public boolean mouseDrag (Event evt, int x, int y) {
	Point p = new Point (x, y), wxy = w2s.inv (p);
	lax.show_mouse (wxy.x, wxy.y);
	doing = ZOOM;
	Graphics g = getGraphics ();
	// Drawing the old rectangle again in XOR mode erases it before the new one is drawn, so
	// dragging needs no full repaint.
	g.setXORMode (Color.white);
	draw_normalized_rect (g, mouse_p0, mouse_p1);
	draw_normalized_rect (g, mouse_p0, p);
	g.setPaintMode ();
	g.dispose ();

	mouse_p1 = p;
	return true;
    }

    public boolean mouseUp (Event evt, int x, int y) {
	// did keeps the gesture, since doing is cleared before the switch.
	int did = doing;
	Graphics g = getGraphics ();
	doing = NOTHING;
	Log.warn ("mouseup "+mouse_p0+" x "+mouse_p1);
	switch (did) {
	  case ZOOM:
	    g.setXORMode (Color.white);
	    draw_normalized_rect (g, mouse_p0, mouse_p1);
	    g.setPaintMode ();
	    Log.warn ("zoom "+mouse_p0+" x "+mouse_p1);
	    // A rejected zoom falls through to MARK, marking the release point instead.
	    if (zoom (mouse_p0, mouse_p1))
		break;
	    // too small to zoom: treat it as a mark
	  case MARK:
	    busy ("scanning alignment");
	    find_mark (w2s.inv (new Point (x, y)));
	    paintMark (g);
	    notbusy ();
	    break;
	  default:
	}
	g.dispose ();
	repaint ();
	mouse_p1 = null;
	mouse_p0 = null;
	return true;
    }

    public void set_mark_nth (int nth) {
	Alignment a = lax.af.alignment (nth);
	mark = new Point (a.endpoints.x0, a.endpoints.y0);
	set_text (nth, 0, 0);
    }
    int find_mark (int x) {
	return set_mark (lax.af.interval (x));
    }
    int find_mark (Point mouse) {
	return set_mark (lax.af.closest (mouse));
    }
    int set_mark (AlignmentInfo ai) {
	Log.err ("ai "+ai);
	// Number -1 means nothing was found; mark and text view are left as they were.
	if (ai.number != -1) {
	    // The text column counts the insertions before x: point.x 120 in an alignment starting at
	    // x 100, after an insertion of 4, selects text 24 to 25.
	    int offset = ai.alignment.effective_offset (ai.point.x);
	    mark = ai.point;
	    set_text (ai.number, offset, offset+1);
	}
	return ai.number;
    }
    void set_text (int nth, int start, int end) {
	lax.setTextView (lax.af.format (nth));
	lax.selectText (start, end);
    }

    void zoomtowrld (Rectangle r) {
	Log.warn ("zoom "+r);
	world = r;
	set_w2s ();
    }

    boolean zoom (Point mouse_p0, Point mouse_p1) {
	if (tooclose (mouse_p0, mouse_p1)) {
	    Log.warn ("tooclose "+mouse_p0+" "+mouse_p1);
	    return false;
	}
	// The corners go back to world coordinates and are ordered before forming the new world
	// rectangle.
	Point p0 = w2s.inv (mouse_p0), p1 = w2s.inv (mouse_p1);
	geom.normalize_points (p0, p1);
	zoomtowrld (geom.rectangle (p0, p1));
	repaint ();
	return true;
    }

    void unzoom () {
	mouse_p1 = null;
	mouse_p0 = null;
	// Clears the interval too and returns to the whole alignment.
	interval = null;
	reset_w2s ();
	repaint ();
    }


    boolean tooclose (Point p, Point q) {
	Dimension d = geom.diff (p, q);
	// A drag under 10 pixels in either direction does not zoom: (10,10) to (200,15) is only 5
	// high, so mouseUp treats it as a mark.
	return Math.abs (d.width) < 10 || Math.abs (d.height) < 10;
    }

    /**
     * Returns the world field itself, null when no alignment bounds were set.
     */
    Rectangle boundingbox () { return world; }
}
