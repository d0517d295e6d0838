package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays the music of a 4k song: show starts the given player, stop ends it. mode is the play mode
 * the screen sets before showing.
 */
public class SongPlayer {
    public int mode;
    private Player player;

    public void show(Player player) {
        this.player = player;
        try {
            player.start();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (this.player != null) {
            try {
                this.player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            this.player.close();
            this.player = null;
        }
    }
}
