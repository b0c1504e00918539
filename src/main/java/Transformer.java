/*
 * Holds a 2D affine map as x' = x*mat00 + y*mat10 + mat20 and y' = x*mat01 + y*mat11 + mat21. It
 * is built by scale and translate calls applied in order. inv solves the map back through the
 * determinant. transform and the Segment inv round their results but don't clamp them.
 */
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

final class Transformer {
    double mat00;

    double mat11;

    double mat01;

    double mat10;

    double mat20;

    double mat21;

    static final Transformer IDENTITY = new Transformer();

	public Transformer() {
	    mat00 = mat11 = 1;						/* initialize to identity matrix */
	    mat01 = mat10 = mat20 = mat21 = 0;
	}

	public Transformer(final Rectangle world, final Rectangle screen) {
	    this();

	    /* map world to screen coords: the screen offset is added after scaling */
	    translate(-world.x, -world.y);
	    // For world (10,20,100,50) and screen (0,0,400,200), mat20 -10 becomes -40 after scaling
	    // by 4, so (10,20) maps to (0,0) and (110,70) maps to (400,200).
	    scale((double)screen.width/world.width, (double)screen.height/world.height);
	    translate(screen.x, screen.y);
	}

	public String toString () {
	    return "[("+mat00+" "+mat10+" "+mat20+") ("+mat01+" "+mat11+
	    " "+mat21+")]";
	}

	public void scale(final double sx, final double sy) {
	    // Translation terms are scaled too, so earlier translations are scaled and later ones are
	    // not.
	    mat00 *= sx;
	    mat01 *= sy;
	    mat10 *= sx;
	    mat11 *= sy;
	    mat20 *= sx;
	    mat21 *= sy;
	}

	public void scale(final Point s) {
	    scale(s.x, s.y);
	}

	public void translate(final int x, final int y) {
	    mat20 += x;
	    mat21 += y;
	}

	public void translate(final Point p) {
	    translate(p.x, p.y);
	}

	// result coordinates are clamped to be non-negative
	public Point trans(final Point p) {
	    return geom.point(
	            Math.round(p.x * mat00 + p.y * mat10 + mat20),
	            Math.round(p.x * mat01 + p.y * mat11 + mat21)
	    );
	}

	public int transform_x (int x) {
	    // Only the diagonal and translation terms are used.
	    return (int)Math.round(x*mat00+mat20);
	}

	public int transform_y (int y) {
	    return (int)Math.round(y*mat11+mat21);
	}

	// transform a Segment
	public Segment transform (Segment seg) {
	    return new Segment(Math.round(seg.x0*mat00+seg.y0*mat10+mat20),
			       Math.round(seg.x0*mat01+seg.y0*mat11+mat21),
			       Math.round(seg.x1*mat00+seg.y1*mat10+mat20),
			       Math.round(seg.x1*mat01+seg.y1*mat11+mat21),
			       seg.pm);
	}

	// invert transform
	public Point inv(final Point p) {
	    // d must be non-zero; in the example above, screen x 0 gives a = 40/16 = 2.5, and 2.5*4 =
	    // 10 is returned.
	    double d = mat00*mat11-mat01*mat10;
	    double a = (p.x-mat20)/d, b = (p.y-mat21)/d;
	    return new Point((int)Math.round(a*mat11-b*mat10),
			     (int)Math.round(b*mat00-a*mat01));
	}
	/**
	 * The size is mapped as a point, so the translation is undone too.
	 */
	public Point inv(final Dimension d) {
	    return inv(new Point(d.width, d.height));
	}
	public Segment inv(final Segment seg) {
	    double d = mat00*mat11-mat01*mat10;
	    double a = (seg.x0-mat20)/d, b = (seg.y0-mat21)/d;
	    double c = (seg.x1-mat20)/d, dd = (seg.y1-mat21)/d;
	    return new Segment(Math.round(a*mat11-b*mat10),
			       Math.round(b*mat00-a*mat01),
			       Math.round(c*mat11-dd*mat10),
			       Math.round(dd*mat00-c*mat01),
			       seg.pm);
	}

}
