import java.util.StringTokenizer;

final class Utils {
  /**
   * The whitespace-separated fields of s: " 10 20  exon" gives {"10", "20", "exon"}.
   */
  static String[] splitStr(String s) {
    StringTokenizer st = new StringTokenizer(s);
    String[] F = new String[st.countTokens()];
    for (int i = 0; i < F.length; i++)
      F[i] = st.nextToken();
    return F;
  }
}
