/*
 * Runs one player's view of a four-seat beat round. start loads the server's song into rows of 7
 * cells, and update, called each tick with the elapsed milliseconds, drives a half-beat clock that
 * plays each row for 80 half-steps and then waits 500 ms before loading the next. While a row
 * plays, handleKey feeds arrow presses to BeatRow and grades the final press against startTime; at
 * the row's end, update submits the entered cells and that grade through Auth.submit. Results come
 * back through onScore and markSlot, which fill per-seat arrays that paint draws as rising grade
 * pop-ups and a score list. The flags paused, loaded, stepReady, needReload and advancePending
 * carry the row's phase between update and handleKey.
 */
package unnamed;

import core.BaseScreen;
import core.GameApp;
import core.GameCanvas;
import javax.microedition.lcdui.Graphics;
import core.InputListener;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import java.io.IOException;

public final class BeatGameScreen extends BaseScreen {
    /**
     * Shown at the start of infoText by updateTimeText; set by start from the song info.
     */
    public String songTitle;
    /**
     * Counts down once per 1000 ms in update and stops at 0; start seeds it from the rows still to
     * play.
     */
    public int secondsLeft;
    /**
     * Defaults to 100 and is replaced only by a positive song speed; beatInterval is 60000 / bpm,
     * so it must stay above 0.
     */
    public int bpm;
    /**
     * Stays null until updateTimeText first runs, which start does.
     */
    private String infoText;
    private int panelHeight = 0;
    private int panelWidth = 0;
    /**
     * User ids captured by initSlots, one per seat, with 0 for an empty seat.
     */
    private int[] slotIds;
    /**
     * The last grade onScore gave each non-special seat, passed to drawSlot to pick its pop-up
     * image.
     */
    private int[] slotGrades;
    /**
     * The running total from the latest onScore for each seat, shown in the score list and on the
     * scoreboard.
     */
    private int[] slotTotals;
    private BitmapFont numberFont;
    /**
     * A value of 1 draws markerImage beside that seat's line in the score list; markSlot sets it.
     */
    private int[] slotMarked = new int[4];
    /**
     * Per-seat pop-up clocks: slotTimers counts ms since the pop-up started, slotFrames is how
     * many pixels it has risen, and slotTicks counts ms toward the next frame.
     */
    private int[] slotTimers;
    private int[] slotFrames;
    private int[] slotTicks;
    /**
     * Scratch value used while copying a row's cells.
     */
    private int cellValue = 0;

    /**
     * Set by loadStage once the rows run out; it stops the row-end handling in update and lets the
     * right soft key leave the screen.
     */
    private boolean finished = false;

    // The seats, the song and the beat clock the methods below share.
    public BeatSeat[] seats = new BeatSeat[4];
    /**
     * Holds the seat avatars as they arrive; takeImages polls it each tick.
     */
    public ImageSlot imageSlot = new ImageSlot();
    public GameState state;
    /**
     * solo and bossMode pick which of the three header images the scoreboard shows.
     */
    public boolean solo;
    public boolean bossMode;
    public boolean comboEnabled;
    /**
     * The chat entry field; inputActive routes every key to it and swaps the bottom bar to the
     * typing view.
     */
    private InputField inputField;
    private boolean inputActive;
    private String chatLine = "";
    /**
     * Pop-up images loaded from /4k/0.png to /4k/6.png: index 6 is the combo badge, and the rest
     * are picked by grade in drawSlot.
     */
    private Image[] slotImages = new Image[7];
    private Image markerImage;
    private Image headerImage;
    private Image soloImage;
    private Image wrongImage;
    private Image correctImage;
    private boolean[] slotActive;
    private int[] slotCombos;
    /**
     * Pop-up lifetime in ms; update advances a frame every slotLifetime / 20 = 50 ms, so a pop-up
     * rises about 20 px before it ends.
     */
    private int slotLifetime = 1000;
    /**
     * The grade of this player's press for the current row, set in handleKey, submitted at the
     * row's end, then reset to 0.
     */
    private int pressGrade;
    /** Per seat, how many of its rows the server graded 0..4 (packet 91), for the scoreboard. */
    private int[][] grades = new int[4][5];
    /**
     * While true, paint shows only the banner; start clears it.
     */
    private boolean showBanner = true;
    /**
     * True while the end-of-song scoreboard is up; it takes over both paint and handleKey.
     */
    private boolean showingPlayers;
    private boolean showingScores;
    private ScoreBoard itemPanel;
    private ResultPanel resultPanel;
    /**
     * The song's rows of 7 cells, with stage as the index of the row being played.
     */
    private int[][] stages;
    private int stage;
    /**
     * slotNumbers holds the current row's cells; slotStates holds the mapped copy sent to
     * Auth.submit; comboRow is the backup that resetSlots takes.
     */
    private int[] slotNumbers = new int[7];
    private int[] slotStates = new int[7];
    private int[] comboRow = new int[7];
    private int mappedValue;
    /**
     * Number of non-zero cells in the current row; together with comboEnabled it decides hasCombo.
     */
    private int arrowCount;
    private boolean hasCombo;
    private boolean toggleRequested;
    /**
     * How many of the row's arrows have been entered correctly so far; zeroed on every load or
     * reload.
     */
    private int enteredCount;
    /**
     * Set by a wrong arrow in handleKey; the next update restores the row and clears it.
     */
    private boolean needReload;
    /**
     * stepReady marks a row as started and not yet submitted; loaded blocks key entry once the row
     * is graded or ended.
     */
    private boolean stepReady;
    private boolean loaded;
    /**
     * advancePending lets nextStage move on exactly once per gap; startNeeded lets startTime be
     * stamped once per row.
     */
    private boolean advancePending;
    private boolean startNeeded;
    /**
     * Starts true so the clock stands still until the first row begins after its 500 ms gap.
     */
    private boolean paused = true;
    /**
     * Sent with each row; forced to 2.0 for combo rows.
     */
    private float rate = 2.0F;
    /**
     * beatInterval is one beat in ms (600 at 100 bpm); beatRemainder collects ms not yet turned
     * into half-steps; beatPos counts half-steps in the row; beatsPlayed counts those past the
     * first 16.
     */
    private int beatInterval;
    private int beatLength;
    private int beatAccum;
    private int beatRemainder;
    private int beatPos;
    private int beatsPlayed;
    private int beatFrame;
    /**
     * Counts the 500 ms gap while beatPos is 0.
     */
    private int stageTimer;
    /**
     * Wall-clock time that grade compares the press against; elapsed just sums every dt.
     */
    private long startTime;
    private long elapsed;
    private int secondTimer;
    private int timer2;
    private int blinkTimer;
    private boolean blink;
    private SongPlayer songPlayer = new SongPlayer();
    private Player music;
    private boolean hasSound;
    private boolean started;

