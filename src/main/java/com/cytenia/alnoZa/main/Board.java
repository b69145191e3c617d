/*
 * Runs one game on a 13 by 8 grid kept in parallel arrays indexed [row][column], which BlockBoard
 * and the paint code read directly. setMovers must come before initBoard, and initBoard before
 * startGame or reset, because each uses objects the previous call creates. In state 1, update
 * moves the two falling movers, and collectPieces turns their landing into match resolution
 * through MatchResolver. Matches are shown and removed one group at a time with crack animations;
 * afterwards the overlay is rebuilt and BlockBoard begins its fall. When no match is found,
 * BoardLogic takes a step and the previews become the next pair of movers.
 */
package com.cytenia.alnoZa.main;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.cytenia.alnoZa.util.MatchResolver;

/**
 * Central class for the Fire Square gameplay.
 *
 * <p>A Board holds the grid state, the falling and preview pieces and the
 * animations of a single game.</p>
 */
public final class Board {
    /**
     * Only column 0 is read, by randomPiece, as the roll threshold for a special piece. The row is
     * specialCounter / 5, so a counter of 12 uses row 2 and passes rolls up to 50. chance() passes
     * a roll that is at most the threshold, so row 0 can pass only roll 0, and the earlier check
     * against 3 already takes that roll.
     */
    private static final byte[][] levelChances = {
        {0, 0}, {10, 5}, {50, 25}, {80, 40}, {100, 50}
    };
    /**
     * 0 plays the start animation and 1 is normal play. 2 is set when score reaches
     * getTargetScore(). 3 is set when ticks reach 20000 or a landed piece is still in the top row.
     */
    public byte state = 1;
    private Vector queue;
    private int columns;
    private int rows;
    private ImageBank spriteSheet;
    /**
     * Set through setMovers. initBoard and reset place both at x 54, with mover 0 at y 12 and
     * mover 1 at y 0, so mover 1 starts one cell above mover 0.
     */
    private Actor[] movers;
    /**
     * Same positions as the movers. When phase 2 completes, collectPieces copies their positions
     * and types into the movers and then rolls new types for them.
     */
    private Actor[] previews;
    /**
     * Indexed by cellType - 5 for cells of types 5 to 9, and built from sprite groups 2 to 6.
     */
    private Animation[] cellAnimations;
    /**
     * Indexed by type - 1 for plain types 1 to 4, and built from sprite groups 7 to 10. update
     * plays them while match groups are removed.
     */
    private Animation[] crackAnimations;
    private Animation startAnim;
    private Animation flashAnim;
    private Animation alertAnim;
    /**
     * Counts the pieces rolled since the last special piece and picks the row of levelChances.
     * randomPiece sets it back to 0 when it hands out a special piece.
     */
    private byte specialCounter;
    /**
     * 0 marks an empty cell, 1 to 4 a plain piece and 5 to 9 an animated piece. paint draws 100,
     * 101, 102, 104 and 112 as their own cases.
     */
    public byte[][] cellTypes;
    public byte[][] cellSubtypes;
    /**
     * Drawn for types 100 and 104 as frame count - 1 of sprite group 11, so a value of 1 selects
     * the first frame.
     */
    public byte[][] cellCounts;
    public int[][] cellIds;
    /**
     * 0 means no overlay. Otherwise the value is a 1-based frame in sprite group 1, written by
     * rebuildOverlay from the slot rectangles. It also keeps pickRandomCells away from those
     * cells.
     */
    public byte[][] overlay;
    public Vector smallPieces;
    /**
     * Each entry is an int[] of {row, column, width, height}. initBoard shares this Vector with
     * BlockBoard, and rebuildOverlay, removeSlotAt and MatchResolver all work on it.
     */
    public Vector slots;
    private MatchResolver resolver;
    /**
     * Each entry is an int[] of {row, column, type, group}. update plays and removes the entries
     * whose group equals that of the first entry before it moves on to the next group, and paint
     * follows the same rule.
     */
    private Vector matches;
    private Vector bigPieces;
    private BlockBoard blockBoard;
    /**
     * 0 checks freshly landed movers, 1 lets update clear the matches, and 2 runs the BoardLogic
     * step and then respawns the movers.
     */
    private byte phase;
    private boolean matchPending;
    private BoardLogic dropper;
    private int level;
    private boolean paused;
    private byte pauseFrames;
    public int offsetX;
    private int score;
    /**
     * Goes up by one on every update, in every state. Reaching 20000 ends play with state 3, and
     * getTimeLeft divides what remains by 20.
     */
    private int ticks;
    private byte nextType;
    private boolean showAlert;
    private boolean showFlash;
    private int targetScore;
    /**
     * Splits phase 2 over two collectPieces calls. The first call runs the BoardLogic step, and
     * the next one spawns the new movers.
     */
    private boolean toggle;

