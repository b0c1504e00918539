import java.awt.Point;
import java.util.Enumeration;

/**
 * One alignment: score, filter, overall endpoints and its aligned segments. The " s ", " b ", " e
 * " and " f " lines from toString are the keys that aFromStream reads back.
 */
public class Alignment 
{
  Integer filter = zero;
  Integer score = zero;
  Segment endpoints = new Segment(zero, zero, zero, zero);
  SegmentVector aligned_segments = new SegmentVector();

  static Integer zero = new Integer(0);

  public String toString() {
    return new StringBuffer(" s ").append(score).append("\n")
      .append(" b ").append(endpoints.x0).append(" ").append(endpoints.y0).append("\n")
      .append(" e ").append(endpoints.x1).append(" ").append(endpoints.y1).append("\n")
      .append(" f ").append(filter).append("\n")
      .append(aligned_segments.asString())
      .toString();
  }

 /**
  * Enumerates the aligned segments.
  **/
  public Enumeration elements() { return aligned_segments.elements(); }

  /**
   * Returns Integer.MAX_VALUE when there are no segments. A negative distance is logged but can
   * still win as the best.
   */
  public int distance(Point p) {
    Enumeration e = aligned_segments.elements();
    int best = Integer.MAX_VALUE;

    while (e.hasMoreElements()) {
      int t = ((Segment) e.nextElement()).distance(p);
      if (t < 0) {
	System.err.println(new StringBuffer("alignment:d(").append(p).append(")=").append(t).toString());
      }
      if (t < best)
	best = t;
    }
    return best;
  }

  public Point intercept(Point p) {
    Enumeration e = aligned_segments.elements();
    int dist = Integer.MAX_VALUE;
    Segment best = null;

    while (e.hasMoreElements()) {
      Segment s = (Segment) e.nextElement();
      int t = s.distance(p);
      if (t < dist) {
	dist = t;
	best = s;
      }
    }
    // The strict < keeps the first of any tied segments. Without segments the result is (0, 0).
    return (best == null) ? new Point(0, 0) : best.intercept(p);
  }

  public Segment interval(int x) {
    Enumeration e = aligned_segments.elements();

    while (e.hasMoreElements()) {
      Segment s = (Segment) e.nextElement();
      // Both ends of the x range are inclusive, and the first matching segment is returned.
      if (s.x0 <= x && x <= s.x1)
	return s;
    }
    return null;
  }


 /**
  * Number of insertions from the beginning of the alignment up to and
  * including a certain offset in the block that contains the offset.
  *
  * NOTE: It does _not_ account for any deletions.
  */
  public int preceding_insertions(int x) {
    int n = 0;
    // Walks the segments in order and adds up each gap in y since the previous segment. Example:
    // endpoints.y0 = 10, segments y 10..20 then 25..30 give 0 and then 25 - 21 = 4. An x that
    // falls in a gap returns the count so far.
    int last = endpoints.y0 - 1;
    Enumeration e = aligned_segments.elements();
    while (e.hasMoreElements()) {
      Segment s = (Segment) e.nextElement();
      if (x < s.x0)
	return n;
      n += s.y0 - (last + 1);
      last = s.y1;
      if (s.x0 <= x && x <= s.x1)
	return n;
    }
    return 0; // offset lies beyond all segments
  }

 /**
  * Location relative to the actual segment coordinates.
  **/
  public int effective_offset(int x) {
    int p = preceding_insertions(x);
    // Example: x = 105, endpoints.x0 = 100 and 4 insertions give 9.
    int e = x - endpoints.x0 + p;
    Log.warn(new StringBuffer("effective: ").append(x)
	     .append(" ").append(endpoints.x0).append(" ").append(p)
	     .append(": ").append(e).toString());

    return e;
  }

 /**
  * Location relative to the a particular reference.
  * Normally used to determine all alignment relative coordinates.
  **/
  public int relative_offset(int x, int start) {
    return effective_offset(x) - effective_offset(start);
  }
}
