/*
 * Screen that shows either an in-game options menu or, when SquareGameScreen.selectedIndex is 3, a
 * scrolling about text. The constructor loads only what that mode needs, and paint and keyPressed
 * branch on the same index. In menu mode, menuState 0 lists the help and return-to-game items;
 * menuState 1 shows a page picked by cursor, either the scrolling help image or a music and volume
 * settings page navigated by subCursor. Leaving goes through GameFlow.resumeState, and release
 * drops the loaded images, text and font.
 */
package com.cytenia.alnoZa.main;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Screen {

    private Image bgImage;
    private Image helpImage;
    private Image portraitImage;
    private Vector items;
    private Font font;
    /**
     * 0 shows the main list and 1 shows the sub-page chosen by cursor.
     */
    private byte menuState;
    private int textWidth;
    private int scrollY;
    /**
     * Index into the main list; the keys move it only between 0 and 2, because item 1 is blank.
     */
    private byte cursor;
    /**
     * Row on the settings page: 0 is music, 1 is volume, 2 is back.
     */
    private byte subCursor;
    private boolean musicOn;
    private boolean soundOn;
    private Vector aboutLines;
    private byte lineHeight;
    private int maxScroll;
    private int aboutScrollY;

    public MenuScreen() {
        menuState = 0;
        scrollY = 0;
        cursor = 0;
        subCursor = 0;
        musicOn = true;
        soundOn = true;

        bgImage = null;
        helpImage = null;
        portraitImage = null;
        items = null;
        font = null;

        // The background tile is read from the packed a.bin entry at menuOffsets[1].
        bgImage = GameUtils.loadBinaryImage("a.bin", ResourceLoader.menuOffsets[1]);

        // Only one mode's data is built, so items, font and helpImage stay null in about mode and
        // aboutLines stays null in menu mode.
        if (SquareGameScreen.selectedIndex != 3) {
            items = new Vector();
            items.addElement("游 戏 说 明");
            items.addElement("");
            items.addElement("返 回 游 戏");
            items.addElement("音 乐");
            items.addElement("音 量");
            items.addElement("开");
            items.addElement("关");
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            // The width of this title string centers the main list and places the back label.
            textWidth = font.stringWidth("游 戏 设 置");
            helpImage = GameUtils.loadImage("help");
        } else {
            aboutLines = new Vector();
            addAboutLine("发行商:示例发行商");
            addAboutLine("客服:000-00000000");
            addAboutLine("客服EMAIL:service@publisher.example");
            addAboutLine("公司网站:www.publisher.example");
            addAboutLine("版本:Version 1.0.0");
            addAboutLine("Copy-right:示例开发商");
            addAboutLine("电话:000-00000001");
            lineHeight = (byte) Font.getDefaultFont().getHeight();
        }
    }

    public final void paint(Graphics gc) {
        // The background image is repeated at steps of 60 px across and 64 px down, in 3 columns
        // and 4 rows.
        for (int c = 0; c <= 2; c++) {
            for (int r = 0; r <= 3; r++) {
                gc.drawImage(bgImage, 60 * c, 64 * r, 0);
            }
        }
        // Two rectangles offset by one pixel, dark then light, form the frame.
        gc.setColor(0x000000);
        gc.drawRect(11, 20, 156, 178);
        gc.setColor(0xfaebe3);
        gc.drawRect(10, 21, 156, 178);

        // With no title image from SquareGameScreen, the image named a is loaded on first paint
        // and reused after that.
        if (SquareGameScreen.titleImage == null) {
            if (portraitImage == null) {
                portraitImage = GameUtils.loadImage("a");
            }
            gc.drawImage(portraitImage, 23, 0, 0);
        } else {
            gc.drawImage(SquareGameScreen.titleImage, 23, 0, 0);
        }

        if (SquareGameScreen.selectedIndex != 3) {
            if (menuState == 0) {
                gc.setFont(font);
                // Items 0 to 2 are centered on a 176-pixel width, 40 px apart, starting at y 70.
                drawMenuItems(gc, 3, 0, (176 - textWidth) / 2, 70, 40);
            } else if (menuState == 1) {
                if (cursor == 0) {
                    // The clip limits the help image to a 131 by 135 window, and scrollY shifts
                    // the image up inside it.
                    gc.setClip(25, 55, 131, 135);
                    gc.drawImage(helpImage, 25, 55 - scrollY, 0);
                } else if (cursor == 1) {
                    gc.setFont(Font.getDefaultFont());
                    // Items 3 and 4 are the row labels; the music value shows item 6 while musicOn
                    // and item 5 otherwise.
                    drawMenuItems(gc, 2, 3, 40, 80, 50);

                    if (musicOn) {
                        drawMenuItems(gc, 1, 6, 126, 80, 50);
                    } else {
                        drawMenuItems(gc, 1, 5, 126, 80, 50);
                    }

                    // Only while subCursor is on row 1, the arrow at x 121 turns red when sound is
                    // off and the one at 146 turns red when it is on; otherwise both are black.
                    if (subCursor == 1) {
                        if (!soundOn) {
                            gc.setColor(0xff0000);
                            drawArrow(gc, 121, 140, true);
                            gc.setColor(0x000000);
                            drawArrow(gc, 146, 140, false);
                        } else {
                            gc.setColor(0x000000);
                            drawArrow(gc, 121, 140, true);
                            gc.setColor(0xff0000);
                            drawArrow(gc, 146, 140, false);
                        }
                    } else {
                        gc.setColor(0x000000);
                        drawArrow(gc, 146, 140, false);
                        drawArrow(gc, 121, 140, true);
                    }

                    gc.setColor(0xffff00);
                    // Each label is drawn twice, in yellow and then one pixel lower and right in
                    // red or black, to give a shadow; drawMenuItems does the same.
                    gc.drawString("返  回", (176 - textWidth / 2) / 2, 170, 0);
                    if (subCursor == 2) {
                        gc.setColor(0xff0000);
                    } else {
                        gc.setColor(0x000000);
                    }
                    gc.drawString("返  回", (176 - textWidth / 2) / 2 + 1, 171, 0);
                }
            }
        } else {
            gc.setColor(0x000000);
            gc.drawString("返回", 1, 193, 0);
            // About lines are 15 px apart from y 40 minus aboutScrollY, clipped to the text box.
            gc.setClip(15, 38, 146, 158);

            for (int i = 0; i < aboutLines.size(); i++) {
                gc.drawString((String) aboutLines.elementAt(i), 15,
                        40 + 15 * i - aboutScrollY, 0);
            }
        }
    }

    /**
     * The highlight compares cursor (main list) or subCursor (sub-pages) with i, not with
     * startIndex. On the settings page, subCursor 1 highlights item 4, and the one-item music
     * value call always has i 0, so it turns red when subCursor is 0.
     */
    private void drawMenuItems(Graphics gc, int count, int startIndex, int x, int y, int gap) {
        for (int i = 0; i < count; i++) {
            gc.setColor(0xffff00);
            gc.drawString((String) items.elementAt(i + startIndex), x, y + gap * i, 0);
            if (menuState == 0) {
                if (cursor == i) {
                    gc.setColor(0xff0000);
                } else {
                    gc.setColor(0x000000);
                }
            } else if (subCursor == i) {
                gc.setColor(0xff0000);
            } else {
                gc.setColor(0x000000);
            }
            gc.drawString((String) items.elementAt(i + startIndex), x + 1, y + 1 + gap * i, 0);
        }
    }

    /**
     * Drops the images, text lists and font before requesting garbage collection.
     */
    public final void release() {
        helpImage = null;
        this.bgImage = null;
        this.portraitImage = null;
        this.items = null;
        this.aboutLines = null;
        this.font = null;
        System.gc();
    }

    protected final void keyPressed(int key) {
        if (SquareGameScreen.selectedIndex != 3) {
            if (menuState == 0) {
                switch (key) {
                    case -7:
                        // On the main list, -7 resumes the game; -6 or -5 opens help on item 0 and
                        // resumes on item 2.
                        GameFlow.resumeState(false);
                        return;
                    case -6:
                    case -5:
                        switch (cursor) {
                            case 0:
                                menuState = 1;
                                return;
                            case 2:
                                GameFlow.resumeState(false);
                                return;
                        }
                        return;
                    case -2:
                    case -1:
                        // Both -1 and -2 switch cursor between 0 and 2.
                        if (cursor != 0) {
                            cursor = 0;
                        } else {
                            cursor = 2;
                        }
                        return;
                }
            } else {
                if (cursor == 0) {
                    switch (key) {
                        case -2:
                            // Help scrolls 20 px per press; -2 stops once scrollY reaches 190, so
                            // 180 becomes 200 and that is the largest value, while -1 clamps at 0.
                            if (scrollY < 190) {
                                scrollY += 20;
                            }
                            return;
                        case -1:
                            scrollY -= 20;
                            if (scrollY < 0) {
                                scrollY = 0;
                            }
                            return;
                        // Any other key on the help page returns to the main list.
                        default:
                            menuState = 0;
                            return;
                    }
                } else {
                    switch (key) {
                        case -7:
                            menuState = 0;
                            return;
                        case -6:
                        case -5:
                            // On row 0, confirming toggles musicOn; on row 2, it returns to the
                            // main list.
                            if (subCursor == 0) {
                                if (musicOn) {
                                    musicOn = false;
                                    if (PauseMenu.savedState == 1 || PauseMenu.savedState == -1 || GameFlow.lastState == 1) {
                                        SoundManager.getInstance();
                                    }
                                    return;
                                } else {
                                    musicOn = true;
                                }
                                return;
                            }
                            if (subCursor == 2) {
                                menuState = 0;
                            }
                            return;
                        // On the volume row, -4 turns soundOn on when it is off, and -3 turns it
                        // off when it is on.
                        case -4:
                            if (subCursor == 1) {
                                if (soundOn) {
                                    SoundManager.getInstance();
                                } else {
                                    soundOn = true;
                                }
                            }
                            return;
                        case -3:
                            if (subCursor == 1) {
                                if (!soundOn) {
                                    SoundManager.getInstance();
                                } else {
                                    soundOn = false;
                                }
                            }
                            return;
                        case -2:
                            // subCursor stays within 0 to 2.
                            if (subCursor < 2) {
                                subCursor++;
                            }
                            return;
                        case -1:
                            if (subCursor > 0) {
                                subCursor--;
                            }
                            return;
                    }
                }
            }
        } else {
            // About mode: -5, -6 or -7 resume with true; -2 scrolls down 10 px while aboutScrollY
            // is at most 10*(maxScroll+5), and -1 scrolls up 10 px while it is above 0.
            switch (key) {
                case -7:
                case -6:
                case -5:
                    GameFlow.resumeState(true);
                    return;
                case -2:
                    if (aboutScrollY <= 10 * (maxScroll + 5)) {
                        aboutScrollY += 10;
                    }
                    return;
                case -1:
                    if (aboutScrollY <= 0) {
                        return;
                    }
                    aboutScrollY -= 10;
                    return;
            }
        }
    }

    /**
     * Draws a filled triangle from 8 vertical lines, each 2j+1 pixels tall. With right true the
     * lines spread rightward from an apex at x, so the tip points left; otherwise they spread
     * leftward and the tip points right.
     */
    public final void drawArrow(Graphics gc, int x, int y, boolean right) {
        for (int j = 0; j < 8; j++) {
            if (right) {
                gc.drawLine(x + j, y - j, x + j, y + j);
            } else {
                gc.drawLine(x - j, y - j, x - j, y + j);
            }
        }
    }

    // Wraps the text into lines no wider than 135 pixels
    private void addAboutLine(String text) {
        // A line is cut right after the character that brings the running width to 135 or more, so
        // that character stays on the line; the last character always closes the final line, and
        // empty text adds nothing.
        int offset = 0;
        for (int i = 0; i < text.length(); i++) {
            if (i == text.length() - 1) {
                aboutLines.addElement(text.substring(offset, i + 1));
            } else if (Font.getDefaultFont().substringWidth(text, offset, i + 1 - offset) >= 135) {
                aboutLines.addElement(text.substring(offset, i + 1));
                offset = i + 1;
            }
        }
    }
}
