/*
 * Shows a percent-match plot of a pairwise alignment, with a block overview above it and two text
 * panes below. init builds the widgets, stacks them one per row, then reads applet parameters to
 * load the alignment, the two sequence URLs and the feature file. The canvases read the shared pmf
 * and features fields on each paint and call back here to show mouse position, messages and
 * alignment text. Selections and zoom intervals also go to a sibling applet on the page whose name
 * parameter is "LA:b", when one exists.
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
import java.awt.TextArea;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

public class PM extends Applet {

  private Checkbox verbose;
  private Button quit;
  private Button reset;
  private Button undo;
  private Label  status;

  private PM_Canvas pmview;
  private BLK_Canvas blkview;
  private ActiveTextArea textview;
  private TextArea selview;

  /**
   * Assigned before the canvases are built because the PM_Canvas constructor reads it to set its
   * first world rectangle; loadURL later replaces it wholesale.
   */
  AlignmentFile pmf;
  /**
   * Stays null until a tag file loads, and PM_Canvas.paint draws nothing while it is null.
   */
  Features features;

  public void init() {
    pmf = new AlignmentFile();

    verbose = new Checkbox("Debug",null,false);
    reset = new Button ("Reset");
    // Under FlowLayout the initial text sets the label's preferred width, leaving room for the
    // strings show_mouse writes later.
    status = new Label ("xxxxxxxx,yyyyyyyy");

    Panel controls = new Panel();
    controls.setLayout(new FlowLayout(FlowLayout.LEFT));
    controls.add(reset);
    controls.add(verbose);
    controls.add(status);

    pmview = new PM_Canvas(this);
    blkview = new BLK_Canvas(this);

    String t = "Local Alignment/Percent Match";
    textview = new ActiveTextArea(t,new Segment(0,0,0,0),status);
    textview.setFont(new Font("Courier",Font.PLAIN,12));
    textview.setEditable(false);

    selview = new TextArea("$Id: PM.java,v 2.4 1997/08/29 21:54:19 devuser Exp devuser $\n",3,80);
    selview.setFont(new Font("Courier",Font.PLAIN,12));
    selview.setEditable(false);


    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    // REMAINDER on every constraint puts each component on its own row, top to bottom in add
    // order.
    c.gridwidth  = GridBagConstraints.REMAINDER;
    c.anchor     = GridBagConstraints.NORTHEAST;

    setLayout(gridbag);
    c.fill=GridBagConstraints.HORIZONTAL;
    c.weightx=0.0;
    c.weighty=0.0;
    gridbag.setConstraints(controls, (GridBagConstraints)c.clone());
    add(controls);

    c.fill=GridBagConstraints.BOTH;
    c.weightx=1.0;
    c.weighty=1.0;
    gridbag.setConstraints(blkview, (GridBagConstraints)c.clone());
    add(blkview);

    c.fill=GridBagConstraints.BOTH;
    // Row weights are 1, 5, 1 and 1, so the plot row takes 5/8 of any extra height.
    c.weightx=5.0;
    c.weighty=5.0;
    gridbag.setConstraints(pmview, (GridBagConstraints)c.clone());
    add(pmview);

    c.fill=GridBagConstraints.HORIZONTAL;
    c.weightx=1.0;
    c.weighty=1.0;
    gridbag.setConstraints(textview, (GridBagConstraints)c.clone());
    add(textview);

    c.fill=GridBagConstraints.HORIZONTAL;
    c.weightx=1.0;
    c.weighty=1.0;
    gridbag.setConstraints(selview, (GridBagConstraints)c.clone());
    add(selview);


    validate();

    Log.warn("loading alignment");
    // The session id is set before any file name becomes a URL, and an IOException from the
    // alignment load skips the sequence and feature loads after it.
    try {
      IO.set_sess(getParameter("sess"));

      loadAlign("pm");
      loadSeq(0,"seq0");
      loadSeq(1,"seq1");

      loadFeatures("tag");

    } catch (IOException e) {
      Log.err("loadFile failed: "+e);
    }
  }

  private String[][] param_info = {
    {  "sess" , "string" , "session id"             },
    {"pmfile" , "url"    , "alignment file name"    },
    {"seq0file" , "url"  , "first sequence file name" },
    {"seq1file" , "url"  , "second sequence file name" }
  };

  public String[][] getParameterInfo () { return param_info; }

  /**
   * Buttons are matched by the label passed as arg; the Debug checkbox delivers its new state as a
   * Boolean. Returning true marks every action as handled.
   */
  public boolean action(Event evt, Object arg) {
    if ("Quit".equals(arg)) {
      System.exit(0);

    } else if ("Reset".equals(arg)) {
      pmview.unzoom();
      blkview.unzoom();

    } else if (evt.target == verbose) {
      if (((Boolean)arg).booleanValue()) {
        Log.verbose();
      } else {
        Log.quiet();
      }
    }
    return true;
  }

  /**
   * Reads the parameter kind+"file"; a missing or empty value leaves pmf as it was.
   */
  public void loadAlign(String kind) throws IOException {
    String sf = kind+"file";
    Log.err("loadAlign "+sf);
    String p = getParameter(sf);

    if (p != null && !p.equals("")) {
        loadURL(IO.sess_to_url(p));
    }
  }

  /**
   * Fetches nothing and skips IO.sess_to_url: the raw parameter value goes to pmf as the URL of
   * sequence n.
   */
  public void loadSeq(int n,String kind) {
    String sf = kind+"file";
    Log.err("loadSeq "+sf);
    String p = getParameter(sf);

    if (p != null && !p.equals("")) {
      Log.err("set_seq "+n+" "+p);
        this.pmf.set_sequence_url(n,p);
      }
  }

  public void loadFeatures(String kind) throws IOException {
    String sf = kind+"file";
    Log.err("loadFeatures "+sf);
    String p = getParameter(sf);

    if (p != null && !p.equals("")) {
        loadFeaturesURL(IO.sess_to_url(p));
    }
  }

  public void loadFeaturesURL(String file)
  throws IOException {
    if (file == null)
      return;

    Log.err("loading '"+file+"'");
    setText("Loading "+file);
    // Relative names resolve against the document base; a malformed name throws
    // MalformedURLException, which is an IOException.
    features = new Features(new URL(getDocumentBase(),file));
    setText("Loaded "+file);
  }

  public void loadURL (String file)
  throws IOException {
    if (file == null)
      return;

    Log.err("loading '"+file+"'");
    setText("Loading '"+file+"'");
    pmf = new AlignmentFile(new URL(getDocumentBase(),file));

    setText("Loaded '"+file+"'");

    pmview.unzoom();
    blkview.unzoom();

    validate();
  }

  public void show_mouse(int x,int y) {
      // The y axis of the plot is percent match, hence the trailing %.
      status.setText(""+x+" "+y+"%");
  }

  public void show_msg(String msg) {
      // Inserting at offset 0 keeps the newest message on top, and select(0,0) moves the caret
      // back there.
      selview.insertText(msg,0);
      selview.select(0,0);
  }


  public void setText(String s) {
    showStatus(s);
  }

  /**
   * Scans the page's applets for an exact "LA:b" name and returns null if none matches; the cast
   * assumes that applet is an LA.
   */
  LA LAb_Applet() {
    Enumeration e = getAppletContext().getApplets();
    Applet lab = null;
    while (e.hasMoreElements()) {
        Applet a = (Applet)e.nextElement();
        if (a != null) {
            String name = a.getParameter("name");
            if (name != null && name.equals("LA:b")) {
                lab = a;
                break;
            }
        }
    }
    return (LA)lab;
  }

  /**
   * Only non-negative positions reach the sibling, but blkview gets every x, -1 included.
   */
  void global_selection(int x) {
      LA lab = LAb_Applet();
      if (lab != null && x > -1) {
        Log.warn("pm: select: "+x);
        lab.make_selection(x);
      }
      blkview.indicate_mark(x);
  }

  void global_interval(int x,int w) {
      LA lab = LAb_Applet();
      if (lab != null && x > -1) {
        Log.warn("pm: interval: "+x+" "+w);
        lab.indicate_interval(x,w);
      }
      indicate_interval(x,w);
  }

  void indicate_interval(int x,int w) {
      blkview.indicate_interval(x,w);
  }

  void log_applets() {
    Enumeration e = getAppletContext().getApplets();

    while (e.hasMoreElements()) {
        Applet a = (Applet)e.nextElement();
        if (a != null) {
            String name = a.getParameter("name");
            Log.err("applet: "+name);
        }
    }
  }

  /**
   * Prefix match, unlike the exact match in LAb_Applet; returns the first applet whose name starts
   * with the argument, or null.
   */
  Applet siblingApplet(String name) {
    Enumeration e = getAppletContext().getApplets();
    Applet lab = null;

    while (e.hasMoreElements()) {
        Applet a = (Applet)e.nextElement();
        if (a != null) {
            String nm = a.getParameter("name");
            if (nm != null && nm.startsWith(name)) {
                lab = a;
                break;
            }
        }
    }

    return lab;
  }

  public void setTextView(String[] text) {
      textview.setText(text);
  }

  public void setTextView(String[] text,Segment origin) {
      textview.setText(text);
      textview.setOrigin(origin);
  }

  public void selectText(int start,int end) {
      textview.select(start,end);
  }
}
