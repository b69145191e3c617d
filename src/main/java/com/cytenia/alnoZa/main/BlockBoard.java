/*
 * Moves board cells down in pixel steps and hands them back to the board once they rest. beginFall
 * lifts each unsupported cell, or the whole linked rectangle it belongs to, out of the shared grid
 * into the per-piece arrays, while spawnRow instead queues a new row of random cells at the top.
 * update is called repeatedly: once moveInterval milliseconds have passed, it advances each active
 * piece by fallStep pixels and stops it at the first blocked row. draw paints the pieces where
 * they are. When every piece has stopped, the pieces return to the board, through resolveMatches
 * after beginFall or as grid cells with phase 2 after spawnRow.
 */
package com.cytenia.alnoZa.main;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Animates cells dropping over the board's 13-row by 8-column grid of 12 px cells. The per-piece
 * arrays hold 104 entries, one for every cell.
 */
public final class BlockBoard {

    private Board board;
    private ImageBank spriteSheet;
    private Animation[] cellAnimations;
    private long lastMoveTime;
    /**
     * Pixel y of each single piece, kept as row*12+12 so that (rowY-1)/12 gives back the row: row
     * 3 is 48, and 47/12 is 3.
     */
    public int[] rowY;
    private int moveInterval;
    private boolean[] active;
    private boolean anyMoving;
    /**
     * 0 after beginFall and 1 after spawnRow; this selects how update hands stopped pieces back.
     */
    private byte mode;
    /**
     * Pixels moved per tick; landing undoes the last step, so a piece ends at the y it had before
     * the blocked step.
     */
    private int fallStep;
    private Vector restingDrops;
    private Vector restingSpecials;
    private Vector landedRects;
    /**
     * Each lifted rectangle as {row, col, width, height} from removeSlotAt; fallingSpans holds
     * {pixel top y, col, width, height} at the same index, and only that y changes while falling.
     */
    private Vector fallingRects;
    private Vector fallingSpans;
    /**
     * For single cells this is the cell value; for linked blocks (kind 2) it is the index into
     * fallingRects and fallingSpans.
     */
    public byte[] pieceType;
    // 1 = single falling cell, 2 = falling linked block
    private byte[] pieceKind;
    public byte[] column;
    public byte[] pieceSubtype;
    public byte[] pieceCount;
    /**
     * Number of entries in use in the per-piece arrays; it returns to 0 once the pieces are handed
     * back, or through reset.
     */
    public byte count;
    public byte[][] grid;
    /**
     * Values of pieces that have stopped during the current fall, so that later pieces stack on
     * them before anything is written back; beginFall and spawnRow rebuild it empty.
     */
    public byte[][] landedGrid;
    private int[][] meta;

    public BlockBoard(Board board) {
        this.board = board;
        this.spriteSheet = this.board.getSpriteSheet();
        this.cellAnimations = this.board.getCellAnimations();
        this.column = new byte[104];
        this.rowY = new int[104];
        this.pieceType = new byte[104];
        this.active = new boolean[104];
        this.pieceKind = new byte[104];
        this.pieceSubtype = new byte[104];
        this.pieceCount = new byte[104];
        this.restingDrops = new Vector();
        this.restingSpecials = new Vector();
        this.fallingRects = new Vector();
        this.fallingSpans = new Vector();
    }

    /**
     * Allocates only the position and type arrays; board, sprite data, pieceKind and the lists
     * stay unset.
     */
    public BlockBoard() {
        this.column = new byte[104];
        this.rowY = new int[104];
        this.pieceType = new byte[104];
        this.active = new boolean[104];
        this.pieceSubtype = new byte[104];
        this.pieceCount = new byte[104];
    }

    /**
     * Must run before beginFall: grid and metadata are the board's own arrays and are changed in
     * place, and rects receives a {row, col, width, height} entry for each linked block that
     * lands.
     */
    public final void setup(byte grid[][], int[][] metadata, Vector rects, int step, int interval) {
        this.grid = grid;
        this.meta = metadata;
        this.landedRects = rects;
        this.fallStep = step;
        this.moveInterval = interval;
    }

