package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import core.GameUtil;
import core.Serializer;

/**
 * The start of a board battle: the user who moves first, the tile layout (rows of tile values)
 * and the two fighters. Wire order: ownerId, the layout (the row count, then each row as an int
 * array), then the players array.
 */
public class LevelData implements Streamable {
    public int ownerId;
    public int[][] layout;
    public LevelPlayer[] players;

    @Override
    public final void readFrom(DataInput in) throws IOException {
        this.ownerId = in.readInt();
        this.layout = new int[in.readInt()][];
        for (int i = 0; i < this.layout.length; i++) {
            this.layout[i] = GameUtil.readIntArray(in);
        }
        this.players = (LevelPlayer[]) Serializer.readArray(in, LevelPlayer.class);
    }

    @Override
    public final void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.ownerId);
        out.writeInt(this.layout.length);
        for (int i = 0; i < this.layout.length; i++) {
            out.writeInt(this.layout[i].length);
            for (int j = 0; j < this.layout[i].length; j++) {
                out.writeInt(this.layout[i][j]);
            }
        }
        out.write(Serializer.toBytes(this.players));
    }
}
