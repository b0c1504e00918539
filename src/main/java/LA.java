/*
 * Applet that builds a control bar, a zoomable alignment canvas and a text view, loads an
 * alignment and two sequences from page parameters, and sends the current view to server scripts.
 * init lays out the parts and loads the data into af. LA_Canvas reads af back through its lax
 * reference whenever it paints or looks up a mark. The canvas reports back through setText,
 * show_mouse, setTextView and selectText. The Sim, Dblast and Pip buttons build a request from the
 * page parameters plus the canvas bounding box and open it in the browser; they work only when a
 * sess parameter is given.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringBufferInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class LA extends Applet {
    private Checkbox verbose;
    private Button quit, reset, undo, sim, blast, pip;
    private Checkbox primary, secondary, filter;
    private LA_Canvas canvas;
    private Label status;
    private ActiveTextArea textview;


    /**
     * Holds the alignment on show; every load replaces it with a new AlignmentFile, and LA_Canvas
     * reads it directly rather than through a copy.
     */
    AlignmentFile af;


    public void init () {
	// Created before the canvas, because the LA_Canvas constructor reads af to set its first view.
	af = new AlignmentFile ();
	filter = new Checkbox ("Filter", null, false);
	verbose = new Checkbox ("Debug", null, false);
	reset = new Button ("Reset");
	sim = new Button ("Sim");
	blast = new Button ("Dblast");
	pip = new Button ("Pip");
	// The label's preferred width follows this initial text; show_mouse later replaces it with
	// coordinates written as x,y.
	status = new Label ("xxxxxxxx,yyyyyyyy");

	Panel controls = new Panel ();

	controls.setLayout (new FlowLayout (FlowLayout.LEFT));
	controls.add (reset); 
	controls.add (filter); 
	controls.add (blast);
	controls.add (sim);
	controls.add (pip); 
	controls.add (verbose);
	controls.add (status);

	canvas = new LA_Canvas (this);

	textview = new ActiveTextArea (
	    "$Id: LA.java,v 2.4 1997/08/29 21:54:19 jdoe Exp jdoe $",
	    new Segment (0,0,0,0),
	    status);
	textview.setFont (new Font ("Courier", Font.PLAIN, 12));

	GridBagLayout gridbag = new GridBagLayout ();
	GridBagConstraints c = new GridBagConstraints ();
	// REMAINDER ends the row after each component, so the controls, canvas and text view stack in
	// one column.
	c.gridwidth = GridBagConstraints.REMAINDER; // "wide"
	c.anchor = GridBagConstraints.NORTHEAST;

	setLayout (gridbag);

	// put the controls up
	c.fill = GridBagConstraints.HORIZONTAL;
	c.weightx = 0.0; c.weighty = 0.0;
	gridbag.setConstraints (controls, (GridBagConstraints)c.clone ());
	add (controls);

	// put the canvas down
	c.fill = GridBagConstraints.BOTH; // fill extra space (size = max)
	// Only the canvas takes extra space, in both directions, so resizing the applet grows the plot
	// while the control bar and text view keep their preferred heights.
	c.weightx = 1.0; c.weighty = 1.0; // extra space allocation
	gridbag.setConstraints (canvas, (GridBagConstraints)c.clone ());
	add (canvas);

	// put the text view below
	c.fill = GridBagConstraints.HORIZONTAL;
	c.weightx = 0.0; c.weighty = 0.0; // extra space allocation
	gridbag.setConstraints (textview, (GridBagConstraints)c.clone ());
	add (textview);

	validate ();

	// Without a session parameter the Sim, Dblast and Pip commands are disabled, and no session is
	// handed to IO.
	String sess = getParameter ("sess");
	if (sess == null)
	    disable_cmds ();
	else
	    IO.set_sess (sess);

	canvas.busy ("loading alignment");
	// Each successful load replaces af, so when several alignment sources are given the last one
	// present wins and the sequences attach to it; an IOException skips all remaining loads, but
	// the busy message is still cleared.
	try {
	    // Reads the "alignfile" and "file" parameters, then "aligndata"; the sequences read
	    // "seq0file" and "seq1file", then "seq0data" and "seq1data".
	    loadAlign("align");
	    loadAlign("");
	    String data = getParameter("aligndata");
	    if (data != null)
		loadString(data);
	    loadSeq(0, "seq0");
	    loadSeq(1, "seq1");
	}
	catch (IOException e) {
	    Log.err("loadFile failed: "+e);
	}
	canvas.notbusy ();
	validate ();
    }

    private void enable_cmds () {
	sim.enable ();
	blast.enable ();
	pip.enable ();
    }
    private void disable_cmds () {
	sim.disable ();
	blast.disable ();
	pip.disable ();
    }

    /**
     * Rows are name, type and description, the layout Applet.getParameterInfo returns.
     */
    private String param_info[][] = {
	{ "file"        , "url"    , "alignment file name" },
	{ "alignfile"   , "url"    , "alignment file name" },
	{ "aligndata"   , "string" , "laj format alignment" },
	{ "seq0file"    , "url"    , "first sequence file name" },
	{ "seq0data"    , "url"    , "first sequence contents" },
	{ "seq1file"    , "url"    , "second sequence file name" },
	{ "seq1data"    , "url"    , "second sequence contents" }
    };

    public String[][] getParameterInfo () {
	return param_info;
    }
    /**
     * Uses the AWT 1.0 event model: buttons are matched by their label in arg, checkboxes by
     * target with their new state as a Boolean in arg. Returns true for every event, so none is
     * passed on to the container.
     */
    public boolean action (Event evt, Object arg) {
	if ("Quit".equals (arg)) {
	    System.exit (0);
	}
	else if ("Reset".equals (arg)) {
	    canvas.unzoom ();
	}
	else if ("Sim".equals (arg)) {
	    show_align_document ("sim");
	}
	else if ("Dblast".equals (arg)) {
	    show_align_document ("Dblast");
	}
	else if ("Pip".equals (arg)) {
	    show_align_document ("pip");
	}
	else if (evt.target == verbose) {
	    if (((Boolean)arg).booleanValue ())
		Log.verbose ();
	    else
		Log.quiet ();
	}
	else if (evt.target == filter) {
	    canvas.set_filter (((Boolean)arg).booleanValue ());
	}
	else if ("GetURL".equals (arg)) {
	}
	return true;
    }

    // loads the alignment named by the <kind>file parameter
    public void loadAlign(String kind) throws IOException {
	// make up the key
	String sf = kind+"file";

	Log.err("loadAlign '"+sf+"'");
	// With kind "" the key is plain "file"; an absent or empty value loads nothing.
	String p = getParameter(sf);
	if (p != null && !p.equals(""))
	    loadURL(IO.sess_to_url(p));
    }

    public void loadSeq(int n, String kind) {
	// make up the key
	String sf = kind+"file";

	Log.err("loadSeq "+sf);
	// A file parameter is passed through IO.sess_to_url before af receives it as that sequence's
	// URL.
	String p = getParameter(sf);
	if (p != null && !p.equals("")) {
	    p = IO.sess_to_url(p);
	    Log.err("set_seq "+n+" "+p);
	    af.set_sequence_url (n, p);
	}
	// Sequence contents given on the page replace what the file would give.
	p = getParameter(kind+"data");
	if (p != null)
	    af.set_sequence (n, null, 0, 0, p);
    }

    /**
     * Replaces af with an alignment read from a file name and resets the view to its full bounds;
     * a null name does nothing.
     */
    public void loadFile (String f) throws IOException {
	if (f == null)
	    return;
	canvas.busy ("loading"+f);
	setText ("Loading "+f);
	af = new AlignmentFile (f);
	setText ("Loaded "+f);
	canvas.unzoom ();
	canvas.notbusy ();
    }

    public void loadURL (String s) throws IOException {
	if (s == null)
	    return;
	Log.err("loading '"+s+"'");
	canvas.busy ("loading "+s);
	// A relative s is resolved against the page's URL.
	URL url = new URL (getDocumentBase(), s);
	setText ("Loading "+s);
	af = new AlignmentFile (url);
	setText ("Loaded "+s);
	// unzoom recomputes the view from the new af's bounds and repaints.
	canvas.unzoom ();
	canvas.notbusy ();
	validate ();
    }

    public void loadString (String s) throws IOException {
        // Parses alignment text given inline, as from the aligndata parameter; unlike the other
        // loaders it posts no status messages.
        DataInputStream is=new DataInputStream (new StringBufferInputStream (s));
	af = new AlignmentFile (is);
	canvas.unzoom ();
    }


    /**
     * Marks the alignment that af.interval finds at x and shows its text; synchronized on the
     * applet, as indicate_interval is.
     */
    public synchronized void make_selection (int x) {
	canvas.find_mark (x);
	canvas.repaint ();
    }

    public synchronized void indicate_interval (int x, int w) {
	canvas.indicate_interval (x, w);
    }

    public void show_mouse (int x, int y) {
	// Callers pass world coordinates; LA_Canvas converts the mouse position through its inverse
	// transform before calling.
	status.setText (x+","+y);
    }

    public void setText (String s) {
	// Goes to the browser status line, which also carries the canvas busy messages.
	showStatus (s);
    }

    public void setTextView (String ss[]) {
	textview.setText (ss);
    }

    public void selectText (int a, int b) {
	textview.select (a, b);
    }


    public void show_align_document (String kind) {
	// get the appropriate cgi
	// get the session number
	// get the name of the two seq files
	// pass over current segment/window

	String sess = getParameter("sess");
	String s0 = getParameter("seq0file");
	String s1 = getParameter("seq1file");
	String rmask0 = getParameter("rmask0file");
	String rmask1 = getParameter("rmask1file");
	String exons = getParameter("exonsfile");
	// The bounding box is the canvas's current world rectangle, turned into corners: x 100 with
	// width 50 gives x0 100 and x1 150.
	Rectangle r = canvas.boundingbox ();
	Integer x0 = new Integer (r.x),
	    x1 = new Integer(r.x+r.width),
	    y0 = new Integer (r.y),
	    y1 = new Integer(r.y+r.height);

	// Both sequence files are required; the masks, exons and session may be absent.
	if (s0 == null || s1 == null) {
	    Log.err("One or both sequence files are missing");
	    return;
	}

	// sim/Dblast go through the echo cgi, pip has its own
	String url;
	// For sim and Dblast the whole launcher page is URL-encoded into the query, while pip gets a
	// plain query string built field by field.
	if ("sim".equals(kind) || "Dblast".equals(kind))
	    url = "/cgi-bin/cgi-echo/html?"+
		URLEncoder.encode(blast_body(s0, s1, x0, x1,
					     y0, y1, kind, sess));
	else if ("pip".equals(kind))
	    url = "/cgi-bin/cgi-pip/?"+
		pip_body(s0, s1, x0, x1, y0, y1, rmask0, rmask1, exons, sess);
	else {
	    Log.err("unknown kind: "+kind);
	    return;
	}
	try {
	    // The request goes over http to the host that served the page, and "_top" replaces the
	    // whole browser window.
	    getAppletContext().showDocument
		(new URL ("http", getDocumentBase().getHost(), url), "_top");
	} catch (MalformedURLException e) {
	    Log.err("bad url: "+e);
	}
    }

    private String blast_body(String s0, String s1,
			      Integer x0, Integer x1, Integer y0, Integer y1,
			      String kind, String sess) {
	// Builds an HTML page holding a GET form for cgi-batch-align, with PostScript output checked
	// by default and the sequences, view corners, program and session as hidden fields; strings
	// are escaped with HE, while the integers are written bare.
	return
	    // body
	    "<head><title>"+kind+" Launcher"+"</title></head>\n"+
	    "<body><h1>"+kind+" Launcher"+"</h1>\n"+

	    // header
	    "<form method=get action=/cgi-bin/cgi-batch-align>\n" +
	    "Output style: "+
	    "<input name=output type=radio value=ps checked>PostScript\n"+
	    "<input name=output type=radio value=ascii>Text\n"+

	    // hidden values
	    "<input name=seq0   type=hidden value=\""+HE(s0)+"\">\n"+
	    "<input name=seq1   type=hidden value=\""+HE(s1)+"\">\n"+
	    "<input name=x0     type=hidden value="+x0+">\n"+
	    "<input name=x1     type=hidden value="+x1+">\n" +
	    "<input name=y0     type=hidden value="+y0+">\n" +
	    "<input name=y1     type=hidden value="+y1+">\n" +
	    "<input name=prog   type=hidden value=\""+HE(kind)+"\">\n" +
	    "<input name=sess   type=hidden value=\""+HE(sess)+"\">\n" +

	    // submit button
	    "<br>\n"+
	    "<input name=Submit type=submit>\n"+
	    "</form></body></html>";
    }

    /**
     * Example: a"b<c becomes a&quot;b&lt;c. A null s becomes the text "null" through
     * String.valueOf.
     */
    private String HE (String s) { // HTML-escape for attribute values
	String t = String.valueOf (s);
	StringBuffer b = new StringBuffer ();
	for (int i = 0; i < t.length (); i++) {
	    char c = t.charAt (i);
	    switch (c) {
	      case '&': b.append ("&amp;"); break;
	      case '<': b.append ("&lt;"); break;
	      case '>': b.append ("&gt;"); break;
	      case '"': b.append ("&quot;"); break;
	      case '\'': b.append ("&#39;"); break;
	      default: b.append (c);
	    }
	}
	return b.toString (); }

    private String UE (String s) { // URL-encode, empty for null
	// Null becomes an empty value, so a missing parameter still yields its key, as in exons=&.
	return (s == null) ? "" : URLEncoder.encode (s); }
    private String UE (Integer i) { // URL-encode, empty for null
	return (i == null) ? "" : URLEncoder.encode (i.toString ()); }

    private String pip_body(String s0, String s1,
			      Integer x0, Integer x1, Integer y0, Integer y1,
			    String r0, String r1, String ex,
			    String ss) {
	// Pairs are joined and ended by &: with sess 7 and seq0 "a b" the result starts
	// sess=7&seq0=a+b&, since URLEncoder turns a space into +.
	return
	    // body
	    "sess="+UE(ss)+"&"+
	    "seq0="+UE(s0)+"&"+
	    "seq1="+UE(s1)+"&"+
	    "x0="+UE(x0)+"&"+
	    "x1="+UE(x1)+"&" +
	    "y0="+UE(y0)+"&" +
	    "y1="+UE(y1)+"&" +
	    "exons="+UE(ex)+"&" +
	    "rmask0="+UE(r0)+"&" +
	    "rmask1="+UE(r1)+"&";
    }
}
