/*
 * Static helpers lay out a two-sequence alignment as three printable rows: x, y and a marker row
 * built by marker. align and blign read an Alignment's 1-based endpoints and its Segments, and
 * they turn index gaps into space padding. align does this by appending pieces in order, and blign
 * by writing characters at computed columns. substring, take, drop and consume clamp indices
 * through geom.clamp, so out-of-range counts give shorter pieces.
 */
import java.awt.Point;
import java.util.Enumeration;

final class Str {

    static String unquote (String s) {
	// s must be non-empty; after a leading quote is found, the last character is dropped whatever
	// it is.
	if (s.charAt(0)=='\"') {
	    s = s.substring(1);
	    s = s.substring(0, s.length()-1);
	}
	return s;
    }

    /**
     * Identical characters give '|', checked first so two spaces also give '|'. Otherwise the
     * transitions A/G (codes 6 apart) and C/T (17 apart) give ':', and a space on either side '-'.
     */
    public static char marker (char c1, char c2) {
	int n = Math.abs(c1-c2);
	return n==0 ? '|' : n==6 ? ':' : n==17 ? ':' : (c1==' ' || c2==' ') ? '-' : ' ';
    }

    private static int extend (StringBuffer b, String s, int i, int column, int upto) {
	System.err.println(new StringBuffer().
			   append("extend ").
			   append(i).
			   append(" ").
			   append(column).
			   append(" ").
			   append(upto).toString());
	while (i<column) {
	    b.append(" ");
	    i++;
	}
	while (i<=upto) {
	    if (i>=s.length())
		break;
	    b.append(s.charAt(i));
	    i++;
	}
	return i;
    }

    public static StringBuffer fill_buffer (StringBuffer b, int cnt, char c) {
	if (b==null) 
	    b = new StringBuffer(cnt);
	// A zero or negative cnt appends nothing, which align relies on when it pads by a difference
	// that may be negative.
	for (;cnt-->0;) 
	    b.append(c);
	return b;
    }

    public StringBuffer set_char_at (StringBuffer b, int i, char c) {
	// With length 3 and i 5, count is 3, so the length becomes 6 and index 5 is writable.
	int count = i - (b.length() - 1);
	if (count>0)
	    fill_buffer(b, count, ' ');
	b.setCharAt(i, c);
	return b;
    }

    /**
     * Indices are clamped to 0..length, so a negative gap or a sequence shorter than its
     * alignment takes what there is.
     */
    public static String substring (String s, int start, int end) {
	return s.substring(geom.clamp(0, start, s.length()), geom.clamp(0, end, s.length()));
    }

    public static String drop (String s, int skip) {
	return substring(s, skip, s.length());
    }

    public static String take (String s, int count) {
	return substring(s, 0, count);
    }

    public static void warn (String x) {
	System.err.print("lax: "); System.err.println(x);
    }

    public static String consume (String s, int count,
				  StringBuffer out, StringBuffer pad) {
	// pad grows by count spaces even if s had fewer characters left.
	if (pad!=null) {
	    fill_buffer(pad, count, ' ');
	}
	out.append(take(s, count));
	return drop(s, count);
    }

