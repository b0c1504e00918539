/*
 * Parses "#:la" text into a description, a generated note, two header lines, two sequence
 * references and a list of Alignments, one per "a {" block. After parsing, the object answers
 * position queries (nearest alignment, block, segment or spanning fragment) by scanning every
 * alignment in file order. Sequence text is loaded on first request, with names resolved against
 * source_url when one is set, and kept in dna. The format methods pass both sequences and one
 * alignment to Str.align to build printable rows.
 */
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Reader for the lax format. A first line starts with "#:la", followed by blocks opened by "d {",
 * "g {", "s {", "h {" or "a {", each closed by a line starting with "}".
 */
public class AlignmentFile {
  /**
   * Shared default value for endpoint coordinates in aFromStream.
   */
  static Integer zero = new Integer(0);

  String description;
  String generated;
  String[] header;
  SequenceRef[] sequence;
  AlignmentVector alignments;

  /**
   * Cached text for each of the two sequences; null means it has not been loaded yet. Being
   * transient, it is left out of Java serialization along with source_url.
   */
  transient String[] dna;
  transient URL source_url;

  public AlignmentFile() { Init(); }
  public AlignmentFile(DataInputStream in) throws IOException 
    { Init(); fromStream(in); }
  /**
   * The stream is closed even when parsing throws.
   */
  public AlignmentFile(String filename) throws IOException 
    { Init(); DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(filename)));
      try { fromStream(in); } finally { in.close(); } }
  public AlignmentFile(URL url) throws IOException 
    { Init(); source_url = url; fromURL(url); }

  /**
   * Empty strings let toString print before any block has been read; each array has one slot per
   * sequence.
   */
  void Init() {
    header = new String[2];
    sequence = new SequenceRef[2];
    dna = new String[2];
    alignments = new AlignmentVector();
    description = "";
    generated = "";
    header[0] = "";
    header[1] = "";
  }

  public int size() { return alignments.size(); }

  public String toString() {
    return new StringBuffer("d {\n ")
      .append(description)
      .append("\n}\n")
      .append("g {\n ")
      .append(generated)
      .append("\n}\n")
      .append("h {\n \"")
      .append(header[0])
      .append("\"\n \"")
      .append(header[1])
      .append("\"\n}\n")
      .append("s {\n ")
      .append(sequence[0]).append("\n ")
      .append(sequence[1])
      .append("\n}\n")
      .append(alignments.asString())
      .toString();
  }
  public String description() { return description; }

  public void fromStream(DataInputStream in) throws IOException {
    String line;
    // Only the header line is checked here; the blocks that follow are left to addFromStream.
    line = in.readLine();
    if (!line.startsWith("#:la")) 
      throw new IOException("The input stream is not an lax file");
    addFromStream(in);
  }

  public void fromURL(URL url) throws MalformedURLException, IOException 
    { DataInputStream in = new DataInputStream(new BufferedInputStream(url.openStream()));
      try { fromStream(in); } finally { in.close(); } }

  void eatClosebrace(DataInputStream in) throws IOException {
    String line;
    line = in.readLine();
    if (!line.startsWith("}")) throw new IOException("expected '}'");
  }

  void dFromStream(DataInputStream in) throws IOException {
    String line;
    StringBuffer buf = new StringBuffer();
    // Each trimmed body line is prefixed with a space and ends with a newline, and the final trim
    // removes the outer whitespace. Lines "  foo " and "bar" give " foo\n bar\n", which becomes
    // "foo\n bar".
    while (!(line = in.readLine()).startsWith("}"))
      buf.append(" ").append(line.trim()).append("\n");
    description = buf.toString().trim();
  }

  /**
   * The body is read as dFromStream reads it, into generated; description is kept.
   */
  void gFromStream(DataInputStream in) throws IOException {
    // dFromStream always writes into description, so the old value is saved here and restored once
    // the body has moved into generated.
    String d = description;
    dFromStream(in);
    generated = description;
    description = d;
  }

  void sFromStream(DataInputStream in) throws IOException {
    // Exactly two lines are read, one reference per sequence, and the next line must start with
    // "}".
    sequence[0] = new SequenceRef(in.readLine());
    sequence[1] = new SequenceRef(in.readLine());
    eatClosebrace(in);
  }

  void hFromStream(DataInputStream in) throws IOException {
    // Header lines are stored as read, without trimming.
    header[0] = in.readLine();
    header[1] = in.readLine();
    eatClosebrace(in);
  }

  void aFromStream(DataInputStream in) throws IOException {
    String k;
    String line;
    StringTokenizer st;
    // Both "b" and "e" rebuild endpoints from all four current values. A "b" read before any "e"
    // leaves x1 and y1 at zero until the "e" line arrives.
    Integer x0 = zero;
    Integer y0 = zero;
    Integer x1 = zero;
    Integer y1 = zero;
    Segment s;
    Alignment a = new Alignment();

    while ((line = in.readLine()) != null) {
      if (line.startsWith("}")) break;

      st = new StringTokenizer(line);
      k = st.nextToken();
      // Keys are matched by their first letter only; lines with any other key are ignored.
      if (k.startsWith("s")) {
	a.score = new Integer(st.nextToken());
      } else if (k.startsWith("f")) {
	a.filter = new Integer(st.nextToken());
      } else if (k.startsWith("b")) {
	x0 = new Integer(st.nextToken());
	y0 = new Integer(st.nextToken());
	a.endpoints = new Segment(x0, y0, x1, y1);
      } else if (k.startsWith("e")) {
	x1 = new Integer(st.nextToken());
	y1 = new Integer(st.nextToken());
	a.endpoints = new Segment(x0, y0, x1, y1);
      } else if (k.startsWith("l")) {
	// countTokens counts what remains after the key. Exactly four tokens select the four-argument
	// Segment; any other count reads five tokens.
	s = (st.countTokens() == 4)
	  ? new Segment(st.nextToken(), st.nextToken(), 
			st.nextToken(), st.nextToken())
	  : new Segment(st.nextToken(), st.nextToken(), 
			st.nextToken(), st.nextToken(), st.nextToken());
	a.aligned_segments.addElement(s);
      }
    }
    // The alignment is kept even when the stream ends before its closing brace.
    alignments.addElement(a);
  }

  public void addFromStream(DataInputStream in) throws IOException {
    String line;

    // "a {" and the other block openers must start at column 0, while "#" comments may be
    // indented. Any other non-blank line stops the parse with an exception.
    while ((line = in.readLine()) != null) {
      if (line.trim().length() == 0) continue; // skip blank line

      if (line.startsWith("a {")) {
	aFromStream(in);
	continue;
      } else if (line.trim().startsWith("#")) {
	continue; // comment line
      } else if (line.startsWith("d {")) {
	dFromStream(in);
	continue;
      } else if (line.startsWith("g {")) {
	gFromStream(in);
	continue;
      } else if (line.startsWith("s {")) {
	sFromStream(in);
	continue;
      } else if (line.startsWith("h {")) {
	hFromStream(in);
	continue;
      } else {
	throw new IOException(new StringBuffer("lax: unexpected line: ").append(line).toString());
      }
    }
  }

  public Rectangle getBounds() {
    Log.warn(new StringBuffer("s0 = ").append(sequence[0]).append(" s1 = ").append(sequence[1]).toString());
    // The rectangle spans the start and end of both sequence references, or is empty at the origin
    // if either reference is missing.
    return (sequence[0] == null || sequence[1] == null) 
      ? new Rectangle(0,0, 0,0)
      : geom.rectangle(geom.point(sequence[0].start.intValue(), 
				  sequence[1].start.intValue()),
		       geom.point(sequence[0].end.intValue(), 
				  sequence[1].end.intValue()));
  }

 /**
  * Rectangle that exactly circumscribes all alignments.
  **/
  public Rectangle tightbounds() {
    Rectangle b = new Rectangle();
    Enumeration e = alignments.elements();

    // The first alignment's endpoints seed the rectangle so the default rectangle at (0,0) is not
    // merged in. With no alignments, that empty rectangle is returned.
    if (e.hasMoreElements())
      b = ((Alignment) e.nextElement()).endpoints.toRectangle();

    while (e.hasMoreElements())
      b.add(((Alignment)e.nextElement()).endpoints.toRectangle());
    
    return b;
  }

 /**
  * Enumerates the alignments.
  **/
  public Enumeration elements() { return alignments.elements(); }

 /**
  * Find the closest alignment.
  **/
  public AlignmentInfo closest(Point p) {
    Alignment a;
    Alignment ca = null;
    int cn = -1;
    Enumeration e = alignments.elements();
    int best = Integer.MAX_VALUE;
    int n=0;

    // Because the comparison is strict, the earliest alignment wins a tie. With no alignments, the
    // index stays -1, the alignment is null and the point is (0,0).
    while (e.hasMoreElements()) {
      a = (Alignment) e.nextElement();
      int d = a.distance(p);
      if (d < best) {
	ca = a;
	cn = n;
	best = d;
	Log.warn(new StringBuffer("closest #").append(cn).append(" ").append(best).append(" ").append(ca.intercept(p)).toString());
      }
      n++;
    }
    return new AlignmentInfo(cn, (ca == null) ? new Point(0, 0) : ca.intercept(p), ca, null);
  }

 /**
  * Return the alignment block containing x, or the one nearest to it.
  **/
  public Segment closest_blk(int x) {
    Enumeration e = alignments.elements();
    int best = Integer.MAX_VALUE;
    Segment g = null;

    while (e.hasMoreElements()) {
      Segment f = ((Alignment) e.nextElement()).endpoints;
      // The first block that contains x is returned at once. Otherwise the gap is measured to the
      // nearer end: for a block 100..200, x = 90 gives 10 and x = 230 gives 30.
      if  (f.x0 <= x && x <= f.x1) return f;
      int d = (f.x0 > x) ? (f.x0 - x) : (x - f.x1);
      if (d < best) {
	best = d;
	g = f;
      }
    }
    return g;
  }

 /**
  * Return the closest point on a segment.
  **/
  public AlignmentInfo closest_pm(int x) {
    Alignment a;
    Segment f = null, g = null;
    int best = Integer.MAX_VALUE;
    int cn = -1;
    Alignment ca = null;
    Enumeration e = alignments.elements();
    int n = 0;
    while (e.hasMoreElements()) {
      a = (Alignment) e.nextElement();
      Enumeration ae = a.elements();
      while (ae.hasMoreElements()) {
	f = (Segment) ae.nextElement();
	// A segment that spans x ends the search with the point (x, pm). Otherwise the nearest segment
	// by gap is kept, with ties going to the earlier one.
	if  (f.x0 <= x && x <= f.x1)
	  return new AlignmentInfo(n, new Point(x, f.pm), a, f);
	int d = (f.x0 > x) ? (f.x0 - x) : (x - f.x1);
	if (d < best) {
	  best = d;
	  g = f;
	  cn = n;
	  ca = a;
	}
      }
      n++;
    }
    // With no segment at all, the result has index -1, point (0,0) and a null alignment and
    // segment.
    Point p = (g == null) ? new Point(0, 0) : new Point(geom.clamp(g.x0, x, g.x1), g.pm);
    return new AlignmentInfo(cn, p, ca, g);
  }

 /**
  * Find the fragment that spans this location.  If no alignment has
  * such a fragment, the point is (0, 0).
  **/
  public AlignmentInfo interval(int x) {
    Alignment a = null;
    Segment s = null;
    int nth_align = -1;

    Enumeration e = alignments.elements();
    while (e.hasMoreElements()) {
      // Counting starts at -1, so the first alignment is number 0. The break keeps a and nth_align
      // on the matching alignment.
      nth_align++;
      a = (Alignment) e.nextElement();
      s = a.interval(x);
      if (s != null) break;
    }
    // y moves with x one to one: s.x0 = 100, s.y0 = 50, x = 103 give y = 53. If nothing matches,
    // the number is -1 and the point (0, 0).
    Point p = (s == null) ? new Point(0, 0) : new Point(x, s.y0 + (x - s.x0));
    return new AlignmentInfo((s == null) ? -1 : nth_align, p, a, null);
  }

  public String sequence_name(int n) { return sequence[n].toString(); }

  public void set_sequence_url(int n, String f) {
    // Start 0 and end -1 give a length of 0, which makes sequence() read the whole file. Clearing
    // dna forces the next call to reload.
    if (sequence[n] == null)
      sequence[n] = new SequenceRef(f, 0, -1);
    else
      sequence[n].file = f;
    dna[n] = null;
  }

  public void set_sequence(int n, String f, int s, int e, String d) {
    // Caller-supplied text replaces the cache; the reference is replaced only when a file name is
    // given.
    dna[n] = d;
    if (f != null) 
      sequence[n] = new SequenceRef(f, s, e);
  }

  public String sequence(int n) {
    final int BASE = 0;

    if (dna[n] != null) {
      Log.warn(new StringBuffer("cached ").append(dna[n].length()).append(" for ").append(n).toString());
      return dna[n];
    }

    try {
      InputStream is;
      Log.warn(new StringBuffer("sequence: reading ").append(sequence[n].file).toString());
      // The name is resolved against source_url. If the URL constructor rejects it, for example a
      // relative name with no base, it is opened as a local file.
      try {	is = new URL(source_url, sequence[n].file).openStream();
      } catch (MalformedURLException e) {
	is = new FileInputStream(sequence[n].file);
      }
      DNAInputStream ds = new DNAInputStream(new BufferedInputStream(is));
      int start = sequence[n].start.intValue();
      int end = sequence[n].end.intValue();
      // Start and end are 1-based and inclusive: start 10 and end 19 give 10 bytes after skipping
      // 9. If end is below start, the whole stream is read and the range is reset to 1..length.
      int len = end - start + 1;
      if (len > 0) {
	byte[] b = new byte[len + BASE];
	ds.skip(start - 1);
	ds.read(b, BASE, len);
	// This constructor fills each character from one byte, with a high byte of 0.
	dna[n] = new String(b, 0);
	Log.warn(new StringBuffer("Read ").append(len).append(" starting at ").append(start).append(" for #").append(n).toString());
      } else {
	String s = ds.readall();
	dna[n] = s;
	sequence[n].start = new Integer(1);
	sequence[n].end = new Integer(s.length());
	Log.warn(new StringBuffer("Read ").append(s.length()).append(" for #").append(n).toString());
      }
      ds.close();
    } catch (IOException e) {
      Log.err(new StringBuffer("loading sequence #").append(n).append(": ").append(e).toString()); 
      // A failed load is cached as an empty string, so later calls return "" without retrying.
      dna[n] = ""; 
    }

    return dna[n];
  }

  public Alignment alignment(int n) {
    return (Alignment) alignments.elementAt(n);
  }

  public String format_and_join(int n) {
    // The rows are printed in the order 0, 2, 1, which puts the middle row between the two
    // sequence rows.
    String b[] = Str.align(sequence(0), sequence(1), alignment(n));
    StringBuffer s = new StringBuffer(3*b[0].length());
    s.append(b[0]).append("\n");
    s.append(b[2]).append("\n");
    s.append(b[1]);
    Log.warn(new StringBuffer("fmt width = ").append(b[0].length()).toString());
    if (b[0].length() != b[1].length())
      Log.err("fmt: b0 != b1 length");
    return s.toString();
  }

  public String[] format(int n) {
    String b[] = Str.align(sequence(0), sequence(1), alignment(n));
    Log.warn(new StringBuffer("fmt width = ").append(b[0].length()).toString());
    if (b[0].length() != b[1].length())
      Log.err("fmt: b0 != b1 length");
    return b;
  }

  public String format(int n, int w) {
    int k = 1; 
    String b[] = Str.align(sequence(0), sequence(1), alignment(n));
    StringBuffer s = new StringBuffer();

    // Rows are cut into pieces of at most w columns, measured on b[2]: a length of 25 with w = 10
    // gives pieces of 10, 10 and 5, each printed as three rows and a blank line.
    for (int i=0; i<b[2].length(); i+=k) {
      k = Math.min(w, b[2].length()-i);
      s.append(b[0].substring(i, i+k)).append("\n");
      s.append(b[2].substring(i, i+k)).append("\n");
      s.append(b[1].substring(i, i+k)).append("\n");
      s.append("\n");
    }
    return s.toString();
  }
}
