/*
 * Runs one player's screen in a multiplayer arrow-rhythm game. update is driven by frame time: it
 * drives a half-beat clock built from bpm, starts each round 500 ms after the last one ended, and,
 * once the beat passes 80, maps the round's cells and sends them through Auth with the local press
 * grade. handleKey enters arrows and grades the press through BeatRow, and addScore takes other
 * seats' results to animate their icons and move the score bar. paint shows a banner until start
 * has run, then the seats and score bar, then the scoreboard after the last round. start must run
 * before play, since it loads the rounds and resets the clock.
 */
package unnamed;

import core.BaseScreen;
import core.GameApp;
import core.GameCanvas;
import javax.microedition.lcdui.Graphics;
import core.InputListener;
import javax.microedition.lcdui.Image;
import java.io.IOException;

public final class ScoreScreen extends BaseScreen {

    /**
     * Song title shown in infoText; set by start.
     */
    public String songName;
    /**
     * Seconds left in the song, counted down once a second by update while above 0 and shown
     * through formatTime.
     */
    public int timeLeft;
    /**
     * Beats per minute; beatLength is 60000 / bpm ms, so the default of 100 gives 600 ms per beat.
     */
    public int bpm;

    /**
     * Latest score per seat as given by addScore, indexed like players.
     */
    private int[] slotScores;
    private int[] slotValues;
    /**
     * Icon animation per seat: slotTimers runs to slotDuration, and slotOffsets rises by one pixel
     * each time slotSubTimers reaches slotDuration / 20.
     */
    private int[] slotTimers;
    private int[] slotOffsets;
    private int[] slotSubTimers;

    private BitmapFont smallFont;
    private BitmapFont nameFont;

    /**
     * A value of 1 draws flagImage beside that seat's name; set by user id through setSlotFlag.
     */
    private int[] slotFlags;
    /**
     * User id per seat, filled by measureNames; 0 for an empty seat.
     */
    private int[] slotIds;

    private Image scrollImage;

    /**
     * Widest upper-case remote name seen so far; it only grows, and it sets where the name column
     * starts.
     */
    private int maxNameWidth = 0;
    private int nameWidth = 0;
    private int cellValue = 0;
    /**
     * Set once the round index passes the last row; it keeps the end-of-round block in update from
     * running again.
     */
    private boolean finished = false;

    /**
     * Sum of the remote seats' latest scores; playerScore is the local seat's, and barWidth is the
     * team's share of the 220 px bar.
     */
    private int teamScore = 0;
    private int totalScore = 0;
    private int playerScore = 0;
    private int barWidth = 0;

    // The seats, the song and the beat clock the methods below share.
    public ScoreSeat[] players = new ScoreSeat[5];
    /**
     * Avatars arrive here; takeImages checks it on every update for seats that still have none.
     */
    public ImageSlot imageSlot = new ImageSlot();
    public GameState state;
    public boolean solo;
    public boolean vip;
    public boolean bonusEnabled;
    private InputField inputField;
    private boolean inputVisible;
    private String chatLine = "";
    private String infoText;
    /**
     * Icons /4k/0.png to /4k/6.png; drawSlotIcon uses index 0 for grade 0 and 2 to 5 for grades 1
     * to 4, and drawSlot uses 6 as the badge behind a count.
     */
    private Image[] slotImages = new Image[7];
    private Image flagImage;
    private Image footerImage;
    private Image trayImage;
    private Image headerImage;
    private Image headerVipImage;
    private Image headerSoloImage;
    private boolean[] slotActive;
    private int[] slotCounts;
    /**
     * Lifetime of a seat icon in ms; at 1000 the icon rises one pixel every 50 ms, about 20 px in
     * all.
     */
    private int slotDuration = 1000;
    /**
     * Local grade set by BeatRow.grade on the select press; reset to 0 after each submit, so a
     * round with no grading press sends 0.
     */
    private int pressGrade;
    /** Per seat, how many of its rounds the server graded 0..4 (packet 91), for the scoreboard. */
    private int[][] grades = new int[5][5];
    /**
     * True until start runs; until then paint draws only the banner.
     */
    private boolean inBanner = true;
    /**
     * Set by showScoreboard; while true, paint draws the scoreboard and handleKey reacts only to
     * the right soft key.
     */
    private boolean inRound;
    private boolean showResults;
    private ScoreBoard scoreTable;
    private ResultPanel resultPanel;
    /**
     * One row of 7 cells per round; round indexes the row being played.
     */
    private int[][] roundData;
    private int round;
    /**
     * Cells of the round being entered; resultSlots is the mapped copy that is submitted, and
     * rawValues is a saved copy of a bonus round.
     */
    private int[] roundSlots = new int[7];
    private int[] resultSlots = new int[7];
    private int[] rawValues = new int[7];
    private int mappedValue;
    /**
     * Count of non-zero cells in roundSlots; with bonusEnabled, 3 to 6 of them make a bonus round.
     */
    private int activeSlots;
    private boolean bonusRound;
    /**
     * When set, the next end-of-round block flips bonusEnabled.
     */
    private boolean toggleRequested;
    /**
     * Arrows of the current round entered so far; reset to 0 on each reload.
     */
    private int enteredCount;
    /**
     * Set by a wrong arrow; the next update reloads the round from its start, and until then
     * arrows are ignored.
     */
    private boolean pendingLoad;
    /**
     * Set when a round starts and cleared by the end-of-round block, so each round is submitted
     * once.
     */
    private boolean submitReady;
    /**
     * True blocks arrow and select keys; set after grading, at a round's end, and when the song
     * ends.
     */
    private boolean roundReady;
    /**
     * Lets advanceRound step to the next row once; set only as a round starts.
     */
    private boolean roundActive;
    /**
     * While set, startTimeMillis is still to be stamped this round; it is cleared once beatsPlayed
     * reaches 37.
     */
    private boolean needStartTime;
    /**
     * While true, beatRemainder does not collect frame time, so the beat stands still.
     */
    private boolean stopped = true;
    private float speed;
    private int beatInterval;
    /**
     * Milliseconds per beat; the beat counter below moves in half-beats of beatLength / 2.
     */
    private int beatLength;
    private int beatTimer;
    /**
     * Milliseconds collected but not yet turned into half-beats.
     */
    private int beatRemainder;
    /**
     * Half-beats since the round started; above 80 the round ends.
     */
    private int beat;
    /**
     * Half-beats counted only once beat has passed 16.
     */
    private int beatsPlayed;
    /**
     * Flips on every beat step; drawHeaders passes it to BeatRow.paint as an on/off phase.
     */
    private int beatPhase;
    /**
     * Time spent at beat 0; at 500 ms the next round starts.
     */
    private int idleTime;
    private long startTimeMillis;
    private long elapsedTime;
    private int secondTimer;
    private int blinkTimer;
    private boolean blink;
    /**
     * Started from loadRound when the song runs out, only while loading is set.
     */
    private Thread loader;

