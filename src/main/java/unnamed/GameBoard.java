/*
 * Runs a 7×7 tile-swapping battle board: keypad input picks and swaps two adjacent tiles, swaps
 * and falling tiles are animated, moves go to the server, and the server's answer is replayed on
 * the board and the battle HUD. tick advances an integer state once per frame (10 idle, 11 one
 * tile picked, 13 swap animation, 17 and 18 pauses, 16 falling tiles, 20 waiting, 19 turn limit),
 * and paint draws what that state shows. Our move runs keyPressed, then tick case 13 with
 * checkMatches, then sendMove. The reply enters through receiveAction, which either replays the
 * opponent's swap or walks the cascade rounds through applyRoundResult, case 17, loadSavedBoard,
 * case 16 and case 18 until finishTurn returns to idle. Those steps read the kept stream piece by
 * piece, so they must run in that order. inputEnabled, myTurn and passRequest are public static,
 * so code outside the class can read and set them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.GameApp;
import core.GameCanvas;
import core.GameUtil;
import core.Serializer;

public final class GameBoard {

    /**
     * Pixel position of the board's top-left corner, set by loadLevel; static, so it holds
     * whatever the last loadLevel call computed.
     */
    public static int boardLeft;
    public static int boardTop;
    /**
     * Cursor and selection are cell coordinates 0..6, x as column and y as row; keyPressed wraps
     * the cursor at both edges.
     */
    private int cursorX;
    private int cursorY;
    private int selectedX;
    private int selectedY;
    /**
     * Scratch counters reused as loop indices by loadLevel, paint, updateSprites and
     * setSpriteFlags, and as pixel positions in paint; no value is kept in them between calls, so
     * a loop over workX must not call those helpers.
     */
    private int workX;
    private int workY;
    /**
     * 1 up, 2 right, 3 left, 4 down as directionBetween returns it, or -1 when the cursor is not
     * next to the selection.
     */
    private int swapDirection;
    private int removedIndex;
    /**
     * Index of the last fallSprites entry in use; case 16 and paint handle entries 0..lastSprite,
     * so -1 means none.
     */
    private int lastSprite;
    private int blinkTimer;
    /**
     * Turn clock, reset to 20500 whenever a move is sent or a layout restore ends.
     */
    private int turnTimeLeft;
    private int refillCount;
    /**
     * Counts ticks inside states 13, 16, 17 and 18; each of them sets it back to 0 when it moves
     * on.
     */
    private int fallElapsed;
    private int state;
    /**
     * Cascade rounds still to read from input; loadSavedBoard takes one off per round, and
     * applyRoundResult reads the final damage only once this is 0.
     */
    private int pendingLoads;
    /**
     * Finished turns; finishTurn stops the game in state 19 once this passes 60.
     */
    private int turnCount;
    private int blinkOffset;
    /**
     * Indexed [x][y]: the pixel of each cell's top-left corner.
     */
    private int[][] cellX;
    private int[][] cellY;
    /**
     * The layout given to restoreLayout, copied into the board when case 17 runs with
     * layoutRestore set.
     */
    private int[][] savedLayout;
    /**
     * Filled in case 17 with the column and row of every cell from a cleared tile up to row 0.
     */
    private int[] removedCols;
    private int[] removedRows;
    /**
     * Cell indices, row * 7 + column, of each cell that a new tile drops into during the current
     * round.
     */
    private int[] refillCells;
    /**
     * Cells to clear; a cell in it has marked set, which checkMatches uses so the same cell is not
     * added twice.
     */
    private MatchList matches;
    /**
     * Two sprites for the two swapped tiles; fallSprites has one per cell, as restoreLayout
     * animates all 49.
     */
    private TileSprite[] swapSprites;
    private TileSprite[] fallSprites;
    /**
     * Keys and the turn clock act only while this is true, and paint shows the cursor and clock
     * only then.
     */
    public static boolean inputEnabled;
    /**
     * Whose turn comes next; finishTurn copies it into inputEnabled when it returns to idle.
     */
    public static boolean myTurn;
    /**
     * tick sends a pass when this reads 2 and sets it back to 0; handleRoundStart sets 1.
     */
    public static int passRequest;
    private boolean showSelection;
    /**
     * Marks the second leg of the swap animation, the return after no match or a replay; when case
     * 13 ends with it set, the turn ends.
     */
    private boolean swapBack;
    /**
     * Set while an opponent's move is replayed, so the end of its leg swaps the two board values
     * as our own move does.
     */
    private boolean replaying;
    /**
     * While true, finishTurn counts turns toward the limit; while false, applyRoundResult and
     * loadSavedBoard choose the HUD side from myTurn.
     */
    private boolean countTurns;
    /**
     * Set by restoreLayout: case 17 then copies savedLayout instead of computing falls, and case
     * 16 goes straight back to idle.
     */
    private boolean layoutRestore;
    public boolean exitRequested;
    /**
     * While false, paint only clears the screen to black.
     */
    private boolean visible;
    /**
     * True from our move's echo until finishTurn returns to idle; while set, damage sent with id 0
     * is stored in hud instead of applied.
     */
    private boolean awaitingResult;
    private Image selectedImage;
    private Image cursorImage;
    private Image[] arrowImages;
    private Board board;
    private Cell currentCell;
    private TileRenderer renderer;
    private BattleHud hud;
    private LevelData level;
    /**
     * The stream kept from the last receiveAction with a nonzero id; applyRoundResult and
     * loadSavedBoard read its successive parts.
     */
    private DataInputStream input;
    /**
     * Tells applyRoundResult whose move the final damage belongs to.
     */
    private ChatMessage lastMessage;
    /**
     * The last text the server sent for this battle (showText), drawn under the board until the
     * next one replaces it.
     */
    private String message;

    /**
     * Only creates tables and arrays; the sprites are made in loadLevel, so loadLevel must run
     * before tick or paint touch them.
     */
    public GameBoard(boolean unused) {
        cellX = new int[7][7];
        cellY = new int[7][7];
        savedLayout = new int[7][7];
        removedCols = new int[49];
        removedRows = new int[49];
        refillCells = new int[49];
        matches = new MatchList();
        swapSprites = new TileSprite[2];
        fallSprites = new TileSprite[49];
        arrowImages = new Image[4];
        board = new Board(7);
        renderer = new TileRenderer();
        hud = new BattleHud();
        removedIndex = -1;
        lastSprite = -1;
        blinkTimer = 0;
        turnTimeLeft = 20500;
        refillCount = 0;
        // Starts idle, waiting for the first selection.
        state = 10;
        blinkOffset = 0;
        visible = true;
        awaitingResult = false;
        GameApp.screens.getCurrentScreen().overlay = null;
        countTurns = true;
        // If an image fails to load, the exception is printed and the images after it stay null.
        try {
            Image.createImage("/cities/nui1.png");
            selectedImage = Image.createImage("/kc/selected.png");
            cursorImage = Image.createImage("/kc/cur.png");
            // One arrow is loaded and the other three are transforms of it; paint puts them to the
            // right of, below and left of the selection.
            arrowImages[0] = Image.createImage("/kc/arrowfocus.png");
            arrowImages[1] = ImageLoader.transformImage(arrowImages[0], 5);
            arrowImages[2] = ImageLoader.transformImage(arrowImages[0], 3);
            arrowImages[3] = ImageLoader.transformImage(arrowImages[0], 6);
            renderer.loadAll();
            hud.loadResources();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Must run before the first tick or paint: it creates every sprite and fills the pixel tables
     * they use.
     */
    public final void loadLevel(LevelData levelData) {
        level = levelData;
        board.setValues(level.layout);
        hud.leftAvatar = level.players[0].avatarId;
        hud.leftAvatarShown = hud.leftAvatar;
        hud.rightAvatar = level.players[1].avatarId;
        hud.rightAvatarShown = hud.rightAvatar;
        // Both sides start at full HP, with the maximum, the shown HP and the target HP all set to
        // the same value.
        GameSession.player.maxHp = hud.playerHpTarget = hud.playerHp = ShopData.playerFighter.hp;
        GameSession.opponentMaxHp = hud.opponentHpTarget = hud.opponentHp = ShopData.opponentHp;
        // Centres the 196-pixel board (7 cells of 28) horizontally; a 240-pixel-wide screen gives
        // boardLeft 22. Portrait screens get a top margin of 10 instead of 5.
        boardLeft = (GameCanvas.width - 196) / 2;
        boardTop = 5;
        if (GameCanvas.width < GameCanvas.height) {
            boardTop = 10;
        }
        workX = 0;
        while (workX < 2) {
            swapSprites[workX] = new TileSprite();
            workX++;
        }

        workX = 0;
        while (workX < 49) {
            fallSprites[workX] = new TileSprite();
            workX++;
        }

        workX = 0;
        while (workX < 7) {
            workY = 0;
            while (workY < 7) {
                // With boardLeft 22 and boardTop 10, cell (2, 5) lands at pixel (78, 150).
                cellX[workX][workY] = boardLeft + 28 * workX;
                cellY[workX][workY] = boardTop + 28 * workY;
                workY++;
            }
            workX++;
        }

        cursorY = 3;
        cursorX = 3;
        // Only the player whose id matches the level's owner starts with input.
        inputEnabled = GameSession.userId == level.ownerId;
        myTurn = inputEnabled;
    }

    /**
     * elapsed is the time taken off turnTimeLeft. The timer starts at 20500 and is shown divided by
     * 1000, so the display starts at 20.
     */
    public final void tick(int elapsed) {
        // Leaving waits until neither side's attack animation is running.
        if (exitRequested && !hud.opponentAttacking && !hud.playerAttacking) {
            GameApp.screens.show(GameApp.screens.getCurrentScreen().getPreviousScreen());
            exitRequested = false;
            visible = false;
        }
        if (passRequest == 2) {
            passRequest = 0;
            sendMove(-1, -1);
        }
        if (inputEnabled) {
            turnTimeLeft -= elapsed;
            if (turnTimeLeft < 0) {
                showSelection = false;
                state = 10;
                // A timeout sends a pass, which also turns input off and resets the clock, so this
                // branch fires once per turn.
                sendMove(-1, -1);
                hud.playerPopupLines[3] = "Mất lượt";
                hud.showPopup(1);
                turnCount++;
            }
        }
        // Every time more than 300 has accumulated, blinkOffset toggles between 0 and 1, nudging
        // the arrows by a pixel.
        blinkTimer += elapsed;
        if (blinkTimer > 300) {
            blinkTimer = 0;
            blinkOffset = 1 - blinkOffset;
        }
        try {
            if (state == 10 && hud.leftAvatar == 80 && level.players[0].status > 0) {
                inputEnabled = false;
            }
            switch (state) {
                default:
                    break;
                // Swap animation: the sprites move for eight ticks, then the outcome is decided. A
                // replayed opponent move arrives with swapBack already set, so it ends the turn
                // after one leg, swapping the two board values only then.
                case 13:
                    fallElapsed++;
                    if (fallElapsed < 8) {
                        updateSprites(swapSprites, 2);
                    } else {
                        // Clearing marked lets paint draw both cells from the board normally
                        // again.
                        setSpriteFlags(swapSprites, 2, false);
                        if (!swapBack) {
                            // Board values are swapped only now, so checkMatches sees the board as
                            // it stands after the move.
                            Board.swapValues(
                                    board.getCell(selectedY, selectedX),
                                    board.getCell(cursorY, cursorX));
                            inputEnabled = false;
                            state = 14;
                            checkMatches(selectedX, selectedY);
                            checkMatches(cursorX, cursorY);
                            // matches holds cells from both calls; three or more in total sends
                            // the move and waits for the server in state 20.
                            if (matches.size() >= 3) {
                                // Indices are row * 7 + column: cursor (2, 3) and selection (2, 4)
                                // send 23 and 30.
                                sendMove(cursorY * 7 + cursorX, selectedY * 7 + selectedX);
                                state = 20;
                                matches.flush();
                            } else {
                                // no match: animate the two tiles back to their places
                                state = 13;
                                Board.swapValues(
                                        board.getCell(selectedY, selectedX),
                                        board.getCell(cursorY, cursorX));
                                swapBack = true;
                                // Swapping the kinds reverses each sprite's direction, and each
                                // targets the position the other sprite reached, so both travel
                                // back along the same path.
                                int kind = swapSprites[0].kind;
                                swapSprites[0].kind = swapSprites[1].kind;
                                swapSprites[1].kind = kind;
                                swapSprites[0].setTarget(swapSprites[1].screenX, swapSprites[1].screenY);
                                swapSprites[1].setTarget(swapSprites[0].screenX, swapSprites[0].screenY);
                                setSpriteFlags(swapSprites, 2, true);
                            }
                        } else {
                            swapBack = false;
                            if (this.replaying) {
                                this.replaying = false;
                                Board.swapValues(swapSprites[0].cell, swapSprites[1].cell);
                            }
                            // finishTurn either starts the cascade the server sent or returns to
                            // idle.
                            finishTurn();
                        }
                        fallElapsed = 0;
                    }
                    break;

                // Falling tiles take seven steps; the eighth tick clears their marks and moves to
                // the pause in state 18, or, after a layout restore, back to idle with a fresh
                // clock.
                case 16:
                    fallElapsed++;
                    if (fallElapsed < 8) {
                        updateSprites(fallSprites, lastSprite + 1);
                    } else {
                        fallElapsed = 0;
                        state = 18;
                        setSpriteFlags(fallSprites, lastSprite + 1, false);
                        if (layoutRestore) {
                            state = 10;
                            layoutRestore = false;
                            inputEnabled = myTurn;
                            turnTimeLeft = 20500;
                        }
                    }
                    break;

                // Pauses seven ticks with the cleared cells highlighted, then computes this
                // round's falls.
                case 17:
                    fallElapsed++;
                    if (fallElapsed > 6) {
                        fallElapsed = 0;
                        if (!layoutRestore) {
                            // Each column is handled when its first listed cell is reached; the
                            // continue at the end of that block returns to the same cell, which
                            // then only advances the list.
                            matches.prepare();
                            lastSprite = -1;
                            removedIndex = -1;
                            refillCount = 0;
                            matches.setCursor(0);
                            Cell cell = (Cell) matches.first();
                            int column = -1;
                            int fromX = -1000;
                            while (cell != null) {
                                if (column != cell.col) {
                                    column = cell.col;
                                    int row = cell.row;
                                    int toX = cellX[column][row];
                                    int toY = cellY[column][row];
                                    Row columnCells = board.getColumn(column);
                                    // Records every cell from the listed row up to row 0 of this
                                    // column.
                                    for (; row >= 0; row--) {
                                        removedIndex++;
                                        removedCols[removedIndex] = column;
                                        removedRows[removedIndex] = row;
                                    }

                                    // let the remaining tiles of this column fall down
                                    int from;
                                    // Scans upward from the listed row: each nonzero value above
                                    // the lowest empty slot target moves into it, leaving 0
                                    // behind, and gets a fall sprite from its old pixel to the
                                    // slot's pixel.
                                    int target = from = cell.row;
                                    while (from >= 0) {
                                        fromX = cellX[column][from];
                                        int fromY = cellY[column][from];
                                        if (columnCells.cells[from].value > 0) {
                                            if (columnCells.cells[target].value == 0) {
                                                columnCells.cells[target].value = columnCells.cells[from].value;
                                                columnCells.cells[from].value = 0;
                                                lastSprite++;
                                                currentCell = columnCells.cells[target];
                                                placeSprite(
                                                    fallSprites,
                                                    lastSprite,
                                                    currentCell,
                                                    fromX,
                                                    fromY,
                                                    toX,
                                                    toY,
                                                    4);
                                                toX = fromX;
                                                // The next landing spot is one cell higher but never
                                                // above the tile's own start: with toY 150 and a
                                                // tile from y 94, the next toY is 122.
                                                toY = toY - 28 > fromY ? toY - 28 : fromY;
                                                from--;
                                            }
                                            target--;
                                            continue;
                                        }
                                        from--;
                                    }
                                    // The scan leaves from at -1, so drop is target + 1, the
                                    // number of empty cells left at the top; with target 1, drop
                                    // is 2.
                                    int drop = target - from;

                                    // new tiles drop in from above the board
                                    workX = target;
                                    while (workX >= 0) {
                                        lastSprite++;
                                        refillCells[refillCount] = workX * 7 + column;
                                        refillCount++;
                                        int landY = cellY[column][workX];
                                        // Each new tile starts drop rows above its landing cell,
                                        // so the group slides in together from above the board;
                                        // row 1 with drop 2 starts 56 pixels above its cell.
                                        int startY = landY - drop * 28;
                                        // The sprite keeps the cell, whose value is still 0 here;
                                        // loadSavedBoard fills it right after, so the falling
                                        // sprite shows the new value.
                                        placeSprite(
                                            fallSprites,
                                            lastSprite,
                                            columnCells.cells[workX],
                                            fromX,
                                            startY,
                                            toX,
                                            landY,
                                            4);
                                        workX--;
                                    }
                                    continue;
                                }
                                cell = cell.next;
                            }

                            // State 20 stays only if loadSavedBoard fails; on success it moves to
                            // 16.
                            state = 20;
                            loadSavedBoard();
                        } else {
                            board.setValues(savedLayout);
                            state = 16;
                        }
                    }
                    break;

                // Pauses seven ticks after tiles land, then applyRoundResult starts the next round
                // or settles damage.
                case 18:
                    fallElapsed++;
                    if (fallElapsed > 6) {
                        fallElapsed = 0;
                        state = 15;
                        applyRoundResult();
                    }
                    break;
            }
            // The renderer and HUD advance every tick, whatever the state.
            renderer.update();
            hud.update(elapsed);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Keypad digits 2, 4, 6 and 8 (codes 50 to 56) and one negative code each move the cursor; 5
     * or its negative code selects. It always returns false.
     */
    public final boolean keyPressed(int key) {
        if (inputEnabled) {
            switch (key) {
                case -1:
                case 50:
                    cursorY--;
                    if (cursorY < 0) {
                        cursorY = 6;
                    }
                    break;

                case -4:
                case 52:
                    cursorX--;
                    if (cursorX < 0) {
                        cursorX = 6;
                    }
                    break;

                case -8:
                case 54:
                    cursorX++;
                    if (cursorX == 7) {
                        cursorX = 0;
                    }
                    break;

                case -2:
                case 56:
                    cursorY++;
                    if (cursorY == 7) {
                        cursorY = 0;
                    }
                    break;

                case -16:
                case 53:
                    switch (state) {
                        default:
                            break;

                        // The first press picks the tile under the cursor.
                        case 10:
                            selectedX = cursorX;
                            selectedY = cursorY;
                            showSelection = true;
                            state = 11;
                            break;

                        // A second press on a cell that is not adjacent, including the same cell,
                        // moves the selection there; an adjacent one starts the swap.
                        case 11:
                            swapDirection = directionBetween(
                                selectedX,
                                selectedY,
                                cursorX,
                                cursorY);
                            if (swapDirection == -1) {
                                selectedX = cursorX;
                                selectedY = cursorY;
                                state = 11;
                            }
                            if (swapDirection > 0) {
                                state = 12;
                                inputEnabled = false;
                                // Sprite 0 carries the selected tile toward the cursor cell and
                                // sprite 1 the cursor tile back; 5 - direction is the opposite
                                // code, 1 with 4 and 2 with 3.
                                placeSprite(
                                    swapSprites,
                                    0,
                                    board.getCell(
                                        selectedY,
                                        selectedX),
                                    cellX[selectedX][selectedY],
                                    cellY[selectedX][selectedY],
                                    cellX[cursorX][cursorY],
                                    cellY[cursorX][cursorY],
                                    swapDirection);
                                placeSprite(
                                    swapSprites,
                                    1,
                                    board.getCell(
                                        cursorY,
                                        cursorX),
                                    cellX[cursorX][cursorY],
                                    cellY[cursorX][cursorY],
                                    cellX[selectedX][selectedY],
                                    cellY[selectedX][selectedY],
                                    5 - swapDirection);
                                currentCell = board.getCell(cursorY, cursorX);
                                // State 12 is set above but never seen by tick, as it goes
                                // straight to 13.
                                state = 13;
                                inputEnabled = false;
                                showSelection = false;
                            }
                            break;
                    }
                    break;
            }
        }
        return false;
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        if (!visible) {
            return;
        }

        g.setColor(0x330033);
        g.fillRect(boardLeft, boardTop, 196, 196);
        g.setColor(0x0099ff);
        // Two outlines, each shifted a pixel, give the board a thicker blue frame.
        g.drawRect(boardLeft - 1, boardTop - 2, 197, 199);
        g.drawRect(boardLeft - 2, boardTop - 1, 199, 197);
        g.setColor(0xffff00);

        workX = 0;
        while (workX < 7) {
            workY = 0;
            while (workY < 7) {
                currentCell = board.getCell(workY, workX);
                // Marked cells, those in matches or under a sprite, are drawn highlighted.
                if (!currentCell.marked) {
                    renderer.draw(
                        g,
                        currentCell.value,
                        cellX[workX][workY]
                            + 1,
                        cellY[workX][workY]
                            + 1);
                } else {
                    renderer.drawHighlighted(
                        g,
                        currentCell.value,
                        cellX[workX][workY]
                            + 1,
                        cellY[workX][workY]
                            + 1);
                }
                workY++;
            }
            workX++;
        }

        if (inputEnabled) {
            g.drawImage(cursorImage, cellX[cursorX][cursorY], cellY[cursorX][cursorY], 0);
            // Anchor 3 centres the clock 12 pixels below the board; the digits show whole
            // thousands, so 20500 reads 20 and 999 reads 0.
            g.drawImage(ImageLoader.clockImage, boardLeft + 98, boardTop + 196 + 12, 3);
            FontUtil.npcFont.draw(
                g,
                String.valueOf(turnTimeLeft / 1000),
                boardLeft + 98 - 3,
                boardTop + 196 + 20);
        }
        if (showSelection) {
            workX = cellX[selectedX][selectedY];
            workY = cellY[selectedX][selectedY];
            g.drawImage(selectedImage, workX, workY, 0);
            if (selectedY > 0) {
                // Anchors place each arrow outside the cell: bottom-left above it, top-left to its
                // right and below it, top-right to its left, and only toward cells inside the
                // board.
                g.drawImage(arrowImages[0], workX + 9, workY - blinkOffset, 36);
            }
            if (selectedX < 6) {
                g.drawImage(arrowImages[1], (workX + 28) + blinkOffset, workY + 9, 20);
            }
            if (selectedY < 6) {
                g.drawImage(arrowImages[2], workX + 9, (workY + 28) + blinkOffset, 20);
            }
            if (selectedX > 0) {
                g.drawImage(arrowImages[3], workX - blinkOffset, workY + 9, 24);
            }
        }
        // Sprites are drawn over the board at their animated positions only during the swap and
        // fall states.
        if (state == 13) {
            workX = 0;
            while (workX < 2) {
                renderer.draw(g, swapSprites[workX].cell.value, swapSprites[workX].screenX, swapSprites[workX].screenY);
                workX++;
            }
        } else if (state == 16) {
            workX = 0;
            while (workX <= lastSprite) {
                renderer.draw(g, fallSprites[workX].cell.value, fallSprites[workX].screenX, fallSprites[workX].screenY);
                workX++;
            }
        }
        hud.paint(g);
        if (this.message != null) {
            FontUtil.npcFont.drawString(
                g,
                this.message,
                (GameCanvas.width - FontUtil.npcFont.stringWidth(this.message)) / 2,
                boardTop + 196 + 32);
        }
    }

    /**
     * A text the server sends during the battle; paint shows it under the board.
     */
    public final void showText(String text) {
        this.message = text;
    }

    /**
     * board.cells[y] is the row, so row.cells[x] is the cell itself; its marked flag keeps it from
     * being added twice across tick's two calls.
     */
    private void checkMatches(int x, int y) {
        Row row = board.cells[y];
        Row column = board.getColumn(x);
        int[][] rowRun = row.findRuns(y, x, 0);
        int[][] columnRun = column.findRuns(x, y, 1);

        // Only a findRuns result whose first array has more than one entry adds anything.
        if (rowRun[0].length > 1 || columnRun[0].length > 1) {
            if (!row.cells[x].marked) {
                matches.add(row.cells[x]);
                row.cells[x].marked = true;
            }
            if (rowRun[0].length > 1) {
                matches.addRuns(board, rowRun);
            }
            if (columnRun[0].length > 1) {
                matches.addRuns(board, columnRun);
            }
        }
    }

    /**
     * Returns 1 when the target is directly above, 4 below, 2 right, 3 left, and -1 unless the
     * cells are exactly one step apart; from (3, 3) to (3, 2) gives 1, and the same cell gives -1.
     */
    private static int directionBetween(int fromX, int fromY, int toX, int toY) {
        if (Math.abs(toX - fromX) + Math.abs(toY - fromY) == 1) {
            if (toY < fromY) {
                return 1;
            }
            if (toY > fromY) {
                return 4;
            }
            if (toX > fromX) {
                return 2;
            } else {
                return 3;
            }
        } else {
            return -1;
        }
    }

    /**
     * Marks the cell, so paint draws it highlighted until setSpriteFlags clears it.
     */
    private static void placeSprite(TileSprite sprites[], int index, Cell cell, int fromX, int fromY, int toX, int toY, int kind) {
        sprites[index].cell = cell;
        sprites[index].screenX = fromX + 1;
        sprites[index].screenY = fromY + 1;
        cell.marked = true;
        sprites[index].setTarget(toX + 1, toY + 1);
        sprites[index].kind = kind;
    }

    /**
     * Uses workX as its counter, so callers must not be looping on workX themselves.
     */
    private void updateSprites(TileSprite[] sprites, int count) {
        workX = 0;
        while (workX < count) {
            sprites[workX].step();
            workX++;
        }
    }

    private void setSpriteFlags(TileSprite[] sprites, int count, boolean marked) {
        workX = 0;
        while (workX < count) {
            sprites[workX].cell.marked = marked;
            workX++;
        }
    }

    /**
     * A message from id 0 carries two damage ints, left then right. They are queued while a result is
     * awaited or hud holds damage. Our own message with firstIndex < 0 is an echoed pass.
     * Otherwise the stream is kept and read step by step later, with rounds as the number of
     * cascade rounds it holds.
     */
    public final void receiveAction(ChatMessage message, int firstIndex, int secondIndex,
            int rounds, DataInputStream stream) {
        blinkTimer = 0;
        if (message == null) {
            return;
        }
        // A message with id 0 carries a damage pair and no board move, and hands the turn to us.
        if (message.getId() == 0) {
            hud.opponentAttacking = true;
            myTurn = true;
            hud.rightPose = hud.rightAvatarShown + 20;
            try {
                int playerDamage = stream.readInt();
                int opponentDamage = stream.readInt();
                if (awaitingResult || hud.opponentAttackSuppressed) {
                    hud.playerDamage = playerDamage;
                    hud.opponentDamage = opponentDamage;
                    return;
                }
                // Pending HP is the HUD target minus the damage; zero damage shows the miss text
                // instead.
                hud.pendingPlayerHp = hud.playerHpTarget - playerDamage;
                if (playerDamage > 0) {
                    hud.playerPopupLines[2] = "HP -" + playerDamage;
                } else {
                    hud.playerPopupLines[2] = "Trượt";
                }
                if (opponentDamage > 0) {
                    hud.pendingOpponentHp = hud.opponentHpTarget - opponentDamage;
                    hud.opponentPopupLines[2] = "HP -" + opponentDamage;
                } else {
                    return;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return;
        }
        lastMessage = message;
        input = stream;
        pendingLoads = rounds;
        if (message.getId() == GameSession.userId) {
            if (firstIndex < 0) {
                inputEnabled = false;
                myTurn = false;
                return;
            }
            // The other side's attack waits until ours has landed, once the damage is read.
            hud.opponentAttackSuppressed = true;
            awaitingResult = true;
            myTurn = true;
            // With rounds to show, the cascade starts at once; with none, the method ends with the
            // state unchanged.
            if (pendingLoads > 0) {
                applyRoundResult();
                return;
            }
        } else if (firstIndex >= 0) {
            myTurn = false;
            state = 13;
            swapBack = true;
            this.replaying = true;
            // Decodes row * 7 + column.
            int firstRow = firstIndex / 7;
            int firstCol = firstIndex % 7;
            int secondRow = secondIndex / 7;
            int secondCol = secondIndex % 7;
            Cell first = board.getCell(firstRow, firstCol);
            Cell second = board.getCell(secondRow, secondCol);
            // The direction comes from the decoded cells just as keyPressed derives it, so sprite
            // 0 travels from the first cell to the second.
            int direction = directionBetween(firstCol, firstRow, secondCol, secondRow);
            placeSprite(
                swapSprites,
                0,
                first,
                cellX[firstCol][firstRow],
                cellY[firstCol][firstRow],
                cellX[secondCol][secondRow],
                cellY[secondCol][secondRow],
                direction);
            placeSprite(
                swapSprites,
                1,
                second,
                cellX[secondCol][secondRow],
                cellY[secondCol][secondRow],
                cellX[firstCol][firstRow],
                cellY[firstCol][firstRow],
                5 - direction);
        } else {
            // An opponent's pass gives us the turn.
            inputEnabled = true;
            myTurn = true;
        }
    }

    /**
     * Sends the two cell indices as two big-endian ints, an 8-byte payload; (-1, -1) is a pass.
     * Input goes off and the clock resets before sending, whether or not the send succeeds.
     */
    private void sendMove(int firstIndex, int secondIndex) {
        inputEnabled = false;
        myTurn = false;
        turnTimeLeft = 20500;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(
                bytes);
            out.writeInt(firstIndex);
            out.writeInt(secondIndex);
            byte[] payload = bytes.toByteArray();
            ServerConnection.connect(false).sendRequestAsync(1093, payload, GameSession.currentUser, null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void applyRoundResult() {
        matches.clear();
        if (pendingLoads > 0) {
            try {
                // Each int is a cell index row * 7 + column, so 30 is row 4, column 2; the cells
                // are highlighted and state 17 pauses before their columns fall.
                int cleared[] = GameUtil.readIntArray(input);
                int i = 0;
                while (i < cleared.length) {
                    int row = cleared[i] / 7;
                    int col = cleared[i] % 7;
                    Cell cell = board.getCell(row, col);
                    matches.add(cell);
                    cell.marked = true;
                    i++;
                }
                state = 17;
                renderer.active = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        // While it is our turn, damage arriving from id 0 is queued in hud instead of
        // applied (see receiveAction).
        hud.opponentAttackSuppressed = myTurn;
        if (!countTurns) {
            hud.opponentAttacking = !myTurn;
        }
        // If the ints cannot be read, both stay 0 and show as misses.
        int dealt = 0;
        int taken = 0;
        try {
            dealt = input.readInt();
            taken = input.readInt();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // For our own move, dealt hits the opponent and taken hits us; for the opponent's move the
        // roles swap.
        if (lastMessage.getId() == GameSession.userId) {
            hud.playerAttacking = true;
            hud.pendingOpponentHp = hud.opponentHpTarget - dealt;
            if (dealt > 0) {
                hud.opponentPopupLines[2] = "HP -" + dealt;
            } else {
                hud.opponentPopupLines[2] = "Trượt";
            }
            if (taken > 0) {
                hud.pendingPlayerHp = hud.playerHpTarget - taken;
                hud.playerPopupLines[2] = "HP -" + taken;
            } else {
                hud.pendingPlayerHp = hud.playerHpTarget;
            }
        } else {
            hud.pendingPlayerHp = hud.playerHpTarget - dealt;
            if (dealt > 0) {
                hud.playerPopupLines[2] = "HP -" + dealt;
            } else {
                hud.playerPopupLines[2] = "Trượt";
            }
            if (taken > 0) {
                hud.pendingOpponentHp = hud.opponentHpTarget - taken;
                hud.opponentPopupLines[2] = "HP -" + taken;
            } else {
                hud.pendingOpponentHp = hud.opponentHpTarget;
            }
        }
        // receiveAction set myTurn true for our move and false for a replay, so the flip leaves it
        // false and true, handing the turn over.
        myTurn = !myTurn;
        finishTurn();
    }

    /**
     * Fills every empty cell, in getCell order, with the next value from the stream. The stream
     * must hold at least as many values as there are empty cells. With fewer, the exception is
     * caught and the state stays at 20.
     */
    private void loadSavedBoard() {
        try {
            int[] values = GameUtil.readIntArray(input);
            int i = 0;
            for (int column = 0; column < 7; column++) {
                for (int row = 0; row < 7; row++) {
                    currentCell = board.getCell(column, row);
                    if (currentCell.value == 0) {
                        currentCell.value = values[i];
                        i++;
                    }
                }
            }

            // One round used up; the MoveInfo after the values goes to HUD side 1 unless
            // countTurns is false and it is our turn.
            pendingLoads--;
            MoveInfo effect = (MoveInfo) Serializer.readObject(
                input,
                MoveInfo.class);
            if (!countTurns && myTurn) {
                hud.showEffect(0, effect);
            } else {
                hud.showEffect(1, effect);
            }
            state = 16;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Shows a skill use on the side that the message id picks.
     */
    public final void handleRoundStart(ChatMessage message, int skill, MoveInfo effect) {
        // Id 0 resets the opponent's power and gives us the turn.
        if (message.getId() == 0) {
            hud.setOpponentPow(0);
            inputEnabled = true;
            myTurn = true;
            hud.opponentSkillShown = true;
            hud.opponentSkill = skill;
            hud.opponentSkillBlink = 0;
            hud.showEffect(0, effect);
            return;
        }
        if (message.getId() == GameSession.userId) {
            hud.playerSkill = skill;
            hud.playerSkillBlink = 0;
            // While the opponent's attack plays, the buff waits in hud; otherwise our power
            // resets, input stops and passRequest becomes 1.
            if (!hud.opponentAttacking) {
                hud.setPlayerPow(0);
                inputEnabled = false;
                myTurn = false;
                passRequest = 1;
                hud.playerSkillShown = true;
                hud.showEffect(1, effect);
            } else {
                hud.pendingPlayerBuff = true;
                hud.pendingBuff = effect;
            }
            return;
        } else {
            hud.setOpponentPow(0);
            hud.opponentSkillShown = true;
            hud.opponentSkill = skill;
            hud.opponentSkillBlink = 0;
            hud.showEffect(0, effect);
            return;
        }
    }

    /**
     * With rounds left, the cascade continues; otherwise the board goes idle and input follows
     * myTurn.
     */
    private void finishTurn() {
        if (pendingLoads > 0) {
            applyRoundResult();
            return;
        } else {
            awaitingResult = false;
            state = 10;
            inputEnabled = myTurn;
            if (countTurns) {
                turnCount++;
                // The 61st finished turn caps the count at 60 and ends the game in state 19 with
                // input off.
                if (turnCount > 60) {
                    turnCount = 60;
                    state = 19;
                    inputEnabled = false;
                }
            }
            return;
        }
    }

    /**
     * Every cell gets a fall sprite starting 196 pixels, one board height, above it; getCell takes
     * (a, b) while the pixel tables take [b][a], so each sprite starts above the cell it reveals.
     * State 17 waits seven ticks, copies savedLayout into the board, then state 16 animates and
     * returns to idle with a fresh clock.
     */
    public final void restoreLayout(int[][] layout) {
        layoutRestore = true;
        inputEnabled = false;
        savedLayout = layout;
        lastSprite = -1;
        for (int column = 0; column < 7; column++) {
            for (int row = 0; row < 7; row++) {
                Cell cell = board.getCell(column, row);
                cell.marked = true;
                lastSprite++;
                placeSprite(
                    fallSprites,
                    lastSprite,
                    cell,
                    cellX[row][column],
                    cellY[row][column] - 196,
                    cellX[row][column],
                    cellY[row][column],
                    4);
            }
        }

        state = 17;
        renderer.active = true;
    }
}
