/*
 * Filters a character stream for sequence text: any line whose first character is not a letter or
 * digit is dropped whole, and whitespace is dropped everywhere. The single-byte read does the
 * filtering and the bulk reads, skip and readall all go through it, so every count they report is
 * in kept characters. bol carries the start-of-line state between calls.
 */
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * Skips whitespace and lines that do not begin with a letter or digit.
 */

public final class DNAInputStream extends FilterInputStream {

  public DNAInputStream(InputStream in) {
    super(in);
  }

  boolean bol = true;

  public synchronized int read() throws IOException {
    boolean comment = false;
    int c = in.read();
    while (c >= 0) {
      // Tested only at a line start, so a line beginning with '>' is skipped up to its newline and
      // the next line is judged afresh.
      if (bol)
        comment = !Character.isLetterOrDigit((char) c);
      bol = (c == '\n' || c == '\r');
      if (comment || Character.isSpace((char) c)) {
        c = in.read();
      } else
        break;
    }
    return c;
  }

  public synchronized int read(byte b[], int off, int len) throws IOException {
    int i, c;
    // Copies byte by byte through the filtering read(); at end of stream this returns -1.
    for (i = 0; i < len && ((c = read()) >= 0); i++)
      b[i + off] = (byte) c;
    // A zero-length request returns 0, not -1.
    return (i == 0 && len > 0) ? -1 : i;
  }

  public synchronized int read(byte b[]) throws IOException {
    return this.read(b, 0, b.length);
  }

  public synchronized long skip(long n) throws IOException {
    int i = 0;
    while (n-- > 0) {
      if (read() < 0)
        break;
      i++;
    }
    // Counts filtered characters, not bytes of the underlying stream.
    return i;
  }

  public synchronized int available() throws IOException {
    return 0;
  }

  public boolean markSupported() {
    return false;
  }

  public synchronized void close() throws IOException {
    in.close();
  }

  public String readall() throws IOException {
    StringBuffer sb = new StringBuffer();
    for (int c; (c = read()) != -1;)
      sb.append((char) c);
    return sb.toString();
  }

}