    /**
     * Builds the fonts, the chat field and the per-seat arrays. A failure in init or in an image
     * load is only printed, and the screen keeps whatever loaded before the failure.
     */
    public ScoreScreen() {
        slotFlags = new int[5];
        nameFont = new BitmapFont("/npc_font.png", GameSession.FONT_SPACING, 8, GameSession.CHAR_SPACING);
        smallFont = new BitmapFont("/font.png", GameSession.FONT_SPACING, 8, GameSession.CHAR_SPACING);

        // Width of the same "1" + username + ": " label that drawOverlay draws, so the field
        // starts just after it.
        int labelWidth = FontUtil.mainFont.stringWidth("" + 1 + GameSession.username + ": ");
        inputField = new InputField(labelWidth, GameCanvas.height - 21, 150, FontUtil.mainFont);

        // Set before init, which derives beatLength from it.
        bpm = 100;

        try {
            slotIds = new int[5];
            slotActive = new boolean[5];
            slotValues = new int[5];
            slotTimers = new int[5];
            slotScores = new int[5];
            slotOffsets = new int[5];
            slotSubTimers = new int[5];

            for (int i = 0; i < 5; i++) {
                slotScores[i] = 0;
            }

            slotCounts = new int[5];
            for (int j = 0; j < 5; j++) {
                slotCounts[j] = 0;
            }

            for (int k = 0; k < 5; k++) {
                slotTimers[k] = 0;
            }

            for (int i = 0; i < 5; i++) {
                slotActive[i] = false;
            }

            for (int i = 0; i < 5; i++) {
                slotValues[i] = 0;
                slotOffsets[i] = 0;
                slotSubTimers[i] = 0;
            }

            for (int i = 0; i < 5; i++) {
                slotFlags[i] = 0;
            }

            init();
            scrollImage = Image.createImage("/4k/scoll.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called with the frame time in ms. The order matters: the clock timers run first, then a
     * pending reload, then the end-of-round block, the idle start, the beat step and the icon
     * timers.
     */
    public final void update(int delta) {
        elapsedTime += delta;
        takeImages();

        // Every beatInterval ms this calls advanceRound, which does nothing unless a round has
        // just been flagged active.
        beatTimer += delta;
        if (beatTimer >= beatInterval) {
            beatTimer -= beatInterval;
            advanceRound();
        }

        if (inputVisible) {
            inputField.update();
        }

        secondTimer += delta;
        blinkTimer += delta;

        if (blinkTimer >= 500) {
            blink = !blink;
            blinkTimer = 0;
        }

        // secondTimer resets only while time is left; once timeLeft is 0 the display stops
        // changing.
        if (timeLeft > 0 && secondTimer >= 1000) {
            secondTimer = 0;
            timeLeft--;
            formatTime();
        }

        // After a wrong arrow, a bonus round short of 7 cells comes back from rawValues, the copy
        // saved when it loaded; every other round is read again from roundData, which also works
        // out bonusRound again.
        if (pendingLoad) {
            enteredCount = 0;
            if (bonusRound && activeSlots != 7) {
                if (bonusRound) {
                    for (int i = 0; i < 7; i++) {
                        cellValue = rawValues[i];
                        roundSlots[i] = cellValue;
                    }
                }
            } else {
                loadRound();
            }
            pendingLoad = false;
        }

        // This end-of-round block runs on every update while beat stays above 80. It is not
        // idempotent: submitReady is cleared at its end, so the submit and the pressGrade reset
        // happen once per round.
        if (beat > 80 && !finished) {
            // Outside the scoreboard, beat returns to 0 here, which starts the 500 ms idle wait
            // below.
            if (!inRound) {
                beat = 0;
                beatsPlayed = 0;
                stopped = true;

                if (submitReady) {
                    prepareRound();
                    // Map codes 9-12 onto their base values before submitting
                    for (int i = 0; i < roundSlots.length; i++) {
                        mappedValue = roundSlots[i];
                        if (mappedValue == 9) {
                            mappedValue = 8;
                        } else if (mappedValue == 10) {
                            mappedValue = 2;
                        } else if (mappedValue == 11) {
                            mappedValue = 4;
                        } else if (mappedValue == 12) {
                            mappedValue = 6;
                        }
                        // Codes outside 9 to 12, empty cells (0) among them, are sent unchanged;
                        // for example 9, 10, 0 goes out as 8, 2, 0.
                        resultSlots[i] = mappedValue;
                    }
                    speed = 2.0f;
                    if (bonusRound) {
                        // The last argument marks a bonus round (1) or a plain one (0); the score
                        // is the press grade from computeScore.
                        Auth.submit(round, resultSlots, speed, computeScore(), 1);
                    } else {
                        Auth.submit(round, resultSlots, speed, computeScore(), 0);
                    }
                }

                if (submitReady) {
                    pressGrade = 0;
                    // After a submit, special players get their icon animation. For them render
                    // shows pressGrade, which was just reset to 0.
                    for (int i = 0; i < players.length; i++) {
                        if (players[i] != null && players[i].isSpecial) {
                            slotActive[i] = true;
                        }
                    }
                }

                // The round's input stays blocked until the idle wait starts the next one.
                roundReady = true;
                submitReady = false;
            }

            if (toggleRequested) {
                bonusEnabled = !bonusEnabled;
                toggleRequested = false;
            }
        }

        // After 500 ms at beat 0 the next round starts, and the time past 500 carries into
        // beatRemainder. For example, idleTime 530 starts the beat clock with 30 ms already
        // counted.
        if (beat == 0) {
            idleTime += delta;
            if (idleTime >= 500) {
                submitReady = true;
                roundReady = false;
                stopped = false;
                beatRemainder = idleTime - 500;
                idleTime = 0;
                roundActive = true;
                needStartTime = true;
                // Called directly here, so the round steps at once; roundActive is then false
                // again, and the beatTimer call does nothing.
                advanceRound();
            }
        }

        if (!stopped) {
            beatRemainder += delta;
        }

        // Advance the beat by as many half-beats as have elapsed
        if (beatRemainder >= beatLength / 2 && beatRemainder < beatLength) {
            beat++;
            if (beat > 16) {
                beatsPlayed++;
            }
            beatPhase = (beatPhase == 1) ? 0 : 1;
            beatRemainder -= beatLength / 2;

            // With single steps beatsPlayed is beat minus 16, so the stamp lands near beat 53. It
            // is the current time less the leftover; for example, 20 ms left puts it 20 ms before
            // now.
            if (beatsPlayed >= 37 && needStartTime) {
                startTimeMillis = System.currentTimeMillis() - beatRemainder;
                needStartTime = false;
            }
        } else if (beatRemainder >= beatLength && beatRemainder < (int) (beatLength * 1.5f)) {
            beat += 2;
            if (beat > 16) {
                beatsPlayed += 2;
            }
            beatPhase = (beatPhase == 1) ? 0 : 1;
            beatRemainder -= beatLength;

            if (beatsPlayed >= 37 && needStartTime) {
                // After a two-step the stamp is also moved back by the beatLength just taken off;
                // the branches below move it back by 1.5 and 2 beats.
                startTimeMillis = System.currentTimeMillis() - beatRemainder - beatLength;
                needStartTime = false;
            }
        } else if (beatRemainder >= (int) (beatLength * 1.5f) && beatRemainder < beatLength << 1) {
            beat += 3;
            if (beat > 16) {
                beatsPlayed += 3;
            }
            beatPhase = (beatPhase == 1) ? 0 : 1;
            beatRemainder = (int) (beatRemainder - beatLength * 1.5f);

            if (beatsPlayed >= 37 && needStartTime) {
                startTimeMillis = System.currentTimeMillis() - beatRemainder - (int) (beatLength * 1.5f);
                needStartTime = false;
            }
        } else if (beatRemainder >= beatLength << 1) {
            beat += 4;
            if (beat > 16) {
                beatsPlayed += 4;
            }
            beatPhase = (beatPhase == 1) ? 0 : 1;
            beatRemainder -= beatLength << 1;

            if (beatsPlayed >= 37 && needStartTime) {
                startTimeMillis = System.currentTimeMillis() - beatRemainder - (beatLength << 1);
                needStartTime = false;
            }
        }

        // A seat's icon moves up while slotActive is set. After slotDuration ms its timers and
        // offset go back to 0 and it stops being drawn.
        for (int i = 0; i < players.length; i++) {
            if (slotActive[i]) {
                slotSubTimers[i] += delta;
                slotTimers[i] += delta;

                if (slotSubTimers[i] >= slotDuration / 20) {
                    slotSubTimers[i] = 0;
                    slotOffsets[i]++;
                }

                if (slotTimers[i] >= slotDuration) {
                    slotOffsets[i] = 0;
                    slotSubTimers[i] = 0;
                    slotActive[i] = false;
                    slotTimers[i] = 0;
                }
            }
        }
    }

    /**
     * paint draws the screen for one of three states: the banner before start, the table during
     * play, and the scoreboard after the song.
     */
    public final void paint(Graphics g, boolean full) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        // The footer bar goes first, so the rest of the screen draws over it.
        g.drawImage(footerImage, 0, GameCanvas.height - footerImage.getHeight(), 0);

        if (!inBanner) {
            if (!inRound) {
                // Seats 0 to 3 step down and to the right from the left-middle, each avatar
                // centred on its x with its bottom-left anchor (36) and its name 14 px above the
                // avatar. Seat 4 is drawn mirrored, just right of the tray.
                for (int i = 0; i < players.length; i++) {
                    if (players[i] != null && players[i].avatar != null) {
                        Image avatarImg = players[i].avatar;
                        switch (i) {
                            case 0:
                                g.drawImage(avatarImg, GameCanvas.width - 148 - avatarImg.getWidth() / 2, GameCanvas.height - 105, 36);
                                FontUtil.mainFont.drawString(g, players[0].name,
                                        GameCanvas.width - 148 - FontUtil.mainFont.stringWidth(players[0].name) / 2,
                                        GameCanvas.height - 105 - 14 - avatarImg.getHeight());
                                break;
                            case 1:
                                g.drawImage(avatarImg, GameCanvas.width - 109 - avatarImg.getWidth() / 2, GameCanvas.height - 89, 36);
                                FontUtil.mainFont.drawString(g, players[1].name,
                                        GameCanvas.width - 109 - FontUtil.mainFont.stringWidth(players[1].name) / 2,
                                        GameCanvas.height - 89 - 14 - avatarImg.getHeight());
                                break;
                            case 2:
                                g.drawImage(avatarImg, GameCanvas.width - 72 - avatarImg.getWidth() / 2, GameCanvas.height - 69, 36);
                                FontUtil.mainFont.drawString(g, players[2].name,
                                        GameCanvas.width - 72 - FontUtil.mainFont.stringWidth(players[2].name) / 2,
                                        GameCanvas.height - 69 - 14 - avatarImg.getHeight());
                                break;
                            case 3:
                                g.drawImage(avatarImg, GameCanvas.width - 36 - avatarImg.getWidth() / 2, GameCanvas.height - 50, 36);
                                FontUtil.mainFont.drawString(g, players[3].name,
                                        GameCanvas.width - 36 - FontUtil.mainFont.stringWidth(players[3].name) / 2,
                                        GameCanvas.height - 50 - 14 - avatarImg.getHeight());
                                break;
                            case 4:
                                Image mirrored = ImageLoader.mirrorImage(avatarImg);
                                g.drawImage(mirrored, GameCanvas.width / 2 - 110 + trayImage.getWidth(),
                                        GameCanvas.height - 50 - 15, 36);
                                FontUtil.mainFont.drawString(g, players[4].name,
                                        GameCanvas.width / 2 - 110 + trayImage.getWidth() + avatarImg.getWidth() / 2 -
                                        FontUtil.mainFont.stringWidth(players[4].name) / 2,
                                        GameCanvas.height - 50 - 14 - avatarImg.getHeight() - 15);
                                break;
                        }
                    }
                }

                drawHeaders(g);

                // Remote seats fill a right-hand list, one line per seat index, with their score
                // right-aligned at the edge. The name column starts the width of "9999999" plus
                // maxNameWidth from the right, so scores of up to 7 digits fit. The local seat
                // goes to the top left.
                for (int i = 0; i < players.length; i++) {
                    if (players[i] != null && !players[i].isLocal) {
                        if (slotFlags[i] == 1) {
                            g.drawImage(flagImage,
                                    GameCanvas.width - FontUtil.mainFont.stringWidth("9999999") - 5 - maxNameWidth - 12 - 3,
                                    i * FontUtil.mainFont.lineHeight() + 26 + 5, 0);
                        }
                        nameFont.drawString(g, players[i].name.toUpperCase(),
                                GameCanvas.width - FontUtil.mainFont.stringWidth("9999999") - 5 - maxNameWidth - 3,
                                i * FontUtil.mainFont.lineHeight() + 28 + 5);
                        FontUtil.mainFont.drawString(g, "" + slotScores[i],
                                GameCanvas.width - FontUtil.mainFont.stringWidth("" + slotScores[i]) - 3,
                                i * FontUtil.mainFont.lineHeight() + 25 + 5);
                    } else if (players[i] != null && players[i].isLocal) {
                        if (slotFlags[i] == 1) {
                            g.drawImage(flagImage, 5, 32, 0);
                        }
                        nameFont.drawString(g, players[i].name.toUpperCase(), 18, 33);
                        FontUtil.mainFont.drawString(g, "" + playerScore,
                                5 + FontUtil.mainFont.stringWidth(players[i].name) + 3 + 10, 30);
                    }
                }

                // Special seats show the local pressGrade, and the others show the grade their
                // last addScore gave them.
                for (int i = 0; i < players.length; i++) {
                    if (players != null && slotActive[i]) {
                        if (players[i].isSpecial) {
                            drawSlotIcon(g, i, pressGrade);
                        } else {
                            drawSlotIcon(g, i, slotValues[i]);
                        }
                    }
                }

                // Score bar: the right part grows with the team's share of the total
                if (playerScore == teamScore) {
                    // Equal scores, as at the start when both are 0, split the bar evenly.
                    // Otherwise, team 300 against player 100 gives barWidth 165: 165 px of the
                    // team colour on the right, 55 px on the left, and the marker at the boundary.
                    g.setColor(0x1DD8FD);
                    g.fillRect(GameCanvas.width / 2, 20, 110, 7);
                    g.setColor(0xFD1D35);
                    g.fillRect(GameCanvas.width / 2 - 110, 20, 110, 7);
                    g.drawImage(scrollImage, GameCanvas.width / 2, 24, 3);
                } else {
                    g.setColor(0x1DD8FD);
                    g.fillRect(GameCanvas.width / 2 + 110 - barWidth, 20, barWidth, 7);
                    g.setColor(0xFD1D35);
                    g.fillRect(GameCanvas.width / 2 - 110, 20, 220 - barWidth, 7);
                    g.drawImage(scrollImage, GameCanvas.width / 2 + 110 - barWidth, 24, 3);
                }

                // The local score sits above the bar's left end, and the team score sits
                // right-aligned above its right end.
                FontUtil.mainFont.drawString(g, "" + playerScore,
                        GameCanvas.width / 2 - 110, 20 - FontUtil.mainFont.lineHeight());
                FontUtil.mainFont.drawString(g, "" + teamScore,
                        GameCanvas.width / 2 + 110 - FontUtil.mainFont.stringWidth("" + teamScore),
                        20 - FontUtil.mainFont.lineHeight());
            } else {
                if (!showResults) {
                    // The background image is drawn at every x from 0 to the width, filling a
                    // strip from y 57.
                    for (int i = 0; i < GameCanvas.width; i++) {
                        g.drawImage(ImageLoader.gameLayerBgImage, i, 57, 0);
                    }

                    FontUtil.npcFont.drawText(g, "Score", GameCanvas.width - 10, 75, 24);
                    FontUtil.npcFont.drawText(g, "M", GameCanvas.width - 50, 75, 24);
                    FontUtil.npcFont.drawText(g, "C", GameCanvas.width - 80, 75, 24);
                    FontUtil.npcFont.drawText(g, "G", GameCanvas.width - 110, 75, 24);
                    FontUtil.npcFont.drawText(g, "P", GameCanvas.width - 140, 75, 24);
                    FontUtil.npcFont.drawText(g, "Player", 80, 75, 24);

                    // solo takes priority; otherwise vip picks between the two team headers.
                    if (!solo && vip) {
                        g.drawImage(headerVipImage, GameCanvas.width / 2, 65, 3);
                    } else if (!solo && !vip) {
                        g.drawImage(headerImage, GameCanvas.width / 2, 65, 3);
                    } else if (solo) {
                        g.drawImage(headerSoloImage, GameCanvas.width / 2, 65, 3);
                    }

                    GameCanvas.drawSoftKeys(g, "", "Đóng", "");
                    scoreTable.paint(g);
                } else {
                    resultPanel.paint(g);
                    GameCanvas.drawSoftKeys(g, "", "Đóng", "");
                }
            }

            // The bottom bar is drawn in both the table and scoreboard states, but not over the
            // banner.
            drawOverlay(g);
        } else {
            Banner.draw(g, GameCanvas.width / 2, GameCanvas.height - 40, false);
        }
    }

    public final void onMenuSelect(InputListener input) {
    }

    /**
     * Matches against slotIds, so it does nothing before measureNames has filled them. Every seat
     * with that id is set, not just the first.
     */
    public final void setSlotFlag(int userId, int flag) {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null && userId == slotIds[i]) {
                slotFlags[i] = flag;
            }
        }
    }

