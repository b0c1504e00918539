/*
 * Static helpers build and convert AWT points, rectangles and dimensions, clamp ints and longs
 * into a range, and parse ints with 0 as the fallback.
 */
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

final class geom {
	static final Point origin = new Point(0, 0);

    static Rectangle rectangle(final Dimension d) {
	    return new Rectangle(0, 0, d.width, d.height);
	}
    
    static Rectangle rectangle(final Point p, final Dimension d) {
	    return new Rectangle(p.x, p.y, d.width, d.height);
	}
    
    static Rectangle rectangle(final Point p0, final Point p1) {
	    // Width and height go negative when p1 lies left of or above p0; normalize_points can
	    // order the corners first.
	    return new Rectangle(p0.x, p0.y, p1.x - p0.x, p1.y - p0.y);
	}
    
    static Rectangle fliprect(final Rectangle d) {
	    // Moves y to the bottom edge and negates the height.
	    return new Rectangle(d.x, d.y+d.height, d.width, -d.height);
	}
    
    static Point point(final Point p) {
	    return new Point(p.x, p.y);
	}
    
    static Point point(final Integer x, final Integer y) {
	    return new Point(x.intValue(), y.intValue());
	}
    
    static Point point(final long x, final long y) {
	    // Clamps each coordinate to 0..Integer.MAX_VALUE, so negative or oversized longs never
	    // wrap.
	    return new Point(clamp(0, x, Integer.MAX_VALUE), clamp(0, y, Integer.MAX_VALUE));
	}
    
    static Point point(final Dimension d) {
	    return new Point(d.width, d.height);
	}

    static Dimension diff(final Point p0, final Point p1) {
	    return new Dimension(p0.x-p1.x, p0.y-p1.y);
	}
    
    static Dimension div(final Dimension d0, final Dimension d1) {
	    // This is integer division; a zero width or height in d1 throws ArithmeticException.
	    return new Dimension(d0.width/d1.width, d0.height/d1.height);
	}
    
    static void normalize_points (final Point p0, final Point p1) {
	int x0 = Math.min(p0.x, p1.x);
	int x1 = Math.max(p0.x, p1.x);
	int y0 = Math.min(p0.y, p1.y);
	int y1 = Math.max(p0.y, p1.y);
	// Both points are changed in place: (5,2) and (1,7) become (1,2) and (5,7).
	p0.move(x0, y0);
	p1.move(x1, y1);
    }
    
    static int clamp(final int x0, final int x, final int x1) {
	    if (x<x0)
	        return x0;
	    if (x>x1)
	        return x1;
	    return x;
	}
    
    static int clamp(final int x0, final long x, final int x1) {
	    if (x<x0)
	        return x0;
	    if (x>x1)
	        return x1;
	    return (int)x;
	}
    
	// utils:
    
    static int atoi(final String s) {
	    try {
	        // Null, empty or non-numeric input returns 0, the same as "0".
	        return Integer.parseInt(s);
	    } catch (final NumberFormatException e) { };
	    return 0;
	}
    
}