    public final void beginFall() {
        int cellY;
        landedGrid = new byte[13][8];
        count = 0;
        fallingRects.removeAllElements();
        fallingSpans.removeAllElements();
        // Rows run from 11 up to 0, which skips the bottom row 12 and gives lower cells lower
        // indices; update therefore moves a lower piece, and records it in landedGrid if it lands,
        // before the piece above checks that row.
        for (byte row = 11; row >= 0; row--) {
            for (byte col = 0; col < 8; col++) {
                // A cell falls if it is filled, is not 102 or 112, and has an empty cell below it.
                if (grid[row][col] != 0 && grid[row][col] != 102 && grid[row][col] != 112 && grid[row + 1][col] == 0) {
                    // A nonzero overlay marks the cell as part of a linked rectangle, which is
                    // taken out whole and falls as one piece.
                    if (board.overlay[row][col] != 0) {
                        int[] group = board.removeSlotAt(row, col);
                        for (byte r = (byte) group[0]; r < group[0] + group[3]; r++) {
                            for (byte c = (byte) group[1]; c < group[1] + group[2]; c++) {
                                grid[r][c] = 0;
                                meta[r][c] = 0;
                            }
                        }
                        fallingRects.addElement(group);
                        // The span's y uses the same row*12+12 scheme as rowY, so a block whose
                        // top is row 5 starts at y 72.
                        fallingSpans.addElement(new int[]{group[0] * 12 + 12, group[1], group[2], group[3]});
                        pieceType[count] = (byte) (fallingRects.size() - 1);
                        pieceKind[count] = 2;
                    } else {
                        cellY = row * 12 + 12;
                        column[count] = col;
                        rowY[count] = cellY;
                        pieceType[count] = grid[row][col];
                        pieceSubtype[count] = board.cellSubtypes[row][col];
                        pieceCount[count] = board.cellCounts[row][col];
                        pieceKind[count] = 1;
                        // The cell, its metadata, subtype and count are cleared so that update's
                        // collision checks do not see the piece's own starting cell.
                        grid[row][col] = 0;
                        meta[row][col] = 0;
                        board.cellSubtypes[row][col] = 0;
                        board.cellCounts[row][col] = 0;
                    }
                    active[count] = true;
                    count++;
                }
            }
        }
        // Nothing to drop, so the board moves straight to phase 2.
        if (count == 0) {
            board.setPhase((byte) 2);
        } else {
            mode = 0;
        }
    }

    /**
     * Appends one new single piece per column at y 12, which maps to row 0, each with a random
     * type.
     */
    public final void spawnRow(int y) {
        landedGrid = new byte[13][8];
        for (byte col = 0; col < 8; col++) {
            column[count] = col;
            rowY[count] = 12;
            pieceType[count] = board.randomPieceSimple();
            pieceKind[count] = 1;
            active[count] = true;
            count++;
        }
        mode = 1;
    }

    public final void draw(Graphics gc, int left, int top) {
        int cellX;
        int cellY;
        if (count != 0) {
            for (byte p = 0; p < count; p++) {
                if (pieceKind[p] == 1) {
                    // Column c is drawn at c*12+6 plus the board offset, so column 2 sits at 30 +
                    // offsetX.
                    cellX = column[p] * 12 + 6 + board.offsetX;
                    cellY = rowY[p];
                    byte pt;
                    // Types 1-4 are plain sprite frames, 5-9 are animated, and higher types stack
                    // two frames chosen by pieceSubtype and pieceCount.
                    if ((pt = pieceType[p]) < 5) {
                        spriteSheet.drawFrame(gc, 0, pt - 1, cellX, cellY);
                    } else if (pt <= 9) {
                        cellAnimations[pt - 5].draw(gc, cellX, cellY);
                    } else {
                        spriteSheet.drawFrame(gc, 0, pieceSubtype[p] - 1, cellX, cellY);
                        spriteSheet.drawFrame(gc, 11, pieceCount[p] - 1, cellX, cellY);
                    }
                } else {
                    int bi = pieceType[p];
                    int[] span = (int[]) fallingSpans.elementAt(bi);
                    int[] block = (int[]) fallingRects.elementAt(bi);
                    for (int r = 0; r < block[3]; r++) {
                        for (int c = 0; c < block[2]; c++) {
                            cellX = (span[1] + c) * 12 + 6 + board.offsetX;
                            cellY = span[0] + r * 12;
                            // Block cells take their frames from the overlay at the rectangle's
                            // original position, drawn at the span's current y.
                            byte colorIndex = board.overlay[block[0] + r][block[1] + c];
                            spriteSheet.drawFrame(gc, 1, colorIndex - 1, cellX, cellY);
                        }
                    }
                }
            }
        }
    }