    /**
     * Fills slotIds from each seat's user and widens maxNameWidth for remote names; start calls it
     * once seats are known.
     */
    public final void measureNames() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null && !players[i].isLocal) {
                nameWidth = nameFont.stringWidth(players[i].name.toUpperCase());
                slotIds[i] = players[i].user.getId();
                if (nameWidth > maxNameWidth) {
                    maxNameWidth = nameWidth;
                }
            } else if (players[i] != null && players[i].isLocal) {
                slotIds[i] = players[i].user.getId();
            } else {
                slotIds[i] = 0;
            }
        }
    }

    /**
     * Only the first call after a round is flagged active steps the row. A bonus round is then
     * saved so a wrong arrow can restore it.
     */
    private void advanceRound() {
        if (roundActive) {
            round++;
            loadRound();
            if (bonusRound && bonusEnabled) {
                saveBonus();
            }
            roundActive = false;
        }
    }

    /**
     * Loads roundData[round] into roundSlots and works out activeSlots and bonusRound. For
     * example, the row 2, 0, 4, 6, 0, 0, 8 has 4 cells and so counts as a bonus round when
     * bonusEnabled is set; a full row of 7 never does.
     */
    private void loadRound() {
        // Past the last row, the index is clamped to the last row, the song is marked over and the
        // scoreboard is shown; the last row is still read below.
        if (round >= roundData.length) {
            round = roundData.length - 1;
            roundActive = false;
            roundReady = true;
            submitReady = false;
            finished = true;
            stopped = true;
            showScoreboard();

            // loading is cleared right after, so the thread is started once from here; a Java
            // thread object can be started only once.
            if (loading) {
                loader.start();
                synchronized (loader) {
                    loader.notify();
                }
                loading = false;
            }
        }

        for (int i = 0; i < resultSlots.length; i++) {
            resultSlots[i] = 0;
        }

        enteredCount = 0;
        for (int i = 0; i < roundSlots.length; i++) {
            cellValue = roundData[round][i];
            roundSlots[i] = cellValue;
        }

        int[] source = roundSlots;
        activeSlots = 0;
        for (int i = 0; i < source.length; i++) {
            if (source[i] != 0) {
                activeSlots++;
            }
        }

        if (bonusEnabled) {
            if (activeSlots > 2 && activeSlots < 7) {
                bonusRound = true;
            } else {
                bonusRound = false;
            }
        } else {
            bonusRound = false;
        }
    }

    /**
     * Applies one seat's round result, found by user id. grade indexes the seat's 5 grade
     * counters, so a value outside 0 to 4 throws. Non-special seats also start their icon with the
     * grade and a count badge.
     */
    public final void addScore(int userId, int grade, int slotScore, int count) {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null && userId == players[i].user.getId()) {
                grades[i][grade]++;
                if (!players[i].isSpecial) {
                    slotValues[i] = grade;
                    slotActive[i] = true;
                    slotOffsets[i] = 0;
                    slotSubTimers[i] = 0;
                    slotCounts[i] = count;
                }

                // The old score leaves teamScore before the new one enters, so teamScore stays the
                // sum of the remote seats' latest scores.
                if (!players[i].isLocal) {
                    teamScore -= slotScores[i];
                    slotScores[i] = slotScore;
                    teamScore += slotScores[i];
                } else {
                    slotScores[i] = slotScore;
                    playerScore = slotScores[i];
                }

                totalScore = teamScore + playerScore;
                // For example, team 300 and player 100 give 300 * 100 / 400 = 75%, and 75% of 220
                // is 165 px. A total of 0 makes the float NaN, which casts to 0.
                barWidth = (int) ((teamScore * 100.0f / totalScore) * 220.0f / 100.0f);
                // Only the first player whose user id matches is updated.
                break;
            }
        }
    }

    /**
     * Builds infoText as title, bpm and time left, for example "Title 100bpms(1:15s)" for 75
     * seconds; 65 gives "1:05", but under a minute the seconds are not padded, so 5 gives "0:5".
     */
    public final void formatTime() {
        String display;
        if (timeLeft < 60) {
            display = "0:" + timeLeft;
        } else {
            int minutes = timeLeft / 60;
            int seconds = timeLeft % 60;
            if (seconds < 10) {
                display = minutes + ":0" + seconds;
            } else {
                display = minutes + ":" + seconds;
            }
        }
        StringBuffer sb = new StringBuffer(String.valueOf(songName));
        sb.append(" ").append(bpm).append("bpms(").append(display).append("s)");
        infoText = sb.toString();
    }

    /**
     * Mode 0 draws the icon centred on the point. Mode 1 draws it above and to the left of the
     * point, with the badge and count to its right. Both are lifted by the seat's current offset.
     */
    private void drawSlot(Graphics g, Image img, int slotIndex, int mode, int x, int y) {
        if (mode == 0) {
            g.drawImage(img, x, y - slotOffsets[slotIndex], 3);
        } else {
            g.drawImage(img, x, y - slotOffsets[slotIndex], 40);
            g.drawImage(slotImages[6], x, y - slotOffsets[slotIndex], 36);
            smallFont.drawString(g, Integer.toString(slotCounts[slotIndex]),
                    x + 13 - 2, y - 18 - slotOffsets[slotIndex]);
        }
    }

    /**
     * Grades 1 to 4 shift up by one to skip image 1, and grade 0 stays at image 0. The icon is
     * centred half its height above the seat's avatar, so the seat's avatar must already be
     * loaded.
     */
    private void drawSlotIcon(Graphics g, int slotIndex, int value) {
        if (value > 0) {
            value++;
        }

        // A count of 1 or less draws the plain icon; a higher count draws it with the badge and
        // number.
        switch (slotIndex) {
            case 0:
                if (slotCounts[slotIndex] <= 1) {
                    drawSlot(g, slotImages[value], slotIndex, 0,
                            GameCanvas.width - 148,
                            GameCanvas.height - 105 - players[slotIndex].avatar.getHeight() - slotImages[value].getHeight() / 2);
                } else {
                    drawSlot(g, slotImages[value], slotIndex, 1,
                            GameCanvas.width - 148,
                            GameCanvas.height - 105 - players[slotIndex].avatar.getHeight() - slotImages[value].getHeight() / 2);
                }
                break;
            case 1:
                if (slotCounts[slotIndex] <= 1) {
                    drawSlot(g, slotImages[value], slotIndex, 0,
                            GameCanvas.width - 109,
                            GameCanvas.height - 89 - players[slotIndex].avatar.getHeight() - slotImages[value].getHeight() / 2);
                } else {
                    drawSlot(g, slotImages[value], slotIndex, 1,
                            GameCanvas.width - 109,
                            GameCanvas.height - 89 - players[slotIndex].avatar.getHeight() - slotImages[value].getHeight() / 2);
                }
                break;
            case 2:
                if (slotCounts[slotIndex] <= 1) {
                    drawSlot(g, slotImages[value], slotIndex, 0,
                            GameCanvas.width - 72,
                            GameCanvas.height - 69 - players[slotIndex].avatar.getHeight() - slotImages[value].getHeight() / 2);
                } else {
                    drawSlot(g, slotImages[value], slotIndex, 1,
                            GameCanvas.width - 72,
                            GameCanvas.height - 69 - players[slotIndex].avatar.getHeight() - slotImages[value].getHeight() / 2);
                }
                break;
            case 3:
                if (slotCounts[slotIndex] <= 1) {
                    drawSlot(g, slotImages[value], slotIndex, 0,
                            GameCanvas.width - 36,
                            GameCanvas.height - 50 - players[slotIndex].avatar.getHeight() - slotImages[value].getHeight() / 2);
                } else {
                    drawSlot(g, slotImages[value], slotIndex, 1,
                            GameCanvas.width - 36,
                            GameCanvas.height - 50 - players[slotIndex].avatar.getHeight() - slotImages[value].getHeight() / 2);
                }
                break;
                case 4:
                if (slotCounts[slotIndex] <= 1) {
                    drawSlot(g, slotImages[value], slotIndex, 0,
                            GameCanvas.width / 2 - 110 + trayImage.getWidth() + players[slotIndex].avatar.getWidth() / 2,
                            GameCanvas.height - 50 - 15 - players[slotIndex].avatar.getHeight() - slotImages[value].getHeight() / 2);
                } else {
                        drawSlot(g, slotImages[value], slotIndex, 1,
                        GameCanvas.width / 2 - 110 + trayImage.getWidth() + players[slotIndex].avatar.getWidth() / 2,
                        GameCanvas.height - 50 - 15 - players[slotIndex].avatar.getHeight() - slotImages[value].getHeight() / 2);
                }
                break;
        }
    }

    /**
     * Sets up the clock for the default bpm, an empty round to wait on until start brings the song,
     * the scoreboard panels and the images.
     */
    private void init() throws IOException {
        beatLength = 60000 / bpm;
        beatInterval = beatLength;
        roundData = new int[1][7];
        scoreTable = new ScoreBoard(85, GameCanvas.height - 110);
        resultPanel = new ResultPanel();
        headerSoloImage = ImageLoader.soloHeaderImage;
        headerVipImage = ImageLoader.soloHeaderVipImage;
        headerImage = Image.createImage("/4k/header.png");
        footerImage = Image.createImage("/4k/bar.png");
        trayImage = Image.createImage("/4k/tray.png");
        flagImage = Image.createImage("/4k/mark.png");
        // Any image that fails to load throws IOException out to the constructor, which prints it.
        for (int i = 0; i < slotImages.length; i++) {
            slotImages[i] = Image.createImage("/4k/" + i + ".png");
        }
    }

    /**
     * Starts the song the server sent: its title, its bpm and its rounds of 7 cells
     * (FourKInfo.lanes, round after round). round is the round played last, so the next one is
     * played first. The banner gives way to the table once this has run.
     */
    public final void start(FourKInfo info, int round, GameState state) {
        this.state = state;
        songName = info.title;
        // A speed of 0 or less keeps the earlier bpm, which is 100 by default.
        if (info.speed > 0) {
            bpm = info.speed;
        }
        beatLength = 60000 / bpm;
        beatInterval = beatLength;
        // Rows are the lane count divided by 7, rounded up, with at least 1. For example, 15 lanes
        // give 3 rows, and the last row holds one cell followed by zeros.
        roundData = new int[Math.max(1, (info.lanes.length + 6) / 7)][7];
        for (int i = 0; i < info.lanes.length; i++) {
            roundData[i / 7][i % 7] = info.lanes[i];
        }
        this.round = round;
        // A round lasts 80 half-beats plus the 500 ms idle time before the next one.
        timeLeft = Math.max(0, roundData.length - round - 1) * (40 * beatLength + 500) / 1000;
        finished = false;
        stopped = true;
        roundReady = true;
        submitReady = false;
        roundActive = false;
        // Leaving the clock stopped at beat 0 makes update begin the first round after the 500 ms
        // idle wait.
        beat = 0;
        beatsPlayed = 0;
        beatRemainder = 0;
        idleTime = 0;
        inBanner = false;
        formatTime();
        measureNames();
    }

    /** A chat line from the table: shown on the bottom bar until the next one. */
    public final void onChat(ChatMessage user, String text, int mode) {
        chatLine = user.getName() + ": " + text;
    }

    /**
     * The left soft key opens and closes the chat line; select sends it. The right soft key closes
     * the scoreboard, and at the end of the song goes back to the table. While a round is played,
     * the arrow keys (or 2, 4, 6, 8) enter its arrows in order; a wrong one has the round entered
     * again from its start. Once all are in, select (or 5) grades the round by how near the press
     * falls to the round's brightest moment (startTimeMillis); the round then takes no more keys.
     */
    public final boolean handleKey(int key) {
        if (inputVisible) {
            // -16 is select: it sends non-empty text and clears the field. The soft keys (-32,
            // -64) close the chat without sending.
            if (key == -16) {
                if (inputField.getText().length() > 0) {
                    Auth.sendChat(getChatMessage(), inputField.getText());
                }
                inputField.setText("");
                inputVisible = false;
                inputField.focused = false;
            } else if (key == -32 || key == -64) {
                inputVisible = false;
                inputField.focused = false;
            } else {
                inputField.handleKey(key);
            }
            // While the chat line is open, every key goes to it.
            return true;
        }
        if (inRound) {
            if (key == -64) {
                inRound = false;
                showResults = false;
                if (finished) {
                    // previousScreen is returned to only after the song has finished; otherwise
                    // the table shows again.
                    GameApp.instance.getNavigator().show(previousScreen);
                }
            }
            return true;
        }
        if (key == -32) {
            inputVisible = true;
            inputField.focused = true;
            return true;
        }
        // Grading needs a running round that is not yet graded, has no reload pending and has all
        // its arrows in. The press is judged within a half-beat window, beatLength / 2.
        if ((key == -16 || key == '5') && !stopped && !roundReady && !pendingLoad && BeatRow.complete(roundSlots, enteredCount)) {
            pressGrade = BeatRow.grade(needStartTime, beat, beatRemainder, startTimeMillis, beatLength / 2);
            roundReady = true;
            return true;
        }
        int direction = BeatRow.toDirection(key);
        if (direction != 0 && !stopped && !roundReady && !pendingLoad) {
            int entered = BeatRow.enter(roundSlots, enteredCount, direction);
            // A negative result means a wrong arrow: the round is reloaded on the next update, and
            // enteredCount is kept until then.
            if (entered < 0) {
                pendingLoad = true;
            } else {
                enteredCount = entered;
            }
        }
        // Every key is reported as handled, including ones that changed nothing.
        return true;
    }

    /** The grade of this phone's player for the round, sent with the round. */
    private int computeScore() {
        return pressGrade;
    }

    /** The song is over: the scoreboard lists each seat's grades and total. */
    private void showScoreboard() {
        scoreTable.clear();
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                scoreTable.addRow(players[i].name, grades[i], slotScores[i]);
            }
        }
        // This switches paint to the scoreboard and handleKey to its close key.
        inRound = true;
    }

    /** Ends every seat's icon before the round's result starts new ones. */
    private void prepareRound() {
        for (int i = 0; i < slotActive.length; i++) {
            slotActive[i] = false;
            slotTimers[i] = 0;
            slotOffsets[i] = 0;
            slotSubTimers[i] = 0;
        }
    }

    /** Keeps a copy of the bonus round as loaded, to enter it again after a wrong arrow. */
    private void saveBonus() {
        for (int i = 0; i < rawValues.length; i++) {
            rawValues[i] = roundSlots[i];
        }
    }

    /** Seats whose avatar has arrived in imageSlot take it. */
    private void takeImages() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null && players[i].avatar == null) {
                players[i].avatar = imageSlot.getImage(players[i].imageId);
            }
        }
    }

    /** The tray left of the last seat, and the round's arrows over the beat bar. */
    private void drawHeaders(Graphics g) {
        g.drawImage(trayImage, GameCanvas.width / 2 - 110, GameCanvas.height - 50, 36);
        // The beat row sits 2 px above the tray's bottom, and it is drawn with the entered count
        // so entered arrows can be shown apart.
        BeatRow.paint(g, roundSlots, enteredCount, GameCanvas.height - 52, beat, beatPhase == 1);
    }

    /**
     * The bottom bar: the chat line being typed, or the last one received with the song and time
     * left at the right; then what the base screen draws over everything.
     */
    public void drawOverlay(Graphics g) {
        if (inputVisible) {
            // The same label whose width placed the input field in the constructor.
            FontUtil.mainFont.drawString(g, "" + 1 + GameSession.username + ": ", 0, GameCanvas.height - 19);
            inputField.paint(g);
        } else {
            FontUtil.mainFont.drawString(g, chatLine, 5, GameCanvas.height - 19);
            // Anchor 24 (top, right) ends the song info 5 px from the right edge.
            FontUtil.mainFont.drawString(g, infoText, GameCanvas.width - 5, GameCanvas.height - 19, 24);
        }
        super.drawOverlay(g);
    }
}