    /**
     * reserved1 and reserved2 are not read. The grids and pieces do not exist yet, so initBoard
     * must run before update or paint.
     */
    public Board(Image[] images, int columns, int rows, int reserved1, int reserved2) {
        this.columns = columns;
        this.rows = rows;
        loadImages(images);
        createAnimations(spriteSheet);
    }

    public final void initBoard() {
        // paint, rebuildOverlay, pickRandomCells and reset all loop over this fixed 13 by 8 size.
        cellTypes = new byte[13][8];
        cellSubtypes = new byte[13][8];
        cellCounts = new byte[13][8];
        cellIds = new int[13][8];
        overlay = new byte[13][8];
        smallPieces = new Vector();
        bigPieces = new Vector();
        slots = new Vector();
        resolver = new MatchResolver();
        queue = new Vector();
        previews = new Actor[2];
        // movers must already hold two Actors from setMovers, because only previews is allocated
        // here.
        movers[0].init(54, 12, randomPiece(), 1, 1);
        movers[1].init(54, 0, randomPiece(), 1, 1);
        previews[0] = new Actor(this);
        previews[1] = new Actor(this);
        previews[0].init(54, 12, randomPiece(), 0, 1);
        previews[1].init(54, 0, randomPiece(), 0, 1);
        blockBoard = new BlockBoard(this);
        // BlockBoard gets the same cellTypes array, cellIds array and slots Vector, so changes
        // made on either side are seen by both.
        blockBoard.setup(cellTypes, cellIds, slots, 12, 0);
        dropper = new BoardLogic(this);
    }

    /**
     * Needs initBoard first, because dropper is used here. state 0 makes update play the start
     * animation before play begins.
     */
    public final void startGame() {
        state = 0;

        nextType = (byte) GameScreen.topValue;
        dropper.setLevel(CharacterSelectScreen.pendingId);
        dropper.setDifficulty((byte) 0);

        matchPending = false;
        phase = 0;

        level = 1;
        offsetX = 0;
        score = 0;
        ticks = 0;

        // resolveMatches compares score with it. A snapshot length of 3 gives 2000 + 3000 = 5000.
        targetScore = 2000 + (GameFlow.getSnapshotLength() * 1000);
    }