    public final void update() {
        if (count != 0) {
            // Pieces move at most once per moveInterval milliseconds; earlier calls return with
            // nothing changed.
            if (System.currentTimeMillis() - lastMoveTime < moveInterval) {
                return;
            }
            lastMoveTime = System.currentTimeMillis();
            anyMoving = false;
            for (byte p = 0; p < count; p++) {
                if (active[p]) {
                    anyMoving = true;
                    if (pieceKind[p] == 1) {
                        // sr is the row before this step and nr the row after it. With fallStep 4,
                        // y 48 (row 3) moves to 52, whose row is 51/12 = 4. If row 4 is past 12 or
                        // filled in grid, cellSubtypes or landedGrid, the piece goes back to 48
                        // and is recorded at row 3.
                        byte sr = (byte) ((rowY[p] - 1) / 12);
                        rowY[p] = rowY[p] + fallStep;
                        byte nr = (byte) ((rowY[p] - 1) / 12);
                        if (nr > 12 || grid[nr][column[p]] != 0 || board.cellSubtypes[nr][column[p]] != 0 || landedGrid[nr][column[p]] != 0) {
                            landedGrid[sr][column[p]] = pieceType[p];
                            rowY[p] = rowY[p] - fallStep;
                            active[p] = false;
                        }
                    } else {
                        int bi = pieceType[p];
                        int[] span = (int[]) fallingSpans.elementAt(bi);
                        byte sr = (byte) ((span[0] - 1) / 12);
                        span[0] = span[0] + fallStep;
                        // nr is the block's bottom row after the step: top y 48, height 2 and step
                        // 4 give (52 + 24 - 13)/12 = 5.
                        byte nr = (byte) ((span[0] + span[3] * 12 - 1 - 12) / 12);
                        if (nr > 12) {
                            span[0] = span[0] - fallStep;
                            landRect(bi, span, sr, p);
                        } else {
                            // Every column under the block is checked, and the first blocked one
                            // lands the whole block.
                            for (byte c = (byte) span[1]; c < span[1] + span[2]; c++) {
                                if (grid[nr][c] != 0 || landedGrid[nr][c] != 0) {
                                    span[0] = span[0] - fallStep;
                                    landRect(bi, span, sr, p);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Only once every piece has stopped are landed cells handed back to the board.
            if (!anyMoving && count != 0) {
                // After beginFall, types below 5 and types 5 to 9 are gathered as {row, col,
                // value} for resolveMatches, while higher types go straight back into the grid
                // with their subtype and count.
                if (mode == 0) {
                    restingDrops.removeAllElements();
                    restingSpecials.removeAllElements();
                    for (byte p = 0; p < count; p++) {
                        if (pieceKind[p] == 1) {
                            byte sr = (byte) ((rowY[p] - 1) / 12);
                            if (pieceType[p] < 5) {
                                restingDrops.addElement(new byte[]{sr, column[p], pieceType[p]});
                            } else if (pieceType[p] <= 9) {
                                restingSpecials.addElement(new byte[]{sr, column[p], pieceType[p]});
                            } else {
                                grid[sr][column[p]] = pieceType[p];
                                board.cellSubtypes[sr][column[p]] = pieceSubtype[p];
                                board.cellCounts[sr][column[p]] = pieceCount[p];
                            }
                        } else {
                            int bi = pieceType[p];
                            int[] span = (int[]) fallingSpans.elementAt(bi);
                            byte sr = (byte) ((span[0] - 1) / 12);
                            for (int r = 0; r < span[3]; r++) {
                                for (int c = 0; c < span[2]; c++) {
                                    // A landed block's cell values come from landedGrid, where
                                    // landRect stored them.
                                    byte cellVal = landedGrid[sr + r][span[1] + c];
                                    if (cellVal < 5) {
                                        restingDrops.addElement(new byte[]{(byte) (sr + r), (byte) (span[1] + c), cellVal});
                                    } else {
                                        restingSpecials.addElement(new byte[]{(byte) (sr + r), (byte) (span[1] + c), cellVal});
                                    }
                                }
                            }
                        }
                    }
                    board.resolveMatches(restingDrops, restingSpecials);
                } else {
                    // After spawnRow, each piece becomes grid value 100 with count 6, and its
                    // random type becomes its subtype.
                    for (byte p = 0; p < count; p++) {
                        byte restR = (byte) ((rowY[p] - 1) / 12);
                        grid[restR][column[p]] = 100;
                        board.cellCounts[restR][column[p]] = 6;
                        board.cellSubtypes[restR][column[p]] = pieceType[p];
                        board.setPhase((byte) 2);
                    }
                }
                count = 0;
            }
        }
    }

    /**
     * Stores each cell of the rectangle in landedGrid as (overlay-1)/9+1, so overlay values 1 to 9
     * become 1 and 10 to 18 become 2. It then records the rectangle at its resting row and stops
     * the piece.
     */
    private void landRect(int bi, int[] span, int startRow, int p) {
        int[] block = (int[]) fallingRects.elementAt(bi);
        for (int r = 0; r < span[3]; r++) {
            for (int c = 0; c < span[2]; c++) {
                landedGrid[startRow + r][span[1] + c] = (byte) ((board.overlay[block[0] + r][block[1] + c] - 1) / 9 + 1);
            }
        }
        landedRects.addElement(new int[]{startRow, span[1], span[2], span[3]});
        active[p] = false;
    }

    /**
     * Drops any queued pieces without writing them back to the grid.
     */
    public final void reset() {
        count = 0;
    }
}
