/*
 * Vector that prints each element on its own line prefixed with " l "; an empty vector gives "".
 */
import java.util.Enumeration;
import java.util.Vector;

public class SegmentVector extends Vector {
  public SegmentVector() {
    super();
  }

  public String asString() {
    StringBuffer b = new StringBuffer();
    for (Enumeration e = elements(); e.hasMoreElements();) {
      b.append(" l ");
      b.append(e.nextElement());
      b.append("\n");
    }
    return b.toString();
  }
}
