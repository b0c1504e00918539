/*
 * Shows text in a TextCanvas stacked above a horizontal scrollbar that the canvas receives when it
 * is built. The panel passes font, text, origin and selection calls on to the canvas, and hands
 * each scrollbar event to the canvas so it can follow the new position.
 */
import java.awt.Event;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;

public class ActiveTextArea extends Panel {
    private LA lav;
    TextCanvas tc;
    Scrollbar sb;

    /**
     * The single string becomes the first of three entries, and the other two are empty.
     */
    ActiveTextArea(String s, Segment origin, Label l) {
	Init(new String[]{s, "", ""}, origin, l);
    }

    ActiveTextArea(String[] s, Segment origin, Label l) {
	Init(s, origin, l);
    }

    void Init(String[] s, Segment origin, Label l) {
	sb = new Scrollbar(Scrollbar.HORIZONTAL);
	tc = new TextCanvas(sb, s, origin, l);
	// The scroll range runs from 0 to the length of the first string, with a visible amount of 10.
	sb.setValues(0, 10, 0, s[0].length());

	GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.anchor = GridBagConstraints.NORTHEAST;

	setLayout(gridbag);
        c.fill = GridBagConstraints.BOTH;
	c.weightx = 1.0;
	c.weighty = 1.0;
        gridbag.setConstraints(tc, (GridBagConstraints) c.clone());
        add(tc);

	c.fill = GridBagConstraints.HORIZONTAL;
	c.weightx = 0.0;
	c.weighty = 0.0;
	gridbag.setConstraints(sb, (GridBagConstraints) c.clone());
	add(sb);
    }

    public void setOrigin(Segment o) { tc.set_origin(o); }

    public void setFont(Font f) { tc.setFont(f); }
    public void setEditable(boolean b) { }

    public void setText(String[] s) {
	tc.setText(s);
    }

    public void select(int a, int b) {
	tc.select(a, b);
	tc.center();
    }

    public boolean handleEvent(Event e) {
	if (e.target == sb) {
	    tc.sbChanged();
	    return true;
	}
	return super.handleEvent(e);
    }
}