    public static String[] align (String xs, String ys, Alignment alignment) {
	StringBuffer xb = new StringBuffer();
	StringBuffer yb = new StringBuffer();
	// Endpoints are 1-based, so last starts just before the first aligned position.
	Point last = new Point(alignment.endpoints.x0-1, 
			       alignment.endpoints.y0-1);
	xs = drop(xs, alignment.endpoints.x0-1);
	ys = drop(ys, alignment.endpoints.y0-1);
	for (final Enumeration e = alignment.aligned_segments.elements(); 
	     e.hasMoreElements(); ) {
	    final Segment s = (Segment)e.nextElement();
	    // index to column offsets...
	    int dx = s.x0-last.x-1;
	    // dx and dy count the unaligned characters since the last segment; from last (4,4) to a
	    // segment at (8,5), dx is 3 and dy is 0.
	    int dy = s.y0-last.y-1;
	    if (dx>0 && dy>0)
		warn("odd indel("+dx+","+dy+")");
	    if (dx<0 || dy<0)
		warn("bad indel("+dx+","+dy+")");
	    // The y gap goes first against spaces in x, then the x gap against spaces in y, so gaps on
	    // both sides become two separate runs.
	    yb.append(take(ys, dy));
	    ys = drop(ys, dy);
	    fill_buffer(xb, dy, ' ');
	    xb.append(take(xs, dx));
	    xs = drop(xs, dx);
	    fill_buffer(yb, dx, ' ');
	    int cx = s.x1-s.x0+1;
	    int cy = s.y1-s.y0+1;
	    // A cx/cy mismatch is only warned about; the rows then differ in length until they are
	    // padded below.
	    if (cx!=cy)
		warn("bad align "+s);
	    if (cx>0) {
		xb.append(take(xs, cx));
		xs = drop(xs, cx);
		yb.append(take(ys, cy));
		ys = drop(ys, cy);
	    }
	    last.move(s.x1, s.y1);
	}
	if (xb.length()!=yb.length())
	    warn("xlen="+xb.length()+" != ylen="+yb.length());
	// The shorter row is padded with spaces so the marker row covers both.
	fill_buffer(xb, yb.length()-xb.length(), ' ');
	fill_buffer(yb, xb.length()-yb.length(), ' ');
	StringBuffer zb = new StringBuffer();
	for (int i=0; i<xb.length(); i++) {
	    zb.append(marker(xb.charAt(i), yb.charAt(i)));
	}
	final String[] r = { xb.toString(), yb.toString(), zb.toString() };
	return r;
    }

    public static String[] blign (String xs, String ys, Alignment alignment) {
	int xlen = alignment.endpoints.x1-alignment.endpoints.x0;
	int ylen = alignment.endpoints.y1-alignment.endpoints.y0;
	int len = (xlen+ylen)*2;
	StringBuffer xb = fill_buffer(null, len, ' ');
	StringBuffer yb = fill_buffer(null, len, ' ');
	StringBuffer zb = fill_buffer(null, len, '?');
	int x0 = alignment.endpoints.x0, y0 = alignment.endpoints.y0;
	int lastx = x0-1, lasty = y0-1;
	int xoff = 0, yoff = 0;
	for (final Enumeration e = alignment.aligned_segments.elements(); 
	     e.hasMoreElements(); ) {
	    final Segment s = (Segment)e.nextElement();
	    System.err.println(s);
	    // xoff and yoff accumulate each side's gaps and shift the other row; for segments
	    // (1,1)-(3,3) then (6,4)-(8,6), xoff becomes 2, x characters 4..8 fill columns 3..7 and y
	    // characters 4..6 fill columns 5..7.
	    xoff += (s.x0-lastx-1);
	    yoff += (s.y0-lasty-1);
	    for (int i=lastx+1; i<=s.x1; i++) { // extend dest string
		System.err.println(new StringBuffer().append(i-x0+yoff).
				   append(" ").append(i).append(" ").
				   append(yoff).toString());
		// 1-based x character i lands at column i-x0 from the alignment's start, shifted
		// right by y's accumulated gaps.
		xb.setCharAt(i-x0+yoff, xs.charAt(i-1));
	    }
	    for (int i=lasty+1; i<=s.y1; i++) {
		yb.setCharAt(i-y0+xoff, ys.charAt(i-1));
	    }
	    lastx = s.x1;
	    lasty = s.y1;
	}
	// In that example both sides give 8.
	int end = Math.max(lastx-x0+1+yoff, lasty-y0+1+xoff);
	xb.setLength(end);
	yb.setLength(end);
	zb.setLength(end);
	for (int i=0; i<end; i++)
	    zb.setCharAt(i, marker(xb.charAt(i), yb.charAt(i)));
	final String[] r = { xb.toString(), yb.toString(), zb.toString() };
	return r;
    }

    // return the aligned strings given the alignment
    public static String[] align (AlignmentFile af, int i) {
	return align(af.sequence(0), af.sequence(1), af.alignment(i));
    }

}