    /**
     * Frame groups are numbered in the order addFrames is called: 0 to 18. group1 holds 36 frames,
     * which is 9 overlay pieces for each of 4 plain colours and matches rebuildOverlay's
     * colorIndex * 9 numbering. paint uses group 0 for plain cells, 11 for counts, 12 and 13 for
     * types 101 and 102, and 15 for the end banners. Reordering these calls would shift every
     * group number used elsewhere.
     */
    private void loadImages(Image[] images) {
        spriteSheet = new ImageBank(19);

        Image[] group0 = new Image[4];
        System.arraycopy(images, 37, group0, 0, 4);
        spriteSheet.addFrames(group0, 0);

        Image[] group1 = new Image[36];
        System.arraycopy(images, 1, group1, 0, 36);
        spriteSheet.addFrames(group1, 0);

        Image[] group2 = new Image[2];
        System.arraycopy(images, 41, group2, 0, 2);
        spriteSheet.addFrames(group2, 500);

        Image[] group3 = new Image[2];
        System.arraycopy(images, 43, group3, 0, 2);
        spriteSheet.addFrames(group3, 500);

        Image[] group4 = new Image[2];
        System.arraycopy(images, 45, group4, 0, 2);
        spriteSheet.addFrames(group4, 500);

        Image[] group5 = new Image[2];
        System.arraycopy(images, 47, group5, 0, 2);
        spriteSheet.addFrames(group5, 500);

        Image[] group6 = new Image[4];
        System.arraycopy(images, 61, group6, 0, 4);
        spriteSheet.addFrames(group6, 500);

        Image[] group7 = new Image[3];
        System.arraycopy(images, 49, group7, 0, 3);
        spriteSheet.addFrames(group7, 400);

        Image[] group8 = new Image[3];
        System.arraycopy(images, 52, group8, 0, 3);
        spriteSheet.addFrames(group8, 400);

        Image[] group9 = new Image[3];
        System.arraycopy(images, 55, group9, 0, 3);
        spriteSheet.addFrames(group9, 400);

        Image[] group10 = new Image[3];
        System.arraycopy(images, 58, group10, 0, 3);
        spriteSheet.addFrames(group10, 400);

        Image[] group11 = new Image[6];
        System.arraycopy(images, 65, group11, 0, 6);
        spriteSheet.addFrames(group11, 0);

        Image[] group12 = new Image[1];
        System.arraycopy(images, 81, group12, 0, 1);
        spriteSheet.addFrames(group12, 0);

        Image[] group13 = new Image[1];
        System.arraycopy(images, 80, group13, 0, 1);
        spriteSheet.addFrames(group13, 0);

        Image[] group14 = new Image[9];
        System.arraycopy(images, 71, group14, 0, 9);
        spriteSheet.addFrames(group14, 0);

        Image[] group15 = new Image[2];
        System.arraycopy(images, 90, group15, 0, 2);
        spriteSheet.addFrames(group15, 0);

        Image[] group16 = new Image[3];
        System.arraycopy(images, 82, group16, 0, 3);
        spriteSheet.addFrames(group16, 2000);

        Image[] group17 = new Image[2];
        System.arraycopy(images, 88, group17, 0, 2);
        spriteSheet.addFrames(group17, 500);

        Image[] group18 = new Image[2];
        System.arraycopy(images, 86, group18, 0, 2);
        spriteSheet.addFrames(group18, 500);
    }

    private void createAnimations(ImageBank sheet) {
        cellAnimations = new Animation[5];
        // cellAnimations[i] uses sprite group i + 2, so cell type 5 plays group 2.
        cellAnimations[0] = new Animation(spriteSheet, 2, 0);
        cellAnimations[3] = new Animation(spriteSheet, 5, 0);
        cellAnimations[1] = new Animation(spriteSheet, 3, 0);
        cellAnimations[2] = new Animation(spriteSheet, 4, 0);
        cellAnimations[4] = new Animation(spriteSheet, 6, 0);

        crackAnimations = new Animation[4];
        // crackAnimations[i] uses sprite group i + 7, so plain type 1 cracks with group 7.
        crackAnimations[0] = new Animation(spriteSheet, 7, 0);
        crackAnimations[3] = new Animation(spriteSheet, 10, 0);
        crackAnimations[1] = new Animation(spriteSheet, 8, 0);
        crackAnimations[2] = new Animation(spriteSheet, 9, 0);

        startAnim = new Animation(spriteSheet, 16, 2);
        flashAnim = new Animation(spriteSheet, 17, 0);
        alertAnim = new Animation(spriteSheet, 18, 0);
    }

    public final ImageBank getSpriteSheet() {
        return spriteSheet;
    }

    public final Animation[] getCellAnimations() {
        return cellAnimations;
    }

    /**
     * The grid starts at x 6 and each cell is 12 pixels wide, so x 30 gives (30 - 6) / 12 = 2.
     * Integer division truncates toward zero, so every x from -5 to 17 gives column 0.
     */
    public final int toColumn(int x) {
        return (byte) ((x - 6) / 12);
    }

    /**
     * Rows start at y 12 with 12-pixel cells. y 0 gives -1, which cellAt reports as above the
     * grid.
     */
    public final byte toRow(int y) {
        return (byte) ((y - 12) / 12);
    }

    /**
     * Returns -1 left of, right of or below the grid, and -2 above it. collides treats -1 as solid
     * and -2 as free, so a piece can move in the space above row 0.
     */
    public final byte cellAt(int x, int y) {
        int column = toColumn(x);
        byte row = toRow(y);

        if (column < 0 || column >= columns || row >= rows) {
            return -1;
        } else if (row < 0) {
            return -2;
        }

        return cellTypes[row][column];
    }

