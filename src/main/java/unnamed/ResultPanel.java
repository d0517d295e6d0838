package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The result view of a 4k song: lines of text (Strings) shown one under the other below the
 * scoreboard banner.
 */
public class ResultPanel {
    public Vector lines = new Vector();

    public void paint(Graphics g) {
        for (int i = 0; i < this.lines.size(); i++) {
            FontUtil.mainFont.drawString(g, (String) this.lines.elementAt(i), 10, 90 + i * FontUtil.mainFont.lineHeight());
        }
    }
}
