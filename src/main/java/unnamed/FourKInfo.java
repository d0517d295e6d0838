package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import core.GameUtil;

/**
 * A round of the "4k" game: the song, its title and speed (bpm), and its rows of notes: seven
 * cells a row, one after another (a cell is 0 when empty, else the key of its note).
 * Wire order: songId, title, speed, lanes (int count, then ints). readFrom and writeTo must change
 * together.
 */
public class FourKInfo implements Streamable {
    public int songId;
    public String title = "";
    public int speed;
    public int[] lanes = new int[0];

    public void readFrom(DataInput in) throws IOException {
        this.songId = in.readInt();
        this.title = in.readUTF();
        this.speed = in.readInt();
        this.lanes = GameUtil.readIntArray(in);
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.songId);
        out.writeUTF(this.title);
        out.writeInt(this.speed);
        out.writeInt(this.lanes.length);
        for (int i = 0; i < this.lanes.length; i++) {
            out.writeInt(this.lanes[i]);
        }
    }
}
