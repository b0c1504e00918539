/**
 * Writes err messages to standard error unconditionally, and warn messages only between verbose()
 * and quiet().
 */
public final class Log {
    static boolean verbose;

    static void verbose () { verbose = true; }
    static void quiet () { verbose = false; }

    static void err (String s) { System.err.println (s); }
    static void warn (String s) {
	if (verbose)
	    System.err.println (s);
    }
}
