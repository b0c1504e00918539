/**
 * Keeps a session name and turns relative file names into paths under a per-session temporary
 * directory; empty, http: and /-rooted names and an empty session leave names unchanged.
 */
final class IO {
  static String session = "";

  static void set_sess(String sess) {
    if (sess == null)
      return;
    // A name containing ".." is ignored and the previous session stays.
    if (sess.indexOf("..") > -1)
      return;
    session = sess;
  }

  static String sess_to_url(String f) {
    return sess_to_url(f, session);
  }

  static String sess_to_url(String f, String sess) {
    if (f.equals(""))
      return f;
    if (f.startsWith("http:"))
      return f;
    if (f.startsWith("/"))
      return f;
    if (sess.equals(""))
      return f;
    return "/globin/tmp/" + sess + "/" + f;
  }
}
