/**
 * Holds one annotated interval: its row, start and end positions, a label, a direction of LEFT,
 * RIGHT or NONE, and a kind code that asString turns into text. A default-built Feature sits in
 * row 9 as an unlabelled EXON with no direction. Start 10, end 50, label x, LEFT and ALU print as
 * 10 50 "x" left ALU.
 */
public class Feature {

  public static final int NONE = 0;
  public static final int LEFT = -1;
  public static final int RIGHT = 1;
  public static final int EXON = 10;
  public static final int ALU = 11;
  public static final int L1 = 12;
  public static final int GENE = 13;
  public static final int LTR = 14;
  public static final int SINE = 15;
  public static final int LINE1 = 16;
  public static final int LINE2 = 17;
  public static final int B1 = 18;
  public static final int B2 = 19;

  public int row, start, end;
  public int dir;
  public int kind;
  public String label;

  Feature() {
    row = 9;
    start = end = 0;
    label = null;
    dir = NONE;
    kind = EXON;
  }

  Feature(int row, int start, int end, String label, int dir, int kind) {
    this.row = row;
    this.start = start;
    this.end = end;
    this.label = label;
    this.dir = dir;
    this.kind = kind;
  }

  String asString() {
    return start + " " + end + " " + "\"" + label + "\" " + strdir(dir) + " "
        + strkind(kind);
  }

  String strdir(int dir) {
    switch (dir) {
    case LEFT:
      return "left";
    case RIGHT:
      return "right";
    default:
      // NONE and any other value print as an empty string, leaving a double space in asString.
      return "";
    }
  }

  String strkind(int kind) {
    switch (kind) {
    case EXON:
      return "EXON";
    case ALU:
      return "ALU";
    case L1:
      return "L1";
    case GENE:
      return "GENE";
    case LTR:
      return "LTR";
    case SINE:
      return "SINE";
    case LINE1:
      return "LINE1";
    case LINE2:
      return "LINE2";
    case B1:
      return "B1";
    case B2:
      return "B2";
    default:
      return "?";
    }
  }
}