    public BeatGameScreen() {
        // Number font for combo counts drawn in drawSlot; spacing values come from GameSession.
        this.numberFont = new BitmapFont("/font.png", GameSession.FONT_SPACING, 8, GameSession.CHAR_SPACING);
        // The field starts at the width of the prompt "1" + username + ": ", which drawFooter
        // prints from x 0, so typed text follows right after it.
        this.inputField = new InputField(
                FontUtil.mainFont.stringWidth(String.valueOf(1) + GameSession.username + ": "),
                GameCanvas.height - 21, 150, FontUtil.mainFont
        );
        this.bpm = 100;
        try {
            this.slotIds = new int[4];
            this.slotActive = new boolean[4];
            this.slotGrades = new int[4];
            this.slotTimers = new int[4];
            this.slotTotals = new int[4];
            this.slotFrames = new int[4];
            this.slotTicks = new int[5];

            for (int i = 0; i < 4; i++) {
                slotTotals[i] = 0;
            }
            this.slotCombos = new int[4];
            for (int i = 0; i < 4; i++) {
                slotCombos[i] = 0;
            }
            for (int i = 0; i < 4; i++) {
                slotTimers[i] = 0;
            }
            for (int i = 0; i < 4; i++) {
                slotActive[i] = false;
            }
            for (int i = 0; i < 4; i++) {
                slotGrades[i] = 0;
                slotFrames[i] = 0;
                slotTicks[i] = 0;
            }
            for (int i = 0; i < 4; i++) {
                slotMarked[i] = 0;
            }
            // initState loads images and can throw IOException; the catch prints it and
            // construction goes on.
            this.initState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the whole screen every frame: the banner until start runs, then either the table view
     * (avatars, beat row, score list, pop-ups) or the end-of-song scoreboard.
     */
    public final void paint(Graphics g, boolean visible) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        // The bottom bar image is anchored by its own height to the screen's bottom edge.
        g.drawImage(this.headerImage, 0, GameCanvas.height - this.headerImage.getHeight(), 0);
        if (!this.showBanner) {
            if (!this.showingPlayers) {
            	int i;
            	Image image;
                // Seats 0 and 1 sit at the upper pair of positions, and seats 2 and 3 sit lower
                // and further out. With panelWidth 70 and panelHeight 50, seat 0 is at x = width/2
                // - 45 and y = height - 124, and seat 2 is at x = width/2 - 82 (since 70*3/2/2 is
                // 52) and y = height - 94. Seats 0 and 2 draw a mirrored copy of the avatar.
                for(i = 0; i < this.seats.length; ++i) {
                    if (this.seats[i] != null && this.seats[i].image != null) {
                       image = this.seats[i].image;
                       switch(i) {
                          case 0:
                             g.drawImage(ImageLoader.mirrorImage(image), GameCanvas.width / 2 - this.panelWidth / 2 - 10, GameCanvas.height - 20 - 23 - 25 - 2 - 14 - (this.panelHeight * 4 / 5 - 5 + this.panelHeight / 2) + 20, 3);
                             // Each label is centred on its avatar's x and drawn panelHeight/2 +
                             // 14 px above the avatar centre, so seat 0's label sits at y = height
                             // - 163.
                             FontUtil.mainFont.draw(g, this.seats[i].label, GameCanvas.width / 2 - FontUtil.mainFont.stringWidth(this.seats[i].label) / 2 - this.panelWidth / 2 - 10, GameCanvas.height - 20 - 23 - 25 - 2 - 14 - (this.panelHeight * 4 / 5 - 5 + this.panelHeight / 2) - this.panelHeight / 2 - 14 + 20);
                             break;
                          case 1:
                             g.drawImage(image, GameCanvas.width / 2 + 10 + this.panelWidth / 2, GameCanvas.height - 20 - 23 - 25 - 2 - 14 - (this.panelHeight * 4 / 5 - 5 + this.panelHeight / 2) + 20, 3);
                             FontUtil.mainFont.draw(g, this.seats[i].label, GameCanvas.width / 2 + 10 + this.panelWidth / 2 - FontUtil.mainFont.stringWidth(this.seats[i].label) / 2, GameCanvas.height - 20 - 23 - 25 - 2 - 14 - (this.panelHeight * 4 / 5 - 5 + this.panelHeight / 2) - this.panelHeight / 2 - 14 + 20);
                             break;
                          case 2:
                             g.drawImage(ImageLoader.mirrorImage(image), GameCanvas.width / 2 - this.panelWidth * 3 / 2 / 2 - 10 - 20, GameCanvas.height - 20 - 23 - 25 - 2 - 14 - 5 - this.panelHeight / 2 + 20, 3);
                             FontUtil.mainFont.draw(g, this.seats[i].label, GameCanvas.width / 2 - this.panelWidth * 3 / 2 / 2 - 10 - 20 - FontUtil.mainFont.stringWidth(this.seats[i].label) / 2, GameCanvas.height - 20 - 23 - 25 - 2 - 14 - 5 - this.panelHeight / 2 - this.panelHeight / 2 - 15 + 20);
                             break;
                          case 3:
                             g.drawImage(image, GameCanvas.width / 2 + this.panelWidth * 3 / 2 / 2 + 10 + 20, GameCanvas.height - 20 - 23 - 25 - 2 - 14 - 5 - this.panelHeight / 2 + 20, 3);
                             FontUtil.mainFont.draw(g, this.seats[i].label, GameCanvas.width / 2 + this.panelWidth * 3 / 2 / 2 + 10 + 20 - FontUtil.mainFont.stringWidth(this.seats[i].label) / 2, GameCanvas.height - 20 - 23 - 25 - 2 - 14 - 5 - this.panelHeight / 2 - this.panelHeight / 2 - 14 + 20);
                       }
                    }
                }

                this.drawHeader(g);

                // The score list at the top left: one line per filled seat, spaced by the font's
                // line height and starting at y 20.
                for(i = 0; i < this.seats.length; ++i) {
                    if (this.seats[i] != null) {
                       if (this.slotMarked[i] == 1) {
                          g.drawImage(this.markerImage, 5, i * FontUtil.mainFont.lineHeight() + 22, 0);
                       }

                       FontUtil.mainFont.draw(g, this.seats[i].label, 5 + this.markerImage.getWidth() + 3, i * FontUtil.mainFont.lineHeight() + 20);
                       FontUtil.mainFont.draw(g, " : " + this.slotTotals[i], 5 + this.markerImage.getWidth() + 3 + FontUtil.mainFont.stringWidth(this.seats[i].label), i * FontUtil.mainFont.lineHeight() + 20);
                    }
                }

                // Pop-ups are drawn last so they appear over the avatars and the score list.
                for(i = 0; i < this.seats.length; ++i) {
                    if (this.seats != null && this.slotActive[i]) {
                       // Special items all show the one shared pressGrade instead of their own
                       // grade.
                       if (this.seats[i].special) {
                          this.drawSlot(g, i, this.pressGrade);
                       } else {
                          this.drawSlot(g, i, this.slotGrades[i]);
                       }
                    }
                }
            } else {
                if (!this.showingScores) {
                    // Tiles the background image one column at a time across the full width at y
                    // 57.
                    for(int i = 0; i < GameCanvas.width; ++i) {
                       g.drawImage(ImageLoader.gameLayerBgImage, i, 25 - 25 + 57, 0);
                    }

                    FontUtil.npcFont.draw(g, "Score", GameCanvas.width - 10, 75, 24);
                    FontUtil.npcFont.draw(g, "M", GameCanvas.width - 50, 75, 24);
                    FontUtil.npcFont.draw(g, "C", GameCanvas.width - 80, 75, 24);
                    FontUtil.npcFont.draw(g, "G", GameCanvas.width - 110, 75, 24);
                    FontUtil.npcFont.draw(g, "P", GameCanvas.width - 140, 75, 24);
                    FontUtil.npcFont.draw(g, "Player", 80, 75, 24);
                    // The first two tests both need bossMode false, so bossMode alone selects
                    // correctImage.
                    if (!this.bossMode && this.solo) {
                       g.drawImage(this.soloImage, GameCanvas.width / 2, 65, 3);
                    } else if (!this.bossMode && !this.solo) {
                       g.drawImage(this.wrongImage, GameCanvas.width / 2, 65, 3);
                    } else if (this.bossMode) {
                       g.drawImage(this.correctImage, GameCanvas.width / 2, 65, 3);
                    }

                    GameCanvas.drawSoftKeys(g, "", "Đóng", "");
                    itemPanel.paint(g);
                } else {
                    resultPanel.paint(g);
                    GameCanvas.drawSoftKeys(g, "", "Đóng", "");
                }
            }
            // infoText (title, bpm and time left) goes at the top left in both table and
            // scoreboard views.
            FontUtil.mainFont.draw(g, this.infoText, 5, 5);
            this.drawFooter(g);
        } else {
            Banner.draw(g, GameCanvas.width / 2, GameCanvas.height - 40, false);
        }
    }

	/**
	 * Advances the screen by dt ms. The order matters: a reload from a wrong arrow is applied
	 * before the row-end check, the row end resets beatPos to 0 so the 500 ms gap starts in the
	 * same tick, and the clock only runs once the gap has unpaused it.
	 */
	public final void update(int dt) {
        this.elapsed += dt;
        this.takeImages();
        // The music is started only on the first tick; started keeps it from repeating.
        if (!this.started) {
            if (this.music != null) {
                this.songPlayer.mode = 3;
                this.songPlayer.show(this.music);
            }

            this.started = true;
        }

        // nextStage does nothing unless advancePending is set, so this per-beat call moves on only
        // when a gap has asked for it.
        this.beatAccum += dt;
        if (this.beatAccum >= this.beatLength) {
            this.beatAccum -= this.beatLength;
            this.nextStage();
        }

        if (this.inputActive) {
        	this.inputField.update();
        }

        this.secondTimer += dt;
        this.timer2 += dt;
        this.blinkTimer += dt;
        if (this.blinkTimer >= 500) {
            this.blink = !this.blink;
            this.blinkTimer = 0;
        }

        // The countdown stops at 0. secondTimer is reset to 0 rather than carrying the overshoot.
        if (this.secondsLeft > 0 && this.secondTimer >= 1000) {
            this.secondTimer = 0;
            --this.secondsLeft;
            this.updateTimeText();
        }

        int i;
        // A combo row is restored from comboRow, the copy resetSlots took when the row loaded. Any
        // other row is read again from stages by loadStage, since stage has not moved.
        if (this.needReload) {
            this.enteredCount = 0;
            if (this.hasCombo && this.arrowCount != 7) {
                if (this.hasCombo) {
                    for(i = 0; i < 7; ++i) {
                        this.cellValue = this.comboRow[i];
                        this.slotNumbers[i] = this.cellValue;
                    }
                }
            } else {
                this.loadStage();
            }

            this.needReload = false;
        }

        // A row lasts 80 half-steps. At 100 bpm a half-step is 300 ms, so it ends after about 24
        // s.
        if (this.beatPos > 80 && !this.finished) {
            if (!this.showingPlayers) {
                this.beatPos = this.beatsPlayed = 0;
                this.paused = true;
                // stepReady is only true after a gap has started the row, so a row is submitted
                // once even if this branch runs again.
                if (this.stepReady) {
                    this.clearSlots();

                    // Cells 9, 10, 11 and 12 are folded onto 8, 2, 4 and 6 before sending; other
                    // values pass through unchanged.
                    for(i = 0; i < this.slotNumbers.length; ++i) {
                    	this.mappedValue = this.slotNumbers[i];
                        if (this.mappedValue == 9) {
                        	this.mappedValue = 8;
                        } else if (this.mappedValue == 10) {
                        	this.mappedValue = 2;
                        } else if (this.mappedValue == 11) {
                        	this.mappedValue = 4;
                        } else if (this.mappedValue == 12) {
                        	this.mappedValue = 6;
                        }

                        this.slotStates[i] = this.mappedValue;
                    }

                    if (this.hasCombo) {
                        this.rate = 2.0F;
                        Auth.submit(this.stage, this.slotStates, this.rate, this.computeScore(), 1);
                    } else {
                        Auth.submit(this.stage, this.slotStates, this.rate, this.computeScore(), 0);
                    }
                }

                // pressGrade is reset only after computeScore has sent it, so the next row starts
                // at 0. Special seats then get their pop-up here instead of in onScore.
                if (this.stepReady) {
                    this.pressGrade = 0;

                    for(i = 0; i < 4; ++i) {
                        if (this.seats[i] != null && this.seats[i].special) {
                            this.slotActive[i] = true;
                        }
                    }
                }

                this.loaded = true;
                this.stepReady = false;
            }

            // A pending toggle flips comboEnabled only at a stage end, so the change first affects
            // the next row that loadStage reads.
            if (this.toggleRequested) {
                this.comboEnabled = !this.comboEnabled;
                this.toggleRequested = false;
            }
        }

        // The gap between rows. Its overshoot past 500 ms carries into beatRemainder, so the clock
        // loses no time. The same tick loads the next row through nextStage.
        if (this.beatPos == 0) {
            this.stageTimer += dt;
            if (this.stageTimer >= 500) {
                this.stepReady = true;
                this.loaded = false;
                this.paused = false;
                this.beatRemainder = this.stageTimer - 500;
                this.stageTimer = 0;
                this.advancePending = true;
                this.startNeeded = true;
                this.nextStage();
            }
        }

        if (!this.paused) {
            this.beatRemainder += dt;
        }

        // A large dt can cover several half-steps, so four bands catch up by 1 to 4 at once. At
        // beatInterval 600: a remainder of 700 falls in [600, 900), adds 2 to beatPos and leaves
        // 100; a remainder of 1500 adds 4 and leaves 300, which the next tick counts.
        if (this.beatRemainder >= this.beatInterval / 2 && this.beatRemainder < this.beatInterval) {
            ++this.beatPos;
            // beatsPlayed only counts half-steps once beatPos has passed 16, so the first 16 are a
            // lead-in.
            if (this.beatPos > 16) {
                ++this.beatsPlayed;
            }

            if (this.beatFrame == 1) {
                this.beatFrame = 0;
            } else {
                this.beatFrame = 1;
            }

            // With beatsPlayed starting after beatPos 16, beatsPlayed 37 is reached at beatPos 53.
            this.beatRemainder -= this.beatInterval / 2;
            // startTime is stamped once per stage, the first time beatsPlayed reaches 37 while
            // startNeeded is set. Subtracting the leftover remainder dates it back to when the
            // half-step actually fell.
            if (this.beatsPlayed >= 37 && this.startNeeded) {
                this.startTime = System.currentTimeMillis() - this.beatRemainder;
                this.startNeeded = false;
            }
        } else if (this.beatRemainder >= this.beatInterval && this.beatRemainder < (int)(this.beatInterval * 1.5F)) {
            this.beatPos += 2;
            if (this.beatPos > 16) {
                this.beatsPlayed += 2;
            }

            if (this.beatFrame == 1) {
                this.beatFrame = 0;
            } else {
                this.beatFrame = 1;
            }

            // The multi-step bands also subtract the time of the half-steps they consumed, beyond
            // the leftover, when dating startTime.
            this.beatRemainder -= this.beatInterval;
            if (this.beatsPlayed >= 37 && this.startNeeded) {
                this.startTime = System.currentTimeMillis() - this.beatRemainder - this.beatInterval;
                this.startNeeded = false;
            }
        } else if (this.beatRemainder >= (int)(this.beatInterval * 1.5F) && this.beatRemainder < this.beatInterval << 1) {
            this.beatPos += 3;
            if (this.beatPos > 16) {
                this.beatsPlayed += 3;
            }

            if (this.beatFrame == 1) {
                this.beatFrame = 0;
            } else {
                this.beatFrame = 1;
            }

            this.beatRemainder = (int)(this.beatRemainder - this.beatInterval * 1.5F);
            if (this.beatsPlayed >= 37 && this.startNeeded) {
                this.startTime = System.currentTimeMillis() - this.beatRemainder - (int)(this.beatInterval * 1.5F);
                this.startNeeded = false;
            }
        } else if (this.beatRemainder >= this.beatInterval << 1) {
            this.beatPos += 4;
            if (this.beatPos > 16) {
                this.beatsPlayed += 4;
            }

            if (this.beatFrame == 1) {
                this.beatFrame = 0;
            } else {
                this.beatFrame = 1;
            }

            this.beatRemainder -= this.beatInterval << 1;
            if (this.beatsPlayed >= 37 && this.startNeeded) {
                this.startTime = System.currentTimeMillis() - this.beatRemainder - (this.beatInterval << 1);
                this.startNeeded = false;
            }
        }

        // Each active pop-up rises one frame per 50 ms and is switched off with its counters
        // zeroed once slotTimers reaches slotLifetime.
        for(i = 0; i < this.seats.length; ++i) {
            if (this.slotActive[i]) {
                this.slotTicks[i] += dt;
                this.slotTimers[i] += dt;
                if (this.slotTicks[i] >= this.slotLifetime / 20) {
                    this.slotTicks[i] = 0;
                    this.slotFrames[i]++;
                }

                if (this.slotTimers[i] >= this.slotLifetime) {
                    this.slotFrames[i] = 0;
                    this.slotTicks[i] = 0;
                    this.slotActive[i] = false;
                    this.slotTimers[i] = 0;
                }
            }
        }
    }
    /**
     * Sets the panel size that every slot position in render and drawSlot depends on; until this
     * runs, both are 0. It also snapshots each item's user id for markSlot, using 0 for empty
     * items.
     */
    public final void initSlots() {
        // The display is refreshed before the panel sizes and ids are set.
        GameApp.instance.getDisplay().refresh();
        this.panelHeight = 50;
        this.panelWidth = 70;
        
        for(int i = 0; i < this.slotIds.length; ++i) {
           if (this.seats[i] != null) {
              this.slotIds[i] = this.seats[i].user.getId();
           } else {
              this.slotIds[i] = 0;
           }
        }

     }

    /**
     * Moves to the next row only when a gap has set advancePending, then clears it. A combo row,
     * when combos are on, is backed up so a wrong arrow can restore it.
     */
    private void nextStage() {
        if (this.advancePending) {
            ++this.stage;
            this.loadStage();
            if (this.hasCombo && this.comboEnabled) {
                this.resetSlots();
            }

            this.advancePending = false;
        }

    }

    /**
     * Loads stages[stage] into slotNumbers, zeroes slotStates and enteredCount, and recomputes
     * arrowCount and hasCombo.
     */
    private void loadStage() {
        // Past the last row, stage is clamped back so the row read below stays in range, the clock
        // is paused for good, the scoreboard is shown and any playing song is stopped.
        if (this.stage >= this.stages.length) {
            this.stage = this.stages.length - 1;
            this.advancePending = false;
            this.loaded = true;
            this.stepReady = false;
            this.finished = true;
            this.paused = true;
            this.showScoreboard();
            if (this.hasSound) {
                this.songPlayer.stop();
                this.hasSound = false;
            }
        }

        int i;
        for(i = 0; i < this.slotStates.length; ++i) {
            this.slotStates[i] = 0;
        }

        this.enteredCount = 0;

        for(i = 0; i < this.slotNumbers.length; ++i) {
            this.cellValue = this.stages[this.stage][i];
            this.slotNumbers[i] = this.cellValue;
        }

        // count the non-empty entries of the stage row
        int count = 0;
        for(i = 0; i < this.slotNumbers.length; ++i) {
            if (this.slotNumbers[i] != 0) {
                count++;
            }
        }
        this.arrowCount = count;
        // hasCombo holds only when comboEnabled is set and the row has 3 to 6 non-zero entries.
        if (this.comboEnabled) {
            if (this.arrowCount > 2 && this.arrowCount < 7) {
                this.hasCombo = true;
            } else {
                this.hasCombo = false;
            }
        } else {
            this.hasCombo = false;
        }

    }

    /**
     * Menu selections are ignored on this screen.
     */
    public final void onMenuSelect(InputListener input) {
    }

    /**
     * Matches against slotIds captured in initSlots, not the live user id, so initSlots must
     * run before marks can land. Every matching item is marked, not just the first.
     */
    public final void markSlot(int userId, int flag) {
        for(int i = 0; i < this.seats.length; ++i) {
            if (this.seats[i] != null && userId == this.slotIds[i]) {
                this.slotMarked[i] = flag;
            }
        }

    }

    /**
     * Only the first item whose user id matches is updated. Special items record the total but
     * get no pop-up here. Theirs is started by tick at a stage end, using the shared pressGrade.
     */
    public final void onScore(int userId, int grade, int total, int combo) {
        // grade indexes a row of 5 counters, so it must be 0 to 4.
        for(int i = 0; i < this.seats.length; ++i) {
            if (this.seats[i] != null && userId == this.seats[i].user.getId()) {
                this.grades[i][grade]++;
                if (!this.seats[i].special) {
                    this.slotGrades[i] = grade;
                    this.slotActive[i] = true;
                    this.slotFrames[i] = 0;
                    this.slotTicks[i] = 0;
                    this.slotCombos[i] = combo;
                }

                this.slotTotals[i] = total;
                return;
            }
        }

    }

    /**
     * secondsLeft drops by one per 1000 ms in tick and is shown as minutes:seconds. Under 60 the
     * value is not padded, so 5 gives "0:5". From 60 on, seconds get two digits, so 125 gives
     * "2:05".
     */
    public final void updateTimeText() {
        String timeText;
        // Example: title "Song", bpm 100 and 125 seconds left give "Song 100 bpms (2:05s) ".
        if (this.secondsLeft < 60) {
            timeText = "0:" + this.secondsLeft;
        } else {
            int minutes = this.secondsLeft / 60;
            int seconds;
            if ((seconds = this.secondsLeft % 60) < 10) {
                timeText = minutes + ":0" + seconds;
            } else {
                timeText = minutes + ":" + seconds;
            }
        }

        this.infoText = this.songTitle + " " + this.bpm + " bpms (" + timeText + "s) ";
    }

    /**
     * Grade 0 uses image 0, and higher grades are shifted up by one, so grades 1 to 4 use images 2
     * to 5 and image 1 is not used here. The position is the seat's avatar spot, lifted by
     * panelHeight/2, half the image height and the slot's frame count, so the pop-up rises as
     * frames grow.
     */
    private void drawSlot(Graphics g, int slotIndex, int colorIndex) {
    	if(colorIndex > 0) colorIndex++;
        
        switch(slotIndex) {
           case 0:
              // A combo of 1 or less draws only the grade image, centred. A larger combo draws the
              // grade image to the right of x and the badge (image 6) to its left, both
              // bottom-anchored by the MIDP RIGHT|BOTTOM (40) and LEFT|BOTTOM (36) anchors, with
              // the count drawn over the badge.
              if (this.slotCombos[slotIndex] <= 1) {
                 g.drawImage(this.slotImages[colorIndex], GameCanvas.width / 2 - this.panelWidth / 2 - 10, GameCanvas.height - 20 - 23 - 25 - 2 - 14 - (this.panelHeight * 4 / 5 - 5 + this.panelHeight / 2) - this.panelHeight / 2 - this.slotImages[colorIndex].getHeight() / 2 - this.slotFrames[slotIndex] + 20, 3);
              } else {
                 g.drawImage(this.slotImages[colorIndex], GameCanvas.width / 2 - this.panelWidth / 2 - 10, GameCanvas.height - 20 - 23 - 25 - 2 - 14 - (this.panelHeight * 4 / 5 - 5 + this.panelHeight / 2) - this.panelHeight / 2 - this.slotImages[colorIndex].getHeight() / 2 - this.slotFrames[slotIndex] + 20, 40);
                 g.drawImage(this.slotImages[6], GameCanvas.width / 2 - this.panelWidth / 2 - 10, GameCanvas.height - 20 - 23 - 25 - 2 - 14 - (this.panelHeight * 4 / 5 - 5 + this.panelHeight / 2) - this.panelHeight / 2 - this.slotImages[colorIndex].getHeight() / 2 - this.slotFrames[slotIndex] + 20, 36);
                 this.numberFont.draw(g, Integer.toString(this.slotCombos[slotIndex]), GameCanvas.width / 2 - this.panelWidth / 2 - 10 + 13 - 2, GameCanvas.height - 20 - 25 - 25 - 2 - 14 - (this.panelHeight * 4 / 5 - 5 + this.panelHeight / 2) - this.panelHeight / 2 - this.slotImages[colorIndex].getHeight() / 2 - this.slotFrames[slotIndex] - 17 + 20 + 1);
              }
              break;
           case 1:
              if (this.slotCombos[slotIndex] <= 1) {
                 g.drawImage(this.slotImages[colorIndex], GameCanvas.width / 2 + 10 + this.panelWidth / 2, GameCanvas.height - 20 - 23 - 25 - 2 - 14 - (this.panelHeight * 4 / 5 - 5 + this.panelHeight / 2) - this.panelHeight / 2 - this.slotImages[colorIndex].getHeight() / 2 - this.slotFrames[slotIndex] + 20, 3);
              } else {
                 g.drawImage(this.slotImages[colorIndex], GameCanvas.width / 2 + 10 + this.panelWidth / 2, GameCanvas.height - 20 - 23 - 25 - 2 - 14 - (this.panelHeight * 4 / 5 - 5 + this.panelHeight / 2) - this.panelHeight / 2 - this.slotImages[colorIndex].getHeight() / 2 - this.slotFrames[slotIndex] + 20, 40);
                 g.drawImage(this.slotImages[6], GameCanvas.width / 2 + 10 + this.panelWidth / 2, GameCanvas.height - 20 - 23 - 25 - 2 - 14 - (this.panelHeight * 4 / 5 - 5 + this.panelHeight / 2) - this.panelHeight / 2 - this.slotImages[colorIndex].getHeight() / 2 - this.slotFrames[slotIndex] + 20, 36);
                 this.numberFont.draw(g, Integer.toString(this.slotCombos[slotIndex]), GameCanvas.width / 2 + 10 + this.panelWidth / 2 + 13 - 2, GameCanvas.height - 20 - 25 - 25 - 2 - 14 - (this.panelHeight * 4 / 5 - 5 + this.panelHeight / 2) - this.panelHeight / 2 - this.slotImages[colorIndex].getHeight() / 2 - this.slotFrames[slotIndex] - 17 + 20 + 1);
              }
              break;
           case 2:
              if (this.slotCombos[slotIndex] <= 1) {
                 g.drawImage(this.slotImages[colorIndex], GameCanvas.width / 2 - this.panelWidth * 3 / 2 / 2 - 10 - 20, GameCanvas.height - 20 - 23 - 25 - 2 - 14 - 5 - this.panelHeight / 2 - this.panelHeight / 2 - this.slotImages[colorIndex].getHeight() / 2 - this.slotFrames[slotIndex] + 20, 3);
              } else {
                 g.drawImage(this.slotImages[colorIndex], GameCanvas.width / 2 - this.panelWidth * 3 / 2 / 2 - 10 - 20, GameCanvas.height - 20 - 23 - 25 - 2 - 14 - 5 - this.panelHeight / 2 - this.panelHeight / 2 - this.slotImages[colorIndex].getHeight() / 2 - this.slotFrames[slotIndex] + 20, 40);
                 g.drawImage(this.slotImages[6], GameCanvas.width / 2 - this.panelWidth * 3 / 2 / 2 - 10 - 20, GameCanvas.height - 20 - 23 - 25 - 2 - 14 - 5 - this.panelHeight / 2 - this.panelHeight / 2 - this.slotImages[colorIndex].getHeight() / 2 - this.slotFrames[slotIndex] + 20, 36);
                 this.numberFont.draw(g, Integer.toString(this.slotCombos[slotIndex]), GameCanvas.width / 2 - this.panelWidth * 3 / 2 / 2 - 10 - 20 + 15 - 2, GameCanvas.height - 20 - 23 - 25 - 2 - 14 - 5 - this.panelHeight / 2 - this.panelHeight / 2 - this.slotImages[colorIndex].getHeight() / 2 - this.slotFrames[slotIndex] - 17 + 20 + 1);
              }
              break;
           case 3:
              if (this.slotCombos[slotIndex] <= 1) {
                 g.drawImage(this.slotImages[colorIndex], GameCanvas.width / 2 + this.panelWidth * 3 / 2 / 2 + 10 + 20, GameCanvas.height - 20 - 23 - 25 - 2 - 14 - 5 - this.panelHeight / 2 - this.panelHeight / 2 - this.slotImages[colorIndex].getHeight() / 2 - this.slotFrames[slotIndex] + 20, 3);
              } else {
                 g.drawImage(this.slotImages[colorIndex], GameCanvas.width / 2 + this.panelWidth * 3 / 2 / 2 + 10 + 20, GameCanvas.height - 20 - 23 - 25 - 2 - 14 - 5 - this.panelHeight / 2 - this.panelHeight / 2 - this.slotImages[colorIndex].getHeight() / 2 - this.slotFrames[slotIndex] + 20, 40);
                 g.drawImage(this.slotImages[6], GameCanvas.width / 2 + this.panelWidth * 3 / 2 / 2 + 10 + 20, GameCanvas.height - 20 - 23 - 25 - 2 - 14 - 5 - this.panelHeight / 2 - this.panelHeight / 2 - this.slotImages[colorIndex].getHeight() / 2 - this.slotFrames[slotIndex] + 20, 36);
                 this.numberFont.draw(g, Integer.toString(this.slotCombos[slotIndex]), GameCanvas.width / 2 + this.panelWidth * 3 / 2 / 2 + 10 + 20 + 13 - 2, GameCanvas.height - 20 - 25 - 25 - 2 - 14 - 5 - this.panelHeight / 2 - this.panelHeight / 2 - this.slotImages[colorIndex].getHeight() / 2 - this.slotFrames[slotIndex] - 17 + 20 + 1);
              }
        }

     }

    /**
     * Sets up the clock for the default bpm, an empty row to wait on until start brings the song,
     * the scoreboard panels and the images.
     */
    private void initState() throws IOException {
        // At the default 100 bpm this gives beatInterval 600 ms; beatLength is the period of
        // update's beatAccum check.
        this.beatInterval = 60000 / this.bpm;
        this.beatLength = this.beatInterval;
        // One empty row that start replaces.
        this.stages = new int[1][7];
        this.itemPanel = new ScoreBoard(85, GameCanvas.height - 110);
        this.resultPanel = new ResultPanel();
        this.soloImage = ImageLoader.soloHeaderImage;
        this.wrongImage = ImageLoader.wrongBgImage;
        this.correctImage = ImageLoader.correctBgImage;
        this.headerImage = Image.createImage("/4k/bar.png");
        this.markerImage = Image.createImage("/4k/mark.png");
        for (int i = 0; i < this.slotImages.length; i++) {
            this.slotImages[i] = Image.createImage("/4k/" + i + ".png");
        }
    }

    /**
     * Starts the song the server sent: its title, its bpm and its rows of 7 cells (FourKInfo.lanes,
     * row after row). round is the row played last, so the next one is played first. The banner
     * gives way to the table once this has run.
     */
    public final void start(FourKInfo info, int round, GameState state) {
        this.state = state;
        this.songTitle = info.title;
        if (info.speed > 0) {
            this.bpm = info.speed;
        }
        this.beatInterval = 60000 / this.bpm;
        this.beatLength = this.beatInterval;
        // Rows round up, with at least one: 15 lanes give (15 + 6) / 7 = 3 rows, and the last row
        // is padded with zeros after its single cell.
        this.stages = new int[Math.max(1, (info.lanes.length + 6) / 7)][7];
        for (int i = 0; i < info.lanes.length; i++) {
            this.stages[i / 7][i % 7] = info.lanes[i];
        }
        // The first gap's nextStage adds one, so play begins at row round + 1.
        this.stage = round;
        // A row lasts 80 half-beats plus the 500 ms gap before the next one.
        this.secondsLeft = Math.max(0, this.stages.length - round - 1) * (40 * this.beatInterval + 500) / 1000;
        this.finished = false;
        this.paused = true;
        this.loaded = true;
        this.stepReady = false;
        this.advancePending = false;
        this.beatPos = 0;
        this.beatsPlayed = 0;
        this.beatRemainder = 0;
        this.stageTimer = 0;
        // The fields above reset the clock to the start of a gap, so the first row begins 500 ms
        // after the next update passes.
        this.showBanner = false;
        this.updateTimeText();
        // Seats must already be placed, because initSlots snapshots their user ids for markSlot.
        this.initSlots();
    }

    /** A chat line from the table: shown on the bottom bar until the next one. */
    public final void onChat(ChatMessage user, String text, int mode) {
        // Overwrites the previous line; mode is not used here.
        this.chatLine = user.getName() + ": " + text;
    }

    /**
     * The left soft key opens and closes the chat line; select sends it. The right soft key closes
     * the scoreboard, and at the end of the song goes back to the table. While a row is played,
     * the arrow keys (or 2, 4, 6, 8) enter its arrows in order; a wrong one has the row entered
     * again from its start. Once all are in, select (or 5) grades the row by how near the press
     * falls to the row's brightest moment (startTime); the row then takes no more keys.
     */
    public final boolean handleKey(int key) {
        // While the chat field is open it takes every key: select sends a non-empty text and
        // clears the field, and either soft key closes it without sending.
        if (this.inputActive) {
            if (key == -16) {
                if (this.inputField.getText().length() > 0) {
                    Auth.sendChat(this.getChatMessage(), this.inputField.getText());
                }
                this.inputField.setText("");
                this.inputActive = false;
                this.inputField.focused = false;
            } else if (key == -32 || key == -64) {
                this.inputActive = false;
                this.inputField.focused = false;
            } else {
                this.inputField.handleKey(key);
            }
            return true;
        }
        // The scoreboard swallows every key; only the right soft key acts, and after the song it
        // returns to previousScreen.
        if (this.showingPlayers) {
            if (key == -64) {
                this.showingPlayers = false;
                this.showingScores = false;
                if (this.finished) {
                    GameApp.instance.getNavigator().show(this.previousScreen);
                }
            }
            return true;
        }
        if (key == -32) {
            this.inputActive = true;
            this.inputField.focused = true;
            return true;
        }
        // A grade is taken only once the row is playing, not yet graded, not waiting on a reload,
        // and BeatRow reports all arrows entered.
        if ((key == -16 || key == '5') && !this.paused && !this.loaded && !this.needReload && BeatRow.complete(this.slotNumbers, this.enteredCount)) {
            this.pressGrade = BeatRow.grade(this.startNeeded, this.beatPos, this.beatRemainder, this.startTime, this.beatInterval / 2);
            this.loaded = true;
            return true;
        }
        // BeatRow.enter returns the new count or a negative value for a wrong arrow. The wrong
        // arrow is not undone here; update restores the row on its next tick.
        int direction = BeatRow.toDirection(key);
        if (direction != 0 && !this.paused && !this.loaded && !this.needReload) {
            int entered = BeatRow.enter(this.slotNumbers, this.enteredCount, direction);
            if (entered < 0) {
                this.needReload = true;
            } else {
                this.enteredCount = entered;
            }
        }
        // Keys are always reported handled, even when ignored.
        return true;
    }

    /** The grade of this phone's player for the row, sent with the row. */
    private int computeScore() {
        // Read at the row's end, before update resets pressGrade.
        return this.pressGrade;
    }

    /** The song is over: the scoreboard lists each seat's grades and total. */
    private void showScoreboard() {
        this.itemPanel.clear();
        // Empty seats get no scoreboard row.
        for (int i = 0; i < this.seats.length; i++) {
            if (this.seats[i] != null) {
                this.itemPanel.addRow(this.seats[i].label, this.grades[i], this.slotTotals[i]);
            }
        }
        this.showingPlayers = true;
    }

    /** Ends every seat's pop-up before the row's result starts new ones. */
    private void clearSlots() {
        // Also zeroes each pop-up's counters, so a new pop-up starts at frame 0.
        for (int i = 0; i < this.slotActive.length; i++) {
            this.slotActive[i] = false;
            this.slotTimers[i] = 0;
            this.slotFrames[i] = 0;
            this.slotTicks[i] = 0;
        }
    }

    /** Keeps a copy of the combo row as loaded, to enter it again after a wrong arrow. */
    private void resetSlots() {
        // Taken right after nextStage loads the row, before any arrow is entered.
        for (int i = 0; i < this.comboRow.length; i++) {
            this.comboRow[i] = this.slotNumbers[i];
        }
    }

    /** Seats whose avatar has arrived in imageSlot take it. */
    private void takeImages() {
        // A seat keeps polling each tick until getImage gives a non-null image.
        for (int i = 0; i < this.seats.length; i++) {
            if (this.seats[i] != null && this.seats[i].image == null) {
                this.seats[i].image = this.imageSlot.getImage(this.seats[i].imageId);
            }
        }
    }

    /** The row's arrows above the bottom bar, the ones entered in grey, over the beat bar. */
    private void drawHeader(Graphics g) {
        // The row is drawn 52 px above the bottom; beatFrame flips on every clock step, so the
        // last flag alternates with the beat.
        BeatRow.paint(g, this.slotNumbers, this.enteredCount, GameCanvas.height - 52, this.beatPos, this.beatFrame == 1);
    }

    /** The bottom bar: the chat line being typed, or the last one received. */
    private void drawFooter(Graphics g) {
        if (this.inputActive) {
            // The same prompt whose width set the InputField's x, so the typed text lines up after
            // it.
            FontUtil.mainFont.drawString(g, String.valueOf(1) + GameSession.username + ": ", 0, GameCanvas.height - 19);
            this.inputField.paint(g);
        } else {
            FontUtil.mainFont.drawString(g, this.chatLine, 5, GameCanvas.height - 19);
        }
    }
}
