/*
 * Names a file plus start and end positions, given directly or parsed from three
 * whitespace-separated tokens. A missing token throws NoSuchElementException and a non-numeric
 * position NumberFormatException; only the string forms pass the file name through Str.unquote.
 */
import java.util.StringTokenizer;

public class SequenceRef {
  String file;
  Integer start,end;

  void Init(String f,String s,String e) {
    file = Str.unquote(f);
    start = Integer.valueOf(s);
    end = Integer.valueOf(e);
  }

  public SequenceRef(String f,String s,String e) {
    Init(f,s,e);
  }

  public SequenceRef(String f,int s,int e) {
    this.file = f;
    this.start= new Integer(s);
    this.end  = new Integer(e);
  }

  public SequenceRef(String s) {
    StringTokenizer st = new StringTokenizer(s);
    Init(st.nextToken(),st.nextToken(),st.nextToken());
  }

  public String toString() {
    return "\""+file+"\" "+start+" "+end;
  }
}