    /**
     * In state 0 only the start animation, flash and alert are drawn. Any exception is printed and
     * the rest of that frame is skipped.
     */
    protected final void paint(Graphics graphics) {
        try {
            if (state == 0) {
                startAnim.draw(graphics, 40, 60);
            } else {
                int row = 0;
                int column;

                byte cellType;

                while (row < 13) {
                    column = 0;
                    while (column < 8) {
                        if ((row >= 0) && (column >= 0) && (cellTypes[row][column] != 0)) {
                            // offsetX, which shake sets, moves only the grid cells. Pieces,
                            // matches and banners are drawn without it.
                            int screenX = ((column * 12) + 6) + offsetX;
                            int screenY = (row * 12) + 12;
                            cellType = cellTypes[row][column];
                            if (cellType < 5 && cellType > 0) {
                                // A cell inside a slot shows its overlay frame from group 1
                                // instead of its plain colour from group 0.
                                if (overlay[row][column] > 0) {
                                    spriteSheet.drawFrame(graphics, 1,
                                            overlay[row][column] - 1,
                                            screenX, screenY);
                                } else {
                                    spriteSheet.drawFrame(graphics, 0,
                                            cellType - 1,
                                            screenX, screenY);
                                }
                            } else if (cellType < 100) {
                                cellAnimations[cellType - 5].draw(graphics, screenX, screenY);
                            } else if (cellType >= 100) {
                                // Type values of 100 and above that are not listed below draw
                                // nothing.
                                switch (cellType) {
                                    case 100:
                                        spriteSheet.drawFrame(graphics, 0,
                                                cellSubtypes[row][column] - 1,
                                                screenX, screenY);
                                        spriteSheet.drawFrame(graphics, 11,
                                                cellCounts[row][column] - 1,
                                                screenX, screenY);
                                        break;
                                    case 101:
                                        spriteSheet.drawFrame(graphics, 12, 0,
                                                screenX, screenY);
                                        break;
                                    case 102:
                                        spriteSheet.drawFrame(graphics, 13, 0,
                                                screenX, screenY);
                                        break;
                                    case 104:
                                        spriteSheet.drawFrame(graphics, 0,
                                                cellSubtypes[row][column] - 1,
                                                screenX, screenY);
                                        spriteSheet.drawFrame(graphics, 11,
                                                cellCounts[row][column] - 1,
                                                screenX, screenY);
                                        break;
                                    case 112:
                                        spriteSheet.drawFrame(graphics, 1,
                                                dropper.overlayGrid[row][column] - 1,
                                                screenX, screenY);
                                        break;
                                }
                            }
                        }
                        column++;
                    }
                    row++;
                }
                // Later draws cover earlier ones, so falling pieces appear over the grid and
                // matches over both.
                previews[0].draw(graphics, 0, 0);
                previews[1].draw(graphics, 0, 0);

                movers[0].draw(graphics, 0, 0);
                movers[1].draw(graphics, 0, 0);

                blockBoard.draw(graphics, 0, 0);

                // Entries outside the group being cleared are drawn as normal cells. In the
                // current group, plain cells show their crack animation, and animated types are
                // not drawn.
                if (matches != null) {
                    if (matches.size() != 0) {
                        int[] cellData = (int[]) matches.elementAt(0);
                        int groupID = cellData[3];
                        for (int index = 0; index < matches.size(); index++) {
                            int[] entry = (int[]) matches.elementAt(index);
                            int y = entry[0];
                            int x = entry[1];
                            cellType = (byte) entry[2];
                            int currentGroup = entry[3];
                            int px = (x * 12) + 6;
                            int py = (y * 12) + 12;
                            if (currentGroup != groupID) {
                                if (cellType < 5) {
                                    if (overlay[y][x] != 0) {
                                        spriteSheet.drawFrame(graphics, 1, overlay[y][x] - 1, px, py);
                                    } else {
                                        spriteSheet.drawFrame(graphics, 0, cellType - 1, px, py);
                                    }
                                } else {
                                    cellAnimations[cellType - 5].draw(graphics, px, py);
                                }
                            } else if (cellType < 5) {
                                crackAnimations[cellType - 1].draw(graphics, px, py);
                            }
                        }
                    }

                }

                // Frame 1 of group 15 is drawn for state 3 and frame 0 for state 2.
                if (state == 3) {
                    spriteSheet.drawFrame(graphics, 15, 1, 45, 70);
                } else if (state == 2) {
                    spriteSheet.drawFrame(graphics, 15, 0, 45, 70);
                }
            }

            if (showFlash) {
                flashAnim.draw(graphics, 117, 10);
            }

            if (showAlert) {
                alertAnim.draw(graphics, 117, 146);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * States 2 and 3 only count ticks. State 0 advances the start animation until its second loop
     * wraps to frame 0, then switches to play and leaves the animation at frame 2.
     */
    public final void update() {
        ticks++;
        if (state == 0) {
            startAnim.advance();
            if (startAnim.getLoops() == 2 && startAnim.getFrame() == 0) {
                state = 1;
                startAnim.reset();
                startAnim.setFrame(2);
                return;
            }
        } else if (state == 1) {
            int index;
            previews[0].update();
            previews[1].update();

            // The mover that is lower on screen, or ahead in mover 0's horizontal direction, moves
            // first. Then the other mover's collides check sees where it now stands. Only mover
            // 0's speed picks the direction.
            if (movers[0].getY() < movers[1].getY()
                    || (movers[0].getSpeedX() < 0 && movers[1].getX() < movers[0].getX())
                    || (movers[0].getSpeedX() > 0 && movers[1].getX() > movers[0].getX())) {
                movers[1].update();
                movers[0].update();

            } else {
                movers[0].update();
                movers[1].update();

            }

            for (index = 0; index < cellAnimations.length; index++) {
                cellAnimations[index].advance();
            }

            collectPieces();
            blockBoard.update();

            // Walks the first group. Entries of types 5 and up are removed at once. The crack
            // animation of the first plain type advances once per update. Once it has looped, it
            // is reset and every remaining entry of the group is removed in the same update. The
            // next group then starts on the following update. When the list is empty, the branch
            // below rebuilds the overlay and starts BlockBoard's fall.
            if (matchPending && matches != null) {
                if (matches.size() != 0) {
                    int[] entry = (int[]) matches.elementAt(0);
                    int groupID = entry[3];

                    boolean skipAnimation = false;
                    boolean itemPresent = false;

                    for (index = 0; index < matches.size(); index++) {
                        entry = (int[]) matches.elementAt(index);
                        if (entry[3] != groupID) {
                            break;
                        }

                        int type = entry[2];
                        if (type < 5) {
                            if (!skipAnimation && (crackAnimations[type - 1].getLoops() > 0 || itemPresent)) {
                                if (!itemPresent) {
                                    crackAnimations[type - 1].reset();
                                    itemPresent = true;
                                }
                                matches.removeElementAt(0);
                                index--;
                                if (matches.size() == 0) {
                                    continue;
                                }
                            } else {
                                if (!skipAnimation) {
                                    crackAnimations[type - 1].advance();
                                    skipAnimation = true;
                                }
                                continue;
                            }
                        } else {
                            matches.removeElementAt(index);
                            index--;
                        }
                    }

                } else {
                    matchPending = false;
                    rebuildOverlay();
                    blockBoard.beginFall();
                }
            } else if (matchPending) {
                matchPending = false;
                rebuildOverlay();
                blockBoard.beginFall();
            }

            dropper.updateTimers();
            // At one update per tick, play lasts 20000 updates before state 3 is forced.
            if (ticks >= 20000) {
                changeState((byte) 3);
            }
            // Flash and alert each show for four loops of their animation, then hide and rewind.
            if (showFlash) {
                flashAnim.advance();
                if (flashAnim.getLoops() == 4) {
                    showFlash = false;
                    flashAnim.reset();
                }
            }
            if (showAlert) {
                alertAnim.advance();
                if (alertAnim.getLoops() == 4) {
                    showAlert = false;
                    alertAnim.reset();
                }
            }
        }
    }

    /**
     * Samples the actor's box every 11 pixels from its top-left to its far edges. The step is
     * smaller than the 12-pixel cell, so no cell is skipped. A filled cell or the sides or bottom
     * of the grid block the actor, and so does the other mover.
     */
    public final boolean collides(Actor actor) {
        int endY = actor.getY() + actor.getHeight();
        int endX = actor.getX() + actor.getWidth();

        for (int y = actor.getY(); y <= endY; y += 11) {
            for (int x = actor.getX(); x <= endX; x += 11) {
                if (cellAt(x, y) > 0 || cellAt(x, y) == -1) {
                    return true;
                }
            }
        }

        if (actor == movers[0] && actor.collidesWith(movers[1])) {
            return true;
        }

        if (actor == movers[1] && actor.collidesWith(movers[0])) {
            return true;
        }

        return false;
    }

    /**
     * Must be called before initBoard or reset, which call init on both entries.
     */
    public final void setMovers(Actor[] actors) {
        movers = actors;
    }

    /**
     * Does nothing while either mover is still moving. The phase then chooses between scoring the
     * landing and the BoardLogic step with respawn.
     */
    public final void collectPieces() {
        if (!movers[0].isMoving() && !movers[1].isMoving()) {
            if (phase == 0) {
                bigPieces.removeAllElements();
                smallPieces.removeAllElements();

                for (int index = 0; index < 2; index++) {
                    // A mover that stops at y 12 or above is in the top row, which ends play. The
                    // break stops collecting, but resolveMatches still runs on the pieces already
                    // gathered.
                    if (movers[index].getY() <= 12) {
                        changeState((byte) 3);
                        break;
                    }

                    // The row is taken from the bottom edge, y + 11. A piece type below 5 is a
                    // plain piece, anything else a big one.
                    byte row = toRow(movers[index].getY() + 11);
                    byte column = (byte) (movers[index].getX() / 12);
                    byte type = movers[index].getType();

                    if (type < 5) {
                        smallPieces.addElement(new byte[]{row, column, type});
                    } else {
                        bigPieces.addElement(new byte[]{row, column, type});
                    }
                }
                resolveMatches(smallPieces, bigPieces);
                return;
            } else if (phase == 2) {
                // First call: BoardLogic ticks and runs any pending action. If that links cells,
                // the board goes back to phase 1 so update clears the result.
                rebuildOverlay();

                if (!toggle) {
                    dropper.tick();
                    toggle = true;

                    if (dropper.getPendingAction() != -1) {
                        dropper.runPendingAction();
                    }

                    if (dropper.linked) {
                        rebuildOverlay();

                        matchPending = true;
                        phase = 1;
                        dropper.linked = false;
                        return;
                    }
                } else {
                    // Second call: each mover takes its preview's position and type, the preview
                    // gets a new random type, and both movers start falling.
                    toggle = false;
                    phase = 0;

                    for (byte index = 0; index < 2; index++) {
                        movers[index].placeAt(previews[index].getX(), previews[index].getY());
                        movers[index].setType(previews[index].getType());
                        previews[index].setType(randomPiece());
                        movers[index].start();
                    }
                }
            }
        }
    }

    /**
     * Checks run from narrowest to widest on a single roll. A roll of 3 or less gives type 9.
     * Passing the levelChances threshold gives special type 5 to 8 and resets the counter. Passing
     * 20 gives a colour derived from nextType, and anything else gives plain type 1 to 4. Example:
     * counter 10 uses threshold 50, and roll 37 gives 37 % 4 + 5 = 6.
     */
    public final byte randomPiece() {
        specialCounter++;
        int roll = GameUtils.randomInt(0, 99);

        if (chance(roll, 3)) {
            return 9;
        }

        // the last row of the chance table applies once the counter runs past it
        if (chance(roll, levelChances[Math.min(specialCounter / 5, levelChances.length - 1)][0])) {
            specialCounter = 0;
            return (byte) ((roll % 4) + 5);
        }

        if (chance(roll, 20)) {
            return (byte) ((nextType % 4) + 1);
        }

        return (byte) ((roll % 4) + 1);
    }

    /**
     * Same as the last two checks of randomPiece, so only types 1 to 4 come out. nextType 6 gives
     * 6 % 4 + 1 = 3.
     */
    public final byte randomPieceSimple() {
        specialCounter++;
        int roll = GameUtils.randomInt(0, 99);
        if (chance(roll, 20)) {
            return (byte) ((nextType % 4) + 1);
        }
        return (byte) ((roll % 4) + 1);
    }

    /**
     * The threshold is inclusive, so a threshold of 20 passes the 21 values from 0 to 20.
     */
    private boolean chance(int roll, int threshold) {
        int value = roll % 100;
        if (value <= threshold) {
            return true;
        }
        return false;
    }

    /**
     * Builds a new array rather than clearing the old one, so paint, which reads the field on each
     * call, sees the new overlay. Each slot gets a 3 by 3 frame set: corners 1, 3, 7 and 9, edges
     * 2, 4, 6 and 8, and inside 5, offset by the colour of the top-left cell. Example: slot
     * {2,1,3,2} of type 2 gives frames 10, 11, 12 on row 2 and 16, 17, 18 on row 3.
     */
    public final void rebuildOverlay() {
        overlay = null;
        overlay = new byte[13][8];

        for (int index = 0; index < slots.size(); index++) {
            int[] slot = (int[]) slots.elementAt(index);
            int startX = slot[1];
            int startY = slot[0];
            int width = slot[2];
            int height = slot[3];
            int colorIndex = cellTypes[startY][startX] - 1;

            overlay[startY][startX] = (byte) (colorIndex * 9 + 1);
            overlay[startY][startX + width - 1] = (byte) (colorIndex * 9 + 3);
            overlay[startY + height - 1][startX] = (byte) (colorIndex * 9 + 7);
            overlay[startY + height - 1][startX + width - 1] = (byte) (colorIndex * 9 + 9);

            for (int col = 1; col < width - 1; col++) {
                overlay[startY][startX + col] = (byte) (colorIndex * 9 + 2);
                overlay[startY + height - 1][startX + col] = (byte) (colorIndex * 9 + 8);
            }

            for (int row = 1; row < height - 1; row++) {
                overlay[startY + row][startX] = (byte) (colorIndex * 9 + 4);
                overlay[startY + row][startX + width - 1] = (byte) (colorIndex * 9 + 6);
            }

            for (int row = 1; row < height - 1; row++) {
                for (int col = 1; col < width - 1; col++) {
                    overlay[startY + row][startX + col] = (byte) (colorIndex * 9 + 5);
                }
            }
        }
    }

    /**
     * small holds landed plain pieces and big the others. Any match sends the board to phase 1 for
     * the crack animation, and no match sends it to phase 2. A score reaching getTargetScore()
     * switches to state 2.
     */
    public final void resolveMatches(Vector small, Vector big) {
        Vector slotMatches;

        // Only landed plain pieces are checked for colour matches. The result replaces the
        // previous matches list.
        if (small != null && small.size() != 0) {
            resolver.markMatches(small, cellTypes, cellIds);

            matches = null;
            matches = resolver.collectMatches(slots, cellTypes, cellIds);

            score += resolver.getScoreGain();
        }

        // Matches involving big pieces and slots are appended after the plain matches. They belong
        // to the same list that update works through group by group.
        if ((slotMatches = resolver.findSlotMatches(big, slots, cellTypes, cellIds)) != null
                && slotMatches.size() != 0) {
            if (matches == null) {
                matches = new Vector();
            }

            for (int index = 0; index < slotMatches.size(); index++) {
                matches.addElement(slotMatches.elementAt(index));
            }
        }

        if (matches != null && matches.size() != 0) {
            score += resolver.getScoreGain();

            matchPending = true;
            phase = 1;

            if (score >= getTargetScore()) {
                changeState((byte) 2);
            }
        } else {
            phase = 2;
        }
    }

    public final void setPhase(byte value) {
        phase = value;
    }

    public final byte getPhase() {
        return phase;
    }

    public final BlockBoard getBlockBoard() {
        return blockBoard;
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int value) {
        level = value;
    }

    /**
     * Hides or shows both movers and both previews together, and restarts the frame count used by
     * tickPause.
     */
    public final void setPaused(boolean value) {
        paused = value;
        pauseFrames = 0;
        movers[0].setHidden(paused);
        movers[1].setHidden(paused);
        previews[0].setHidden(paused);
        previews[1].setHidden(paused);
    }

    /**
     * While paused, the fourth call shows the movers again. The previews stay hidden until
     * setPaused(false).
     */
    public final void tickPause() {
        if (paused) {
            pauseFrames++;
            if (pauseFrames == 4) {
                movers[0].setHidden(false);
                movers[1].setHidden(false);
            }
        }
    }

    /**
     * Each call flips offsetX between -2 and 2. A board at rest, with offsetX 0, moves to -2
     * first.
     */
    public final void shake() {
        if (offsetX >= 0) {
            offsetX = -2;
        } else {
            offsetX = 2;
        }
    }

    public final void resetOffset() {
        offsetX = 0;
    }

    /**
     * Only plain cells that have no overlay can be chosen. If there are at most count such cells,
     * all of them are returned. Otherwise each pick is removed from eligible, so no cell is chosen
     * twice. Entries are byte[]{row, column}.
     */
    public final Vector pickRandomCells(int count) {
        Vector eligible = new Vector();
        Vector selected = new Vector();
        for (byte row = 0; row < 13; row++) {
            for (byte col = 0; col < 8; col++) {
                if (cellTypes[row][col] != 0 && cellTypes[row][col] < 5
                        && overlay[row][col] == 0) {
                    eligible.addElement(new byte[]{row, col});
                }
            }
        }
        if (eligible.size() <= count) {
            selected = eligible;
        } else {
            for (int i = 0; i < count; i++) {
                int rand = GameUtils.randomInt(0, eligible.size() - 1);
                selected.addElement(eligible.elementAt(rand));
                eligible.removeElementAt(rand);
            }
        }
        return selected;
    }

    /**
     * Removes and returns the first slot whose rectangle covers the cell, or returns null. Slot
     * {2,1,3,2} covers rows 2 to 3 and columns 1 to 3. The overlay is not rebuilt here.
     */
    public final int[] removeSlotAt(int row, int col) {
        for (int index = 0; index < slots.size(); index++) {
            int[] slot = (int[]) slots.elementAt(index);
            int slotRow = slot[0];
            int slotCol = slot[1];
            int slotWidth = slot[2];
            int slotHeight = slot[3];
            if (row >= slotRow && row < slotRow + slotHeight
                    && col >= slotCol && col < slotCol + slotWidth) {
                slots.removeElement(slot);
                return slot;
            }
        }
        return null;
    }

    public final int getScore() {
        return score;
    }

    public final int getTargetScore() {
        return targetScore;
    }

    /**
     * At tick 0 this gives 20000 / 20 = 1000, and at tick 19990 it gives 0.
     */
    public final int getTimeLeft() {
        return (20000 - ticks) / 20;
    }

    /**
     * Only state 2 saves a snapshot, under the pending id from character selection.
     */
    private void changeState(byte newState) {
        state = newState;
        if (state == 2) {
            GameFlow.saveSnapshot(CharacterSelectScreen.pendingId);
        }
    }

    /**
     * The grids are cleared in place so the arrays given to blockBoard.setup stay the ones in use.
     * overlay, slots, matches and the previews are left as they are.
     */
    public final void reset() {
        // Repeats startGame's setup as well, so it also needs initBoard and setMovers to have run.
        // New movers are rolled, and the previews keep their current types.
        state = 0;
        for (int row = 0; row < 13; row++) {
            for (int col = 0; col < 8; col++) {
                cellTypes[row][col] = 0;
                cellSubtypes[row][col] = 0;
                cellCounts[row][col] = 0;
                cellIds[row][col] = 0;
            }
        }

        resolver.reset();
        queue.removeAllElements();

        matchPending = false;
        phase = 0;
        movers[0].init(54, 12, randomPiece(), 1, 1);
        movers[1].init(54, 0, randomPiece(), 1, 1);
        level = 1;
        offsetX = 0;
        score = 0;
        ticks = 0;
        nextType = (byte) GameScreen.topValue;
        dropper.reset();
        dropper.setLevel(CharacterSelectScreen.pendingId);
        dropper.setDifficulty((byte) 0);

        blockBoard.reset();

        targetScore = 2000 + (GameFlow.getSnapshotLength() * 1000);
        showFlash = false;
        showAlert = false;
    }

    public final void setShowAlert(boolean value) {
        showAlert = value;
    }

    public final void setShowFlash(boolean value) {
        showFlash = value;
    }

    /**
     * Empties the landing records, all slots and matches. The grid arrays are left unchanged.
     */
    public final void clearPending() {
        smallPieces.removeAllElements();
        bigPieces.removeAllElements();
        slots.removeAllElements();
        matches = null;
    }
}
