/*
 * Vector of alignments that writes each element's text inside an "a {" block closed by "}".
 */
import java.util.Enumeration;
import java.util.Vector;

public class AlignmentVector extends Vector {
  public String asString() {
    StringBuffer b = new StringBuffer();
    Enumeration e = elements();
    while (e.hasMoreElements()) {
      b.append("a {\n");
      b.append(e.nextElement());
      b.append("}\n");
    }
    return b.toString();
  }
}
