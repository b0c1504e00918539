/*
 * Draws three text rows in a sunken box, scrolled by a shared Scrollbar, with the selection filled
 * red and the mouse column shown in a Label. paint sizes the scrollbar from row 0, then paints
 * s[0], s[2] and s[1] from top to bottom. paint_row leaves offset and paint leaves fm for
 * mouseMove, which ignores moves until the first paint.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Scrollbar;

public class TextCanvas extends Canvas {
    String[] s;
    Scrollbar sb;
    Segment origin;
    int selstart, selend;
    int offset;
    int len;
    FontMetrics fm;
    Label stat;

    TextCanvas (Scrollbar sb, String s, Segment origin, Label stat) {
	final String[] ss = { s, "", "" };
	Init(sb, ss, origin, stat);
    }

    TextCanvas (Scrollbar sb, String[] s, Segment origin, Label stat) {
	Init(sb, s, origin, stat);
    }

    void Init (Scrollbar sb, String[] s, Segment origin, Label stat) {
	this.sb = sb;
	this.s = s;
	this.origin = origin;
	this.stat = stat;
	selend = selstart = 0;
	resize(400, 40);
    }

    public void setText (String[] s) {
	int len1 = s[0].length();
	Log.warn("canv set-> "+len1);
	this.s = s;
	// The value is 0, and the visible span and maximum come from row 0's length; paint later
	// recomputes them.
	sb.setValues(0, len1, 0, len1-1);
	sbChanged();
    }

    public void select (int start, int end) {
	Log.warn("canv select-> "+start+" "+end);
	selstart = start;
	selend = end;
	repaint();
    }

    public void center () {
	if (selstart!=selend) {
	    final int v = sb.getVisible(), m = sb.getMaximum();
	    // Puts selstart near the middle of the view, or 10 columns in when the visible span
	    // exceeds the maximum.
	    final int n = selstart-(v>m ? 10 : v/2);
	    Log.warn("canv center-> "+n);
	    log_sb(sb);
	    sb.setValue(n);
	    log_sb(sb);
	    sbChanged();
	} else {
	    Log.warn("canv not center-> "+selstart);
	}
    }

    private void log_sb (Scrollbar sb) {
	Log.warn(new StringBuffer().append("sb-> val=").append(sb.getValue()).
		 append(" li=").append(sb.getLineIncrement()).
		 append(" pi=").append(sb.getPageIncrement()).
		 append(" min=").append(sb.getMinimum()).
		 append(" max=").append(sb.getMaximum()).
		 append(" vis=").append(sb.getVisible()).toString());
    }

    public void paint (Graphics g) {
	this.fm = g.getFontMetrics();
	final int w = size().width, h = size().height;
	int v, vl;
	int sw = this.fm.stringWidth(s[0]);
	int sl = s[0].length()-1;
	v = sb.getValue();
	// If row 0 fits, all sl+1 columns are visible; otherwise only the share that fits is, so sl
	// 999, w 400 and sw 2000 give 200.
	vl = sw<w ? sl+1 : Math.round(sl*((float)w/(float)sw));
	sb.setValues(v, vl, 0, sl);
	sb.setPageIncrement(vl/2);
	sb.setLineIncrement(1);
	Log.err("paint: sb-> w="+w+" sw="+sw+" v="+v+" sl="+sl+
		" vl="+vl);
	log_sb(sb);
	g.setColor(Color.lightGray.brighter());
	g.fill3DRect(0, 0, w, h, false);
	g.clipRect(0, 0, w-2, h-2);
	g.setColor(getForeground());
	paint_row(g, 0, 0, v, vl);
	paint_row(g, 2, 1, v, vl);
	paint_row(g, 1, 2, v, vl);
    }

    public void paint_row (Graphics g, int srow, int drow, int v, int vl) {
	int rh = this.fm.getAscent()+2;
	int end;
	// Clamping to the row length gives an empty piece for rows shorter than the scroll value;
	// offset ends as row 1's, since that row is painted last.
	offset = Math.min(s[srow].length(), v);
	end = Math.min(s[srow].length(), offset+vl+1);
	final String t = s[srow].substring(offset, end);
	// draw selected region, one row high and cut at the row's end
	if (offset<=selstart && selstart<=end) {
	    g.setColor(Color.red);
	    g.fillRect(this.fm.stringWidth(s[srow].substring(offset, selstart)), 
		       drow*rh, 
		       this.fm.stringWidth(s[srow].substring(selstart, Math.min(selend, s[srow].length()))), 
		       rh);
	    g.setColor(Color.black);
	}
	g.drawString(t, 0, (drow+1)*rh);
    }

    public void sbChanged () {
	repaint();
    }

    public void set_origin (Segment o) {
	origin = o;
    }

    public boolean mouseMove (Event e, int x, int y) {
	if (this.fm==null)
	    return true;
	// Converts pixels to columns by the width of 'M', then adds the shown offset and origin.x0; x
	// 45 with 'M' 9 wide and offset 100 gives 105 plus origin.x0.
	int n = offset+x/this.fm.charWidth('M')+origin.x0;
	stat.setText(Integer.toString(n));
	return true;
    }
}
