/*
 * Reads a line-oriented feature list into the public Vector features. fromStream skips blank lines
 * and lines starting with '/' or '%', and process handles each other line, taking the row it
 * returns as the current row for the next one. The first two fields are the start and end, and the
 * last field, compared case-insensitively, selects the kind. closest then searches the stored
 * features of one row by position.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Parse a feature description and return set of Feature objects.
 */

public final class Features {
  public Features() {
  }

  public Vector features = new Vector();

  public Features(URL url) throws MalformedURLException, IOException {
    fromURL(url);
  }

  public void fromStream(DataInputStream is) throws IOException {
    String line;
    int row = 0;
    while ((line = is.readLine()) != null) {
      line = line.trim();
      if (line.equals("") || line.startsWith("/") || line.startsWith("%"))
        continue;
      row = process(line, row);
    }
  }

  int process(String line, int row) {
    String[] F = split_str(line);
    int start = geom.atoi(fld(F, 0)), end = geom.atoi(fld(F, 1));
    // A line whose second field is setrow changes the current row to its first field and adds
    // nothing unless its last field also names a kind; the row begins at 0.
    if (fis(F, 1, "setrow"))
      row = start;
    if (fis(F, -1, "exon")) {
      add(row, start, end, "", Feature.NONE, Feature.EXON);
    } else if (fis(F, -1, "l1")) {
      add(row, start, end, "", dir(F[2]), Feature.L1);
    } else if (fis(F, -1, "alu")) {
      add(row, start, end, "", dir(F[2]), Feature.ALU);
    } else if (fis(F, -1, "ltr")) {
      add(row, start, end, "", dir(F[2]), Feature.LTR);
    } else if (fis(F, -1, "sine")) {
      add(row, start, end, "", dir(F[2]), Feature.SINE);
    } else if (fis(F, -1, "line1")) {
      add(row, start, end, "", dir(F[2]), Feature.LINE1);
    } else if (fis(F, -1, "line2")) {
      add(row, start, end, "", dir(F[2]), Feature.LINE2);
    } else if (fis(F, -1, "b1")) {
      add(row, start, end, "", dir(F[2]), Feature.B1);
    } else if (fis(F, -1, "b2")) {
      add(row, start, end, "", dir(F[2]), Feature.B2);
    } else if (fis(F, -1, "xon")) {
      // For 100 200 my gene xon, fields 2 through the second-to-last form the label "my gene "
      // with a trailing space.
      add(row, start, end, fcat(F, 2, -2), Feature.NONE, Feature.EXON);
    } else if (fis(F, -1, "thinarrow")) {
      // For 100 900 ABC right thinarrow, the label is "ABC ", the direction comes from the
      // second-to-last field and the kind is GENE.
      add(row, start, end, fcat(F, 2, -3), dir(fld(F, -2)), Feature.GENE);
    }
    return row;
  }

  public void fromURL(URL url) throws MalformedURLException, IOException {
    DataInputStream is = new DataInputStream(url.openStream());
    try {
      fromStream(is);
    } finally {
      is.close();
    }
  }

  public void removeAll() {
    features.removeAllElements();
  }

  void add(int row, int x0, int x1, String s, int dir, int kind) {
    Feature f = new Feature(row, x0, x1, s, dir, kind);
    features.addElement(f);
  }

  public Enumeration elements() {
    return features.elements();
  }

  int dir(String s) {
    if (s.equalsIgnoreCase("right"))
      return Feature.RIGHT;
    else if (s.equalsIgnoreCase("left"))
      return Feature.LEFT;
    else
      return Feature.NONE;
  }

  int fwrap(String[] F, int n) {
    // Negative indices count from the end, so -1 is the last field.
    return (n < 0) ? F.length + n : n;
  }

  String fld(String[] F, int n) {
    n = fwrap(F, n);
    // Out-of-range indices give an empty string, so fis on a short line is false.
    return (n >= 0 && n < F.length) ? F[n] : "";
  }

  boolean fis(String[] F, int n, String s) {
    return fld(F, n).equalsIgnoreCase(s);
  }

  String fcat(String[] F, int n, int m) {
    StringBuffer s = new StringBuffer("");
    m = fwrap(F, m);
    for (int i = n; i <= m; i++)
      s.append(F[i]).append(" ");
    return s.toString();
  }

  String[] split_str(String s) {
    return Utils.splitStr(s);
  }

  Feature closest(int x) {
    return closest(0, x);
  }

  Feature closest(int row, int x) {
    Feature g = null;
    int best = Integer.MAX_VALUE;
    Enumeration e = elements();
    while (e.hasMoreElements()) {
      Feature f = (Feature) e.nextElement();
      if (f.row == row) {
        // A feature containing x is returned at once; otherwise the one with the smallest gap to x
        // wins, and on a tie the earlier one is kept.
        if (f.start <= x && x <= f.end)
          return f;
        // With features [10,20] and [40,50] and x 32, the gaps are 12 and 8, so [40,50] is chosen.
        // With no feature in the row the result is null.
        int d = (f.start > x) ? f.start - x : x - f.end;
        if (d < best) {
          best = d;
          g = f;
        }
      }
    }
    return g;
  }
}
