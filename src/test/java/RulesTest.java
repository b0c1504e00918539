/*
 * Unit tests of the parsing and lookup code the views use, with no window. They cover the lax
 * reader and its toString, sequence and FASTA reading, and the feature reader and its closest
 * lookup. They also cover the gapped row builders Str.align and Str.blign, and AlignmentFile's
 * nearest-point, percent, block and interval lookups. in wraps a string as a DataInputStream, and
 * lax adds the header line the reader requires.
 */
import static org.junit.Assert.*;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import org.junit.Test;

/**
 * The readers and lookups that the views rest on.
 */
public class RulesTest {
  static DataInputStream in(String s) {
    return new DataInputStream(new ByteArrayInputStream(s.getBytes()));
  }

  /**
   * Adds the #:lax header; the refusal test shows that without it the reader throws.
   */
  static AlignmentFile lax(String s) throws IOException {
    return new AlignmentFile(in("#:lax\n" + s));
  }

  /**
   * The first alignment runs from (1,1) to (100,104) in segments over x 1 to 50 at 96% and 51 to
   * 100 at 90%. The second is one 70% segment from (101,30) to (120,49).
   */
  static final String TWO = "a {\n b 1 1\n e 100 104\n l 1 1 50 50 96\n l 51 55 100 104 90\n}\n"
    + "a {\n b 101 30\n e 120 49\n l 101 30 120 49 70\n}\n";

  @Test
  public void laxReaderTakesBlocksAndSkipsCommentsAndBlankLines() throws IOException {
    // Description, generated, sequence, header and alignment blocks in one input, with a comment
    // and a blank line between. The unquoted name b.fa comes back quoted, and segments with no
    // percent print 0.
    AlignmentFile af = lax("d {\n one\n two\n}\ng {\n by hand\n}\n  # note\n\ns {\n \"a.fa\" 11 20\n b.fa 1 30\n}\n"
      + "h {\n >a\n >b\n}\na {\n s 7\n f 2\n e 20 30\n b 11 21\n l 11 21 20 30\n}\n");
    assertEquals("one\n two", af.description());
    assertEquals("\"a.fa\" 11 20", af.sequence[0].toString());
    assertEquals("\"b.fa\" 1 30", af.sequence[1].toString());
    assertEquals(" >b", af.header[1]);
    Alignment a = af.alignment(0);
    assertEquals(7, a.score.intValue());
    assertEquals(2, a.filter.intValue());
    assertEquals("11 21 20 30 0", a.endpoints.toString());
    assertEquals("11 21 20 30 0", a.aligned_segments.elementAt(0).toString());
    // what toString writes reads back
    AlignmentFile back = lax(af.toString());
    assertEquals("by hand", back.generated);
    assertEquals(a.toString(), back.alignment(0).toString());
  }

  @Test
  public void laxReaderRefusesOtherFilesAndUnexpectedLines() {
    // A header other than #:lax and an unknown block name each throw IOException with the message
    // checked.
    try {
      new AlignmentFile(in("#:blk\n"));
      fail();
    } catch (IOException e) {
      assertEquals("The input stream is not an lax file", e.getMessage());
    }
    try {
      lax(TWO + "x {\n");
      fail();
    } catch (IOException e) {
      assertEquals("lax: unexpected line: x {", e.getMessage());
    }
  }

  @Test
  public void sequenceSkipsFastaHeaderAndReadsItsRange() throws IOException {
    // With source_url on the example directory, range 58 to 63 reads six bases. The range 0 -1
    // reads all of sequence 1, 124 bases, and its stored range becomes 1 124.
    AlignmentFile af = lax("s {\n seq0.fa 58 63\n seq1.fa 0 -1\n}\n");
    af.source_url = new File("example/").toURI().toURL();
    // bases 58 to 63 run across the end of the first line
    assertEquals("TCGCTT", af.sequence(0));
    assertEquals(124, af.sequence(1).length());
    assertEquals("\"seq1.fa\" 1 124", af.sequence[1].toString());
    // The header line and whitespace are dropped, so "AC GT" gives 4 bytes, then -1 at the end.
    DNAInputStream d = new DNAInputStream(new ByteArrayInputStream(">h\nAC GT\n".getBytes()));
    byte[] b = new byte[8];
    assertEquals(4, d.read(b));
    assertEquals(-1, d.read(b));
  }

  @Test
  public void featureReaderTakesKindsDirectionsRowsAndLabels() throws IOException {
    Features f = new Features();
    // Lines starting with / or %, and blank lines, are skipped. '1 setrow' puts later features in
    // row 1, and direction words and kinds are read without regard to case. The last line's kind
    // is not kept, so five features remain. want shows each as row, start, end, quoted label,
    // direction and upper-cased kind.
    f.fromStream(in("/ comment\n% comment\n\n10 20 exon\n30 40 Left ALU\n50 60 x b2\n"
      + "1 setrow\n70 80 first exon xon\n90 99 my gene RIGHT thinarrow\n5 6 unknown\n"));
    String[] want = { "0 10 20 \"\"  EXON", "0 30 40 \"\" left ALU", "0 50 60 \"\"  B2",
      "1 70 80 \"first exon \"  EXON", "1 90 99 \"my gene \" right GENE" };
    assertEquals(want.length, f.features.size());
    Enumeration e = f.elements();
    for (int i = 0; i < want.length; i++) {
      Feature t = (Feature)e.nextElement();
      assertEquals(want[i], t.row + " " + t.asString());
    }
    assertEquals(30, f.closest(0, 45).start); // a tie keeps the earlier
    assertEquals(50, f.closest(0, 55).start);
    // In row 1, 86 is 4 from 90 to 99 against 6 from 70 to 80. Row 2 has no features, so the
    // result is null.
    assertEquals(90, f.closest(1, 86).start);
    assertNull(f.closest(2, 85));
  }

