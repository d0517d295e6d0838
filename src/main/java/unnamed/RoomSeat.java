package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One row of the room's table list: the table's icon, name, qp name and score, the address that
 * joins it, and whether it is full.
 */
public class RoomSeat {
    public Image image;
    private int iconIndex;
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    private String name;
    private int seatId;
    private ChatMessage user;
    private SeatInfo seatInfo;
    private int score;
    private String qpName = "";
    private boolean ready;

    public RoomSeat(int iconIndex, int width, int height, int offsetX, int offsetY, String name, int seatId, ChatMessage user, SeatInfo seatInfo, int score) {
        this.iconIndex = iconIndex;
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.name = name;
        this.seatId = seatId;
        this.user = user;
        this.seatInfo = seatInfo;
        this.score = score;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public void setSeatInfo(SeatInfo seatInfo) {
        this.seatInfo = seatInfo;
    }

    public void setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setQpName(String qpName) {
        this.qpName = qpName;
    }

    /** The table's address: joining, leaving and matching a table number use it. */
    public ChatMessage getUser() {
        return this.user;
    }

    /** The server marks a table that takes no more players with its ready flag. */
    public boolean isFull() {
        return this.ready;
    }

    /** Draws the row with its top-left corner at (x, y); the selected row is highlighted. */
    public void paint(Graphics g, int x, int y, boolean selected) {
        if (selected) {
            g.setColor(1481165);
            g.fillRect(x, y, this.width, this.height);
        }
        g.setColor(9408399);
        g.drawLine(x, y + this.height - 1, x + this.width, y + this.height - 1);
        if (this.image != null) {
            g.drawImage(this.image, x + 4 + this.offsetX, y + this.height / 2 + this.offsetY, Graphics.LEFT | Graphics.VCENTER);
        }
        FontUtil.mainFont.drawString(g, this.name, x + 40 + this.offsetX, y + 2 + this.offsetY);
        FontUtil.mainFont.drawString(g, this.qpName, x + 40 + this.offsetX, y + this.height / 2 + this.offsetY);
        FontUtil.mainFont.drawString(g, String.valueOf(this.score), x + this.width - 4, y + 2 + this.offsetY, Graphics.RIGHT | Graphics.TOP);
    }
}
