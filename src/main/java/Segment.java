/*
 * Holds a line segment from (x0,y0) to (x1,y1) plus an integer percent match pm, with geometry
 * helpers that project a point onto the segment and measure the distance to it. Constructors
 * without a pm argument set it to 0, and long arguments are cut to int by casting.
 */
import java.awt.Point;
import java.awt.Rectangle;

public final class Segment {
  int x0,y0,x1,y1,pm;

  Segment(Segment s) {
    this.x0=s.x0;this.y0=s.y0; this.x1=s.x1; this.y1=s.y1;
    this.pm=s.pm;
  }

  public Segment(String a,String b,String c,String d,String e) {
    x0=geom.atoi(a); y0=geom.atoi(b);x1=geom.atoi(c);y1=geom.atoi(d);
    pm=geom.atoi(e);
  }
  public Segment(String a,String b,String c,String d) {
    this(a,b,c,d,"0");
  }

  public Segment(Integer a,Integer b, Integer c,Integer d,Integer e) {
    this(a.intValue(), b.intValue(), c.intValue(), d.intValue(), e.intValue());
  }
  public Segment(Integer a,Integer b, Integer c,Integer d) {
    this(a,b,c,d,new Integer(0));
  }

  public Segment(Long a,Long b,Long c,Long d) {
    this(a.intValue(),b.intValue(),c.intValue(),d.intValue());
  }


  public Segment(int ax,int ay,int bx,int by) {
    this(ax,ay,bx,by,0);
  }
  public Segment(int ax,int ay,int bx,int by,int e) {
    x0=ax;y0=ay;x1=bx;y1=by;pm=e;
  }
  public Segment(long ax,long ay,long bx,long by,long e) {
    x0=(int)ax;y0=(int)ay;x1=(int)bx;y1=(int)by;pm=(int)e;
  }
  public Segment(long ax,long ay,long bx,long by) {
    this((int)ax,(int)ay,(int)bx,(int)by,0);
  }

  public String toString() {
    return (""+x0+" "+y0+" "+x1+" "+y1+" "+pm);
  }

  public Rectangle toRectangle() {
    return new Rectangle(x0,y0,x1-x0,y1-y0);
  }


  public Point intersection(Point c0) {
    // Integer division; a single-base segment (x1 == x0) takes slope 1.
    int m = (x1 == x0) ? 1 : (y1-y0) / (x1-x0);
    int x = (m*m*x0+c0.x+m*c0.y-m*y0) / (m*m+1);
    int y = m*(x-x0)+y0;

    if (m != 1) Log.err("assert(m==1): m = "+m);
    // The point returned is the foot of the perpendicular from c0 onto the slope-1 line through
    // (x0,y0), whatever m was: with (x0,y0)=(10,20) and c0=(15,30), y=55/2=27 and x=35/2=17.
    y = Math.abs(y0-x0+c0.x+c0.y)/2;
    x = Math.abs(x0-y0+c0.y+c0.x)/2;

    return new Point (x,y);
  }

  public Point intercept(Point c0) {
    Point int0 = intersection(c0);

    // Points left of x0 or right of x1 snap to the nearer endpoint.
    if (c0.x < x0) {
      return new Point(x0,y0);
    } else if (c0.x > x1) {
      return new Point(x1,y1);
    } else {
      return int0;
    }
  }

  public int distance(Point c0) {
    Point ppr = intercept(c0);
    long dx,dy;

    if (ppr.x < x0) {
      dx = ppr.x-x0;
      dy = ppr.y-y0;
    } else if (ppr.x > x1) {
      dx = ppr.x-x1;
      dy = ppr.y-y1;
    } else {
      dx = ppr.x-c0.x;
      dy = ppr.y-c0.y;
    }
    // Length in tenths, rounded: dx=3 and dy=4 give 50. The long arithmetic keeps the squares from
    // overflowing int.
    return (int)Math.round(Math.sqrt(dx*dx+dy*dy) * 10);
  }
}