  @Test
  public void alignPadsEachRowOppositeTheOthersGap() throws IOException {
    // an insertion of 2 in y, then a deletion of 2 from x
    AlignmentFile af = lax("a {\n b 1 1\n e 12 12\n l 1 1 4 4\n l 5 7 8 10\n l 11 11 12 12\n}\n");
    // Each gap is filled with spaces in the opposite row. The third row has | for aligned columns
    // and - for gap columns.
    String[] r = Str.align("ACGTACGTCCAC", "ACGTTTACGTAC", af.alignment(0));
    assertEquals("ACGT  ACGTCCAC", r[0]);
    assertEquals("ACGTTTACGT  AC", r[1]);
    assertEquals("||||--||||--||", r[2]);
    // 6 is the 0-based column where x position 5 lands, after the two pad spaces.
    assertEquals(6, af.alignment(0).effective_offset(5));
    // the same from inside both sequences, to their ends, by the other builder
    af = lax("a {\n b 3 3\n e 12 12\n l 3 3 4 4\n l 5 7 8 10\n l 11 11 12 12\n}\n");
    r = Str.align("ACGTACGTCCAC", "ACGTTTACGTAC", af.alignment(0));
    assertEquals("GT  ACGTCCAC", r[0]);
    assertArrayEquals(r, Str.blign("ACGTACGTCCAC", "ACGTTTACGTAC", af.alignment(0)));
    // spans that differ, and a gap that goes back: rows of one length
    r = Str.align("ACGTAC", "ACGTAC", lax("a {\n b 1 1\n e 4 3\n l 1 1 4 3\n}\n").alignment(0));
    // Spans of 4 and 3: the y row is padded to 4 with a space, and that column is marked -.
    assertEquals("ACG |||-", r[1] + r[2]);
    r = Str.align("ACGTACGT", "ACGTACGT", lax("a {\n b 1 1\n e 6 8\n l 1 1 4 4\n l 3 5 6 8\n}\n").alignment(0));
    assertEquals(r[0].length(), r[1].length());
  }

  @Test
  public void closestFindsNearestAlignmentAndPointOnIt() throws IOException {
    AlignmentFile af = lax(TWO);
    AlignmentInfo ai = af.closest(new Point(60, 70));
    assertEquals(0, ai.number);
    // The foot of the perpendicular from (60,70) to the line y = x + 4 of segment 51 55 100 104: x
    // = (60 + 70 - 4) / 2 = 63, y = 67.
    assertEquals(new Point(63, 67), ai.point);
    ai = af.closest(new Point(130, 60));
    assertEquals(1, ai.number);
    assertEquals(new Point(120, 49), ai.point); // past the end: the end point
    ai = lax("").closest(new Point(1, 1));
    // An empty file gives number -1 and no alignment.
    assertEquals(-1, ai.number);
    assertNull(ai.alignment);
    ai = lax("a {\n l 5 5 5 5\n}\n").closest(new Point(1, 1)); // a single base
    assertEquals(new Point(5, 5), ai.point);
  }

  @Test
  public void closestPmTakesSegmentHoldingXElseNearestClamped() throws IOException {
    AlignmentFile af = lax(TWO);
    // x 60 lies in segment 51 to 100, so the point sits at that segment's percent, 90. x 130 is
    // past every segment, so the result is the nearest one's end, x 120, at its 70%.
    AlignmentInfo ai = af.closest_pm(60);
    assertEquals(0, ai.number);
    assertEquals(new Point(60, 90), ai.point);
    assertEquals("51 55 100 104 90", ai.segment.toString());
    ai = af.closest_pm(130);
    assertEquals(1, ai.number);
    assertEquals(new Point(120, 70), ai.point);
  }

  @Test
  public void closestBlkTakesBlockHoldingXElseNearest() throws IOException {
    AlignmentFile af = lax(TWO);
    // Each result is the whole block, with percent 0: the block holding x, or else the nearest. An
    // empty file gives null.
    assertEquals("1 1 100 104 0", af.closest_blk(60).toString());
    assertEquals("101 30 120 49 0", af.closest_blk(130).toString());
    assertNull(lax("").closest_blk(60));
  }

  @Test
  public void intervalFindsSegmentSpanningX() throws IOException {
    AlignmentFile af = lax(TWO);
    // The point on the segment holding x: for 60 it is y = 60 + 4 = 64. x 101 gives the second
    // alignment's start. No segment holds 130, so number is -1 and point is (0,0).
    AlignmentInfo ai = af.interval(60);
    assertEquals(0, ai.number);
    assertEquals(new Point(60, 64), ai.point);
    ai = af.interval(101);
    assertEquals(1, ai.number);
    assertEquals(new Point(101, 30), ai.point);
    assertEquals(new Point(0, 0), af.interval(130).point);
    assertEquals(-1, af.interval(130).number);
  }
}
