package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import core.BaseScreen;
import core.GameApp;

/**
 * The street of a world screen: its sprites, the other people in it and the player's hero, and the
 * camera (cameraX/cameraY, copied to scrollX/scrollY) that the screen's updateViewport keeps on the
 * hero. An arrow key walks the hero while it is held, its feet kept within the walkable band.
 * When the hero steps onto a sprite the world pauses and hands the sprite's id to the screen's
 * onSpriteReached; it goes on at once unless that opened another screen.
 */
public class World {
    /** Pixels the hero walks per step; the camera keeps to this grid (the hero's tileSize). */
    private static final int STEP = 4;

    private final BaseScreen owner;
    private final Vector sprites = new Vector();
    public PlayerCharacter hero;
    public PlayerCharacter[] characters = new PlayerCharacter[20];
    public boolean paused;
    /** Set when the hero has just been placed: the next viewport change runs one world update. */
    public boolean followHero;
    public int mapWidth;
    public int mapHeight;
    /** Walkable band for the hero's feet, from setScrollRange. */
    public int walkTop;
    public int walkBottom;
    public int scrollX;
    public int scrollY;
    public int cameraX;
    public int cameraY;
    public int minCameraX;
    public int maxCameraX;
    public int minCameraY;
    public int maxCameraY;

    /** Milliseconds per step while an arrow key is held. */
    private final int stepPeriod;
    private int heldKey;
    private int heldTime;
    private Sprite touched;

    public World(BaseScreen owner, int mapWidth, int mapHeight, int stepPeriod) {
        this.owner = owner;
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        this.stepPeriod = stepPeriod;
        this.walkTop = 0;
        this.walkBottom = mapHeight;
        this.hero = new PlayerCharacter(GameSession.currentUser, STEP);
    }

    public void addSprite(Sprite sprite) {
        this.sprites.addElement(sprite);
    }

    /** Puts the hero at x with its feet at footY; the sprite it stands on does not fire. */
    public void placeHero(int x, int footY) {
        this.hero.x = x;
        this.hero.y = footY - this.hero.height;
        this.touched = this.spriteUnderHero();
        this.followHero = true;
    }

    /** An arrow key takes a step and keeps walking that way, a step per stepPeriod, until release. */
    public void handleKey(int key) {
        if (key == -1 || key == -2 || key == -4 || key == -8) {
            this.heldKey = key;
            this.heldTime = 0;
            this.step(key);
        }
    }

    public void release() {
        this.heldKey = 0;
    }

    public void update(int delta) {
        this.followHero = false;
        if (this.paused || this.hero == null) {
            return;
        }
        if (this.heldKey != 0) {
            this.heldTime += delta;
            while (this.heldTime >= this.stepPeriod) {
                this.heldTime -= this.stepPeriod;
                this.step(this.heldKey);
            }
        }
        Sprite hit = this.spriteUnderHero();
        if (hit != this.touched) {
            this.touched = hit;
            if (hit != null) {
                this.paused = true;
                this.owner.onSpriteReached(hit.id);
                if (GameApp.instance.getCurrentScreen() == this.owner) {
                    this.paused = false;
                } else {
                    this.heldKey = 0;
                }
            }
        }
    }

    private void step(int key) {
        int x = this.hero.x;
        int y = this.hero.y;
        if (key == -1) {
            y -= STEP;
        } else if (key == -2) {
            y += STEP;
        } else if (key == -4) {
            x -= STEP;
        } else if (key == -8) {
            x += STEP;
        }
        x = Math.max(0, Math.min(x, this.mapWidth - this.hero.width));
        y = Math.max(this.walkTop - this.hero.height, Math.min(y, this.walkBottom - this.hero.height));
        if (x != this.hero.x || y != this.hero.y) {
            this.hero.x = x;
            this.hero.y = y;
            this.owner.updateViewport();
        }
    }

    /** The topmost sprite whose bounds meet the hero's, as the screen's computeBounds insets them. */
    private Sprite spriteUnderHero() {
        int[] margins = this.owner.computeBounds(this.hero.x, this.hero.y, this.hero.width, this.hero.height);
        int left = this.hero.x + margins[0];
        int right = this.hero.x + this.hero.width - margins[1];
        int top = this.hero.y + margins[2];
        int bottom = this.hero.y + this.hero.height - margins[3];
        for (int i = this.sprites.size() - 1; i >= 0; i--) {
            Sprite sprite = (Sprite) this.sprites.elementAt(i);
            sprite.layoutFrame(0);
            if (left < sprite.right && sprite.left < right && top < sprite.bottom && sprite.top < bottom) {
                return sprite;
            }
        }
        return null;
    }

    /** Adds a person, or replaces the one with the same id; false when the street is full. */
    public boolean putCharacter(PlayerCharacter character) {
        int free = -1;
        for (int i = 0; i < this.characters.length; i++) {
            if (this.characters[i] != null && this.characters[i].getId() == character.getId()) {
                this.characters[i] = character;
                return true;
            }
            if (this.characters[i] == null && free < 0) {
                free = i;
            }
        }
        if (free < 0) {
            return false;
        }
        this.characters[free] = character;
        return true;
    }

    public void removeCharacter(int userId) {
        for (int i = 0; i < this.characters.length; i++) {
            if (this.characters[i] != null && this.characters[i].getId() == userId) {
                this.characters[i] = null;
            }
        }
    }

    public PlayerCharacter findCharacter(int userId) {
        if (this.hero != null && this.hero.getId() == userId) {
            return this.hero;
        }
        for (int i = 0; i < this.characters.length; i++) {
            if (this.characters[i] != null && this.characters[i].getId() == userId) {
                return this.characters[i];
            }
        }
        return null;
    }

    /** Draws the sprites and the people shifted by the camera, then the hero at its screen place. */
    public void draw(Graphics g) {
        for (int i = 0; i < this.sprites.size(); i++) {
            Sprite sprite = (Sprite) this.sprites.elementAt(i);
            sprite.offsetX = this.scrollX;
            sprite.offsetY = this.scrollY;
            sprite.paint(g);
        }
        for (int i = 0; i < this.characters.length; i++) {
            PlayerCharacter character = this.characters[i];
            if (character != null && character.visible) {
                character.screenX = character.x + this.scrollX;
                character.screenY = character.y + this.scrollY;
                character.paint(g);
            }
        }
        if (this.hero != null) {
            this.hero.paint(g);
        }
    }
}
