/*
 * Animates and draws the battle view: both fighters, their HP and POW bars, blinking skill icons,
 * a four-frame impact effect and floating stat popups. Other code sets targets through
 * setPlayerPow, setOpponentPow, showEffect and showPopup, and raises the attack flags. Each
 * update(elapsed) call moves every bar one step toward its target, slides the attacker across,
 * plays the impact, and then applies the HP and POW values that were queued in the pending fields.
 * paint only reads these fields, so the view advances only as often as update is called.
 * loadResources must run before update or paint, because both read playerImage, and update hands
 * the turn back through GameBoard's static inputEnabled, myTurn and passRequest.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import core.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class BattleHud {

        /**
         * Other code sets this to start the player's slide to the left; update clears it when that
         * impact ends.
         */
        public boolean playerAttacking = false;

        public boolean opponentAttacking = false;

        /**
         * While true, the opponent neither slides nor draws an impact. It is cleared when a player
         * attack's impact ends.
         */
        public boolean opponentAttackSuppressed = false;

        /**
         * loadResources reads this once to choose the opponent image and then resets it to false.
         */
        public static boolean useAltOpponentImage = false;

        private boolean impactPlaying = false;

        public boolean playerSkillShown = false;

        public boolean opponentSkillShown = false;

        /**
         * Open while showPopup has started the player popup and the tick count has not yet passed
         * 11.
         */
        private boolean playerPopupActive = false;

        private boolean opponentPopupActive = false;

        public boolean pendingPlayerBuff = false;

        /**
         * Counts updates since showPopup set it to 1. paint lifts the popup text one pixel per
         * tick.
         */
        private int playerPopupTicks = 0;

        private int opponentPopupTicks = 0;

        /**
         * Six lines in showEffect order: attack, defense, HP, POW, crit, speed. Index 2 is reused
         * for the damage line.
         */
        public String[] playerPopupLines = {"", "", "", "", "", ""};

        public String[] opponentPopupLines = {"", "", "", "", "", ""};

        /**
         * Counts updates while the icon is shown. paint draws the icon on the first 3 of every 6
         * counts and steadily once the count passes 15.
         */
        public int opponentSkillBlink = 0;

        public int playerSkillBlink = 0;

        private int impactFrame = 0;

        /**
         * Set to the right edge in loadResources. An attack moves it left 15 pixels per update.
         */
        private int playerX;

        /**
         * Starts at 8 and goes back to 8 when the opponent's attack ends.
         */
        private int opponentX = 8;

        private int impactElapsed = 0;

        /**
         * -1 means no skill, and because Java gives -1 % 4 == -1 it matches no case. Otherwise
         * skill % 4 picks the icon and when it clears: 1 when the bars settle, 2 after this side's
         * own impact, 3 or 0 after the other side's impact.
         */
        public int playerSkill = -1;

        public int opponentSkill = -1;

        private Image hpBarImage;

        /**
         * Current POW bar width in pixels. update moves it by playerPowStep until it reaches
         * playerPowTarget.
         */
        public int playerPow;

        public int opponentPow;

        public int playerPowTarget;

        public int opponentPowTarget;

        /**
         * Signed change per update. 0 means the bar is at rest.
         */
        private int playerPowStep;

        private int opponentPowStep;

        /**
         * showEffect queues this value, and setPlayerPow applies it when the player's impact ends.
         */
        private int pendingPlayerPow;

        public int pendingOpponentPow;

        public int playerHp;

        public int opponentHp;

        public int playerHpTarget;

        public int opponentHpTarget;

        /**
         * Signed HP change per update. 0 means the bar is at rest.
         */
        public int playerHpStep;

        public int opponentHpStep;

        /**
         * HP to apply when an impact ends. setPlayerHp zeroes it each time it sets a new target.
         */
        public int pendingPlayerHp;

        public int pendingOpponentHp;

        /**
         * -1 means nothing is queued. When the player popup closes with this at 0 or more, it
         * becomes a pending HP loss and the popup opens again showing the damage.
         */
        public int playerDamage = -1;

        /**
         * Only values above 0 are turned into a pending HP loss; 0 is treated as nothing queued.
         */
        public int opponentDamage = -1;

        /**
         * Used as the player's buff by showEffect when pendingPlayerBuff fires after the
         * opponent's impact.
         */
        public Config pendingBuff;

        /**
         * The fighters' avatar ids from the level, and the pose id GameBoard gives the right one
         * when the server side moves. GameBoard keeps them here; the avatar images drawn come from
         * GameSession (see loadResources).
         */
        public int leftAvatar;

        public int rightAvatar;

        public int leftAvatarShown;

        public int rightAvatarShown;

        public int rightPose;

        private int barWidth;

        private Image playerImage;

        private Image opponentImage;

        private Image powBarImage;

        /**
         * Mirrored copies of impactFrames, drawn during the opponent's attack.
         */
        private Image[] mirroredImpactFrames = new Image[4];

        private Image[] impactFrames = new Image[4];

        // indexed by skill % 4
        private Image[] skillIcons = new Image[5];

        /**
         * Takes the player image from GameSession and places the player flush with the right
         * screen edge. The opponent image is loaded by avatar id. An IOException from a resource
         * is only printed, and the images after it stay null.
         */
        public final void loadResources() {
            this.playerImage = GameSession.avatarImage;
            this.playerX = GameCanvas.width - this.playerImage.getWidth();
            if (useAltOpponentImage) {
                this.opponentImage = ImageLoader.loadImage(GameSession.opponentAltAvatar);
            } else {
                this.opponentImage = ImageLoader.loadImage(GameSession.opponentAvatar);
            }
            // Reset so that the next battle uses the normal opponent image unless the flag is set
            // again.
            useAltOpponentImage = false;

            try {
                this.skillIcons[2] = Image.createImage("/kc/skill/dame.png");
                this.skillIcons[3] = Image.createImage("/kc/skill/amor.png");
                this.skillIcons[1] = Image.createImage("/kc/skill/heart.png");
                this.skillIcons[0] = Image.createImage("/kc/skill/reatt.png");
                this.powBarImage = Image.createImage("/kc/pow.png");
                this.hpBarImage = Image.createImage("/kc/hpbar.png");

                // Loads chem0 to chem3 and makes a mirrored copy of each frame.
                for (int index = 0; index < this.mirroredImpactFrames.length; ++index) {
                    this.impactFrames[index] = Image.createImage("/kc/chem" + index + ".png");
                    this.mirroredImpactFrames[index] = ImageLoader.mirrorImage(this.impactFrames[index]);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        /**
         * Bars and slides move a fixed amount on each call. elapsed is used only to time the
         * impact frames.
         */
        public final void update(int elapsed) {
            if (this.playerSkillShown) {
                ++this.playerSkillBlink;
            }

            if (this.opponentSkillShown) {
                ++this.opponentSkillBlink;
            }

            if (this.playerPopupActive) {
                ++this.playerPopupTicks;
                if (this.playerPopupTicks > 11) {
                    this.playerPopupActive = false;
                    // If no damage is queued, the popup closes and its text is cleared.
                    if (this.playerDamage < 0) {
                        for (int line = 0; line < this.playerPopupLines.length; ++line) {
                            this.playerPopupLines[line] = "";
                        }
                    } else {
                        GameBoard.inputEnabled = true;
                        GameBoard.myTurn = true;
                        // For example, target 120 and damage 30 give a pending HP of 90. It is
                        // applied later when an impact end calls setPlayerHp.
                        this.pendingPlayerHp = this.playerHpTarget - this.playerDamage;
                        if (this.playerDamage > 0) {
                            this.playerPopupLines[2] = "HP -" + this.playerDamage;
                        } else {
                            this.playerPopupLines[2] = "Trượt";
                        }

                        this.playerDamage = -1;
                        // Restarting the popup sets its ticks back to 1, so the damage line shows
                        // for another 11 updates.
                        this.showPopup(1);
                    }
                }
            }

            if (this.opponentPopupActive) {
                ++this.opponentPopupTicks;
                if (this.opponentPopupTicks > 11) {
                    this.opponentPopupActive = false;
                    if (this.opponentDamage <= 0) {
                        for (int line = 0; line < this.playerPopupLines.length; ++line) {
                            this.opponentPopupLines[line] = "";
                        }
                    } else {
                        this.pendingOpponentHp = this.opponentHpTarget - this.opponentDamage;
                        this.opponentPopupLines[2] = "HP -" + this.opponentDamage;
                        this.opponentDamage = -1;
                    }
                }
            }

            if (0 != this.playerPowStep) {
                this.playerPow += this.playerPowStep;
                // The step can overshoot the target, so the value snaps to it. For example, POW
                // 30, target 42 and step 5 go 35, 40, 45, which then snaps to 42.
                if (this.playerPowStep < 0 && this.playerPow <= this.playerPowTarget || this.playerPowStep > 0 && this.playerPow >= this.playerPowTarget) {
                    this.playerPow = this.playerPowTarget;
                    this.playerPowStep = 0;
                    // Advances GameBoard.passRequest from 1 to 2 once a bar settles while a
                    // player skill is shown.
                    if (this.playerSkillShown && GameBoard.passRequest == 1) {
                        GameBoard.passRequest = 2;
                    }

                    // A skill-1 icon is cleared when POW settles, but only if HP has also stopped
                    // moving.
                    if (0 == this.playerHpStep && this.playerSkill % 4 == 1) {
                        this.playerSkillShown = false;
                        this.playerSkill = -1;
                    }
                }
            }

            if (0 != this.opponentPowStep) {
                this.opponentPow += this.opponentPowStep;
                if (this.opponentPowStep < 0 && this.opponentPow <= this.opponentPowTarget || this.opponentPowStep > 0 && this.opponentPow >= this.opponentPowTarget) {
                    this.opponentPow = this.opponentPowTarget;
                    this.opponentPowStep = 0;
                    if (0 == this.opponentHpStep && this.opponentSkill % 4 == 1) {
                        this.opponentSkillShown = false;
                        this.opponentSkill = -1;
                    }
                }
            }

            if (0 != this.playerHpStep) {
                this.playerHp += this.playerHpStep;
                // Same snap-to-target rule as the POW bars, using the step that setPlayerHp
                // derived from maxHp.
                if (this.playerHpStep < 0 && this.playerHp <= this.playerHpTarget || this.playerHpStep > 0 && this.playerHp >= this.playerHpTarget) {
                    this.playerHp = this.playerHpTarget;
                    this.playerHpStep = 0;
                    if (this.playerSkillShown && GameBoard.passRequest == 1) {
                        GameBoard.passRequest = 2;
                    }

                    if (this.playerSkill % 4 == 1 && this.playerSkillShown) {
                        this.playerSkillShown = false;
                        this.playerSkill = -1;
                    }
                }
            }

            if (0 != this.opponentHpStep) {
                this.opponentHp += this.opponentHpStep;
                if (this.opponentHpStep < 0 && this.opponentHp <= this.opponentHpTarget || this.opponentHpStep > 0 && this.opponentHp >= this.opponentHpTarget) {
                    this.opponentHp = this.opponentHpTarget;
                    this.opponentHpStep = 0;
                    if (this.opponentSkill % 4 == 1 && this.opponentSkillShown) {
                        this.opponentSkillShown = false;
                        this.opponentSkill = -1;
                    }
                }
            }

            // For example, with a screen 240 wide and an image 40 wide, playerX starts at 200 and
            // steps 185, 170 and so on down to 50. The next update finds 50 not above 50 and
            // starts the impact.
            if (this.playerAttacking) {
                if (this.playerX > 50) {
                    this.playerX -= 15;
                    if (this.playerSkill % 4 == 2) {
                        // Toggling on every step makes a skill-2 icon blink while the fighter
                        // slides.
                        this.playerSkillShown = !this.playerSkillShown;
                    }
                } else {
                    this.impactPlaying = true;
                }
            }

            if (this.opponentAttacking && !this.opponentAttackSuppressed) {
                // The opponent stops 25 pixels short of the player's resting x, which is measured
                // with the player's image width.
                if (this.opponentX < GameCanvas.width - this.playerImage.getWidth() - 25) {
                    this.opponentX += 15;
                    if (this.opponentSkill % 4 == 2) {
                        this.opponentSkillShown = !this.opponentSkillShown;
                    }
                } else {
                    this.impactPlaying = true;
                }
            }

            // A frame advances once more than 100 elapsed units have built up, and the return ends
            // this update there. The update after frame 3 is reached ends the impact and applies
            // its queued values.
            if (this.impactPlaying) {
                if (this.impactFrame < 3) {
                    this.impactElapsed += elapsed;
                    if (this.impactElapsed > 100) {
                        ++this.impactFrame;
                        this.impactElapsed = 0;
                        return;
                    }
                } else {
                    this.impactFrame = 0;
                    this.impactPlaying = false;
                    // If both attack flags are set, the player's attack is resolved first.
                    if (this.playerAttacking) {
                        this.playerX = GameCanvas.width - this.playerImage.getWidth();
                        this.playerAttacking = false;
                        this.opponentAttackSuppressed = false;
                        // These setters apply the queued opponent HP and player POW. setOpponentHp
                        // also zeroes pendingOpponentHp.
                        this.setOpponentHp(this.pendingOpponentHp);
                        this.setPlayerPow(this.pendingPlayerPow);
                        this.showPopup(0);
                        // The opponent's skill 3 or 0 ends with the player's attack. Skill 0 also
                        // applies the player's pending HP and opens the player popup.
                        if (this.opponentSkill % 4 == 3 || this.opponentSkill % 4 == 0) {
                            if (this.opponentSkill % 4 == 0) {
                                this.setPlayerHp(this.pendingPlayerHp);
                                this.showPopup(1);
                            }

                            this.opponentSkillShown = false;
                            this.opponentSkill = -1;
                        }

                        if (this.playerSkill % 4 == 2) {
                            this.playerSkillShown = false;
                            this.playerSkill = -1;
                        }
                    } else if (this.opponentAttacking && !this.opponentAttackSuppressed) {
                        this.opponentX = 8;
                        this.opponentAttacking = false;
                        GameBoard.inputEnabled = true;
                        GameBoard.myTurn = true;
                        // This catches damage that arrived after the player popup had already
                        // closed. Only the open-popup path in the first block would otherwise pick
                        // it up.
                        if (this.playerDamage >= 0 && this.playerPopupLines[2].equals("") && this.playerPopupTicks > 11) {
                            GameBoard.inputEnabled = true;
                            GameBoard.myTurn = true;
                            this.pendingPlayerHp = this.playerHpTarget - this.playerDamage;
                            if (this.playerDamage > 0) {
                                this.playerPopupLines[2] = "HP -" + this.playerDamage;
                            } else {
                                this.playerPopupLines[2] = "Trượt";
                            }

                            this.playerDamage = -1;
                            if (this.opponentDamage > 0 && this.opponentPopupLines[2].equals("") && this.opponentPopupTicks > 11) {
                                this.pendingOpponentHp = this.opponentHpTarget - this.opponentDamage;
                                this.opponentPopupLines[2] = "HP -" + this.opponentDamage;
                                this.opponentDamage = -1;
                            }
                        }

                        // Applies the HP loss queued by the popup path or the block above.
                        // setPlayerHp then zeroes pendingPlayerHp.
                        this.setPlayerHp(this.pendingPlayerHp);
                        this.setOpponentPow(this.pendingOpponentPow);
                        this.showPopup(1);
                        // The player's skill 3 or 0 ends with the opponent's attack. Skill 0 also
                        // applies the opponent's pending HP.
                        if (this.playerSkill % 4 == 3 || this.playerSkill % 4 == 0) {
                            if (this.playerSkill % 4 == 0) {
                                this.setOpponentHp(this.pendingOpponentHp);
                                this.showPopup(0);
                            }

                            this.playerSkillShown = false;
                            this.playerSkill = -1;
                        }

                        if (this.opponentSkill % 4 == 2) {
                            this.opponentSkillShown = false;
                            this.opponentSkill = -1;
                        }

                        // A queued buff starts only after the opponent's attack. It zeroes the
                        // player's POW target, locks input, sets passRequest to 1, and shows the
                        // player's skill icon.
                        if (this.pendingPlayerBuff) {
                            this.pendingPlayerBuff = false;
                            this.setPlayerPow(0);
                            GameBoard.inputEnabled = false;
                            GameBoard.myTurn = false;
                            GameBoard.passRequest = 1;
                            this.playerSkillShown = true;
                            this.showEffect(1, this.pendingBuff);
                        }
                    }

                    // Input follows myTurn, so a buff started just above leaves input locked.
                    GameBoard.inputEnabled = GameBoard.myTurn;
                }
            }

        }

        /**
         * Both HP bars are 80 pixels at full HP. For example, maxHp 200 and HP 50 give 80*50/200 =
         * 20 pixels. HP 1 of 200 gives 0, which is raised to 1 so a living fighter always shows a
         * sliver.
         */
        public final void paint(Graphics g) {
            if (GameSession.player.maxHp > 0) {
                this.barWidth = 80 * this.playerHp / GameSession.player.maxHp;
            } else {
                this.barWidth = 80;
            }

            if (0 == this.barWidth && this.playerHp > 0) {
                this.barWidth = 1;
            }

            // The player bar is right-aligned to boardLeft+196. It takes the right part of the image,
            // so it shrinks toward the right.
            g.drawRegion(this.hpBarImage, 80 - this.barWidth, 0, this.barWidth, 5, 0, GameBoard.boardLeft + 196 - this.barWidth, GameBoard.boardTop + 196 + 9, 0);
            if (GameSession.opponentMaxHp > 0) {
                this.barWidth = 80 * this.opponentHp / GameSession.opponentMaxHp;
            }

            if (0 == this.barWidth && this.opponentHp > 0) {
                this.barWidth = 1;
            }

            // Mirrored so the opponent bar grows from boardLeft toward the right.
            g.drawRegion(ImageLoader.mirrorImage(this.hpBarImage), 0, 0, this.barWidth, 5, 0, GameBoard.boardLeft, GameBoard.boardTop + 196 + 9, 0);
            // POW values are pixel widths, capped at 80 by setPlayerPow and setOpponentPow.
            g.drawRegion(this.powBarImage, 0, 0, this.opponentPow, 5, 0, GameBoard.boardLeft, GameBoard.boardTop + 196 + 19, 0);
            g.drawRegion(this.powBarImage, 80 - this.playerPow, 0, this.playerPow, 5, 0, GameBoard.boardLeft + 196 - this.playerPow, GameBoard.boardTop + 196 + 19, 0);
            // Anchor 36 is Graphics.BOTTOM|LEFT, so the fighters stand 8 pixels above the bottom
            // edge.
            g.drawImage(this.playerImage, this.playerX, GameCanvas.height - 8, 36);
            g.drawImage(this.opponentImage, this.opponentX, GameCanvas.height - 8, 36);
            // Blinking: for example, counts 0 to 2 draw the icon, 3 to 5 hide it, 6 to 8 draw it
            // again, and from 16 on it stays drawn.
            if (this.playerSkillShown && (this.playerSkillBlink % 6 < 3 || this.playerSkillBlink > 15)) {
                g.drawImage(this.skillIcons[this.playerSkill % 4], this.playerX + 18, GameCanvas.height - 8 - this.playerImage.getHeight(), 36);
            }

            if (this.opponentSkillShown && (this.opponentSkillBlink % 6 < 3 || this.opponentSkillBlink > 15)) {
                g.drawImage(this.skillIcons[this.opponentSkill % 4], this.opponentX, GameCanvas.height - 8 - this.opponentImage.getHeight(), 36);
            }

            if (this.impactPlaying && this.opponentAttacking && !this.opponentAttackSuppressed) {
                // Anchor 3 is HCENTER|VCENTER, so the impact is centred 50 pixels right of the
                // opponent's x.
                g.drawImage(this.mirroredImpactFrames[this.impactFrame], this.opponentX + 50, GameCanvas.height - 30, 3);
            }

            if (this.impactPlaying && this.playerAttacking) {
                g.drawImage(this.impactFrames[this.impactFrame], this.playerX, GameCanvas.height - 30, 3);
            }

            int line;
            if (this.playerPopupActive) {
                for (line = 0; line < this.playerPopupLines.length; ++line) {
                    Fonts.popupFont.drawString(g, this.playerPopupLines[line], GameCanvas.width - 50, GameCanvas.height - this.playerImage.getHeight() - this.playerPopupTicks - line * 13 - 35);
                }
            }

            if (this.opponentPopupActive) {
                for (line = 0; line < this.playerPopupLines.length; ++line) {
                    Fonts.popupFont.drawString(g, this.opponentPopupLines[line], 8, GameCanvas.height - this.opponentImage.getHeight() - this.opponentPopupTicks - line * 13 - 35);
                }
            }

        }

        /**
         * POW changes are only queued, in units of 20 px (pow = 2 queues +40), and are applied when
         * an impact ends. HP is set at once through setPlayerHp or setOpponentHp.
         */
        public final void showEffect(int side, Config buff) {
            if (side == 1) {
                this.pendingPlayerPow = this.playerPowTarget + buff.pow * 20;
                this.setPlayerHp(this.playerHpTarget + buff.hp);
                if (this.pendingPlayerHp != 0) {
                    this.pendingPlayerHp += buff.hp;
                }

                // Each stat line is blank for 0, gets " + " for a positive value, and keeps its
                // own minus sign for a negative one. For example, attack -3 gives "Atk -3".
                if (buff.attack == 0) {
                    this.playerPopupLines[0] = "";
                } else if (buff.attack >= 0) {
                    this.playerPopupLines[0] = "Atk + " + buff.attack;
                } else {
                    this.playerPopupLines[0] = "Atk " + buff.attack;
                }

                if (buff.defense == 0) {
                    this.playerPopupLines[1] = "";
                } else if (buff.defense >= 0) {
                    this.playerPopupLines[1] = "Def + " + buff.defense;
                } else {
                    this.playerPopupLines[1] = "Def " + buff.defense;
                }

                if (buff.hp == 0) {
                    this.playerPopupLines[2] = "";
                } else if (buff.hp >= 0) {
                    this.playerPopupLines[2] = "Hp + " + buff.hp;
                } else {
                    this.playerPopupLines[2] = "Hp " + buff.hp;
                }

                if (buff.pow == 0) {
                    this.playerPopupLines[3] = "";
                } else if (buff.pow >= 0) {
                    this.playerPopupLines[3] = "Pow + " + buff.pow;
                } else {
                    this.playerPopupLines[3] = "Pow " + buff.pow;
                }

                if (buff.crit == 0) {
                    this.playerPopupLines[4] = "";
                } else if (buff.crit >= 0) {
                    this.playerPopupLines[4] = "Crit + " + buff.crit + "%";
                } else {
                    this.playerPopupLines[4] = "Crit " + buff.crit + "%";
                }

                if (buff.speed == 0) {
                    this.playerPopupLines[5] = "";
                } else if (buff.speed >= 0) {
                    this.playerPopupLines[5] = "Spd + " + buff.speed;
                } else {
                    this.playerPopupLines[5] = "Spd " + buff.speed;
                }
            } else {
                // Same formatting for the opponent. POW is again queued at 20 pixels per point,
                // and HP is applied at once.
                this.pendingOpponentPow = this.opponentPowTarget + buff.pow * 20;
                this.setOpponentHp(this.opponentHpTarget + buff.hp);
                if (this.pendingOpponentHp != 0) {
                    this.pendingOpponentHp += buff.hp;
                }

                if (buff.attack == 0) {
                    this.opponentPopupLines[0] = "";
                } else if (buff.attack >= 0) {
                    this.opponentPopupLines[0] = "Atk + " + buff.attack;
                } else {
                    this.opponentPopupLines[0] = "Atk " + buff.attack;
                }

                if (buff.defense == 0) {
                    this.opponentPopupLines[1] = "";
                } else if (buff.defense >= 0) {
                    this.opponentPopupLines[1] = "Def + " + buff.defense;
                } else {
                    this.opponentPopupLines[1] = "Def " + buff.defense;
                }

                if (buff.hp == 0) {
                    this.opponentPopupLines[2] = "";
                } else if (buff.hp >= 0) {
                    this.opponentPopupLines[2] = "Hp + " + buff.hp;
                } else {
                    this.opponentPopupLines[2] = "Hp " + buff.hp;
                }

                if (buff.pow == 0) {
                    this.opponentPopupLines[3] = "";
                } else if (buff.pow >= 0) {
                    this.opponentPopupLines[3] = "Pow + " + buff.pow;
                } else {
                    this.opponentPopupLines[3] = "Pow " + buff.pow;
                }

                if (buff.crit == 0) {
                    this.opponentPopupLines[4] = "";
                } else if (buff.crit >= 0) {
                    this.opponentPopupLines[4] = "Crit + " + buff.crit + "%";
                } else {
                    this.opponentPopupLines[4] = "Crit " + buff.crit + "%";
                }

                if (buff.speed == 0) {
                    this.opponentPopupLines[5] = "";
                } else if (buff.speed >= 0) {
                    this.opponentPopupLines[5] = "Spd + " + buff.speed;
                } else {
                    this.opponentPopupLines[5] = "Spd " + buff.speed;
                }
            }

            // Starting the popup sets its ticks back to 1, so a popup already open shows the new
            // lines from the start.
            this.showPopup(side);
        }

        /**
         * Caps the target at 80 and picks a step of +5 or -5. For example, POW 60 with a target of
         * 100 becomes target 80 with step +5. If the target equals the current POW, the old step
         * is left as it was.
         */
        public final void setPlayerPow(int value) {
            this.playerPowTarget = value;
            if (this.playerPowTarget > 80) {
                this.playerPowTarget = 80;
            }

            if (this.playerPowTarget > this.playerPow) {
                this.playerPowStep = 5;
            } else if (this.playerPowTarget < this.playerPow) {
                this.playerPowStep = -5;
            }

        }

        /**
         * Same as setPlayerPow, but for the opponent's POW bar.
         */
        public final void setOpponentPow(int value) {
            this.opponentPowTarget = value;
            if (this.opponentPowTarget > 80) {
                this.opponentPowTarget = 80;
            }

            if (this.opponentPowTarget > this.opponentPow) {
                this.opponentPowStep = 5;
            } else if (this.opponentPowTarget < this.opponentPow) {
                this.opponentPowStep = -5;
            }

        }

        /**
         * Clamps the target to 0..maxHp. The step is maxHp/50, so maxHp 200 moves 4 per update,
         * and a maxHp under 100 moves 1.
         */
        private void setPlayerHp(int value) {
            this.playerHpTarget = value;
            int step = Math.max(1, GameSession.player.maxHp / 50);
            if (this.playerHpTarget > GameSession.player.maxHp) {
                this.playerHpTarget = GameSession.player.maxHp;
            }

            if (this.playerHpTarget < 0) {
                this.playerHpTarget = 0;
            }

            if (this.playerHpTarget > this.playerHp) {
                this.playerHpStep = step;
            } else if (this.playerHpTarget < this.playerHp) {
                this.playerHpStep = 0 - step;
            }

            // Setting a new target drops any HP still queued in pendingPlayerHp.
            if (this.pendingPlayerHp != 0) {
                this.pendingPlayerHp = 0;
            }

        }

        /**
         * Same clamping and step rules as setPlayerHp, measured against GameSession.opponentMaxHp.
         */
        private void setOpponentHp(int value) {
            this.opponentHpTarget = value;
            int step = Math.max(1, GameSession.opponentMaxHp / 50);
            if (this.opponentHpTarget > GameSession.opponentMaxHp) {
                this.opponentHpTarget = GameSession.opponentMaxHp;
            }

            if (this.opponentHpTarget < 0) {
                this.opponentHpTarget = 0;
            }

            if (this.opponentHpTarget > this.opponentHp) {
                this.opponentHpStep = step;
            } else if (this.opponentHpTarget < this.opponentHp) {
                this.opponentHpStep = 0 - step;
            }

            if (this.pendingOpponentHp != 0) {
                this.pendingOpponentHp = 0;
            }

        }

        /**
         * Side 1 opens the player popup, and any other value opens the opponent's. Ticks start at
         * 1, and the popup closes once update counts them past 11.
         */
        public final void showPopup(int side) {
            if (side == 1) {
                this.playerPopupActive = true;
                this.playerPopupTicks = 1;
            } else {
                this.opponentPopupActive = true;
                this.opponentPopupTicks = 1;
            }

        }
    }
