/*
 * Holds one lookup result from AlignmentFile: the alignment's index (or -1), a point, the
 * alignment and the segment, which may be null. short_string leaves the alignment out.
 */
import java.awt.Point;

final class AlignmentInfo {
  int number;
  Point point;
  Alignment alignment;
  Segment segment;

  public AlignmentInfo(int n, Point p, Alignment a, Segment s) {
    number = n;
    point = p;
    alignment = a;
    segment = s;
  }

  public String toString(){
    return new StringBuffer("[").append(number).append(" {").append(segment).append("} ")
      .append(point).append(" ").append(alignment).append("]").toString();
  }

  public String short_string(){
    return new StringBuffer("[").append(number).append(" {").append(segment).append("} ")
      .append(point).append("]").toString();
  }
}
