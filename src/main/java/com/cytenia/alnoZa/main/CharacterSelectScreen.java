/*
 * Runs the character picker and the text sequence after it, advancing everything on each paint.
 * paint draws the grid through drawContent while sliding portraits in and animating bars; once
 * inIntro is set, it scrolls introText upward and finally calls GameFlow.setState(2). keyPressed
 * moves the cursor, stores the first pick as the player through GameFlow.savePlayer, and sets
 * pendingId for a second pick, which drawContent animates with curtains, banners and text before
 * switching to the intro. The static selectedIndex and pendingId keep both picks for other
 * classes. All keys are ignored during the first 15 paints.
 */
package com.cytenia.alnoZa.main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Character picker on a 4x2 grid, index = col + 4 * row, plus an extra slot at col 4, row 1,
 * giving index 8. A digit in ResourceLoader.beaten marks a slot as owned.
 */
public final class CharacterSelectScreen extends Screen {
	private int cursorCol = 0;
	private int cursorRow = 0;
	/**
	 * Pixels the portraits have slid in; reset to 0 on each cursor move.
	 */
	private int slideOffset = 0;
	private int revealX = 0;
	/**
	 * Set when a player exists, either from GameFlow.playerIndex at construction or from the first
	 * select.
	 */
	private boolean hasSaved = false;
	/**
	 * Turned on by the first key handled after a save, which lets the hovered slot's portrait
	 * slide in from the right.
	 */
	private boolean hasProgress = false;
	private boolean showingDetail = false;
	public static int selectedIndex;
	/**
	 * -1 means no second pick yet; once it is set, the cursor keys are ignored.
	 */
	public static int pendingId = -1;
	/**
	 * Height of the top curtain; the bottom curtain is three times as tall, so it reaches 90 px
	 * when this reaches 30.
	 */
	private int curtainHeight = 0;
	private byte introTicks = 0;
	private int textTicks = 0;
	/**
	 * Counts down from 10 while bars retract at the start, then up again while bars cover the
	 * screen.
	 */
	private byte transitionTicks = 10;
	private int revealLimit;
	private String introText = null;
	private String detailText = null;
	private boolean inIntro = false;
	private boolean introDone = false;
	/**
	 * Starts true and is cleared by drawContent when any of slots 0–7 is missing from beaten;
	 * nothing sets it back to true.
	 */
	private boolean allOwned = true;
	private boolean hasSpecial = false;
	private Image frameImage = null;
	private Image       leftBanner            = null;
	private Image rightBanner           = null;
	private Image       titleImage            = null;
	private Image[]     gridImages;
	private ResourceLoader resources = null;
	private byte        fadeIn            = 0;
	private boolean fadeDone          = false;

	public CharacterSelectScreen() {
		 resources = ResourceLoader.getInstance();
		inIntro = false;
		introDone = false;
		textTicks = 0;
		pendingId = -1;
		hasSaved = false;
		revealLimit = 88;
		frameImage = GameUtils.loadImage("b12");
		leftBanner = GameUtils.loadImage("b10");
		rightBanner = GameUtils.loadImage("b11");
		titleImage = ResourceLoader.getInstance().bigImage;

		gridImages = new Image[5];
		for (int i = 0; i < 5; i++) {
			gridImages[i] = GameUtils.loadBinaryImage("b.bin", ResourceLoader.bundleOffsets[i]);
		}

		// With no stored player, the screen starts in picking mode and the lines below are
		// skipped.
		if (GameFlow.playerIndex == -1)
			return;

		selectedIndex = GameFlow.playerIndex;

		// readSnapshot overwrites resources.beaten, which drawContent reads on every paint.
		GameFlow.readSnapshot();
		hasSaved = true;
		introText = GraphicsUtil.skipFields(GraphicsUtil
				.unescape(GraphicsUtil.readResource("/p.txt").toString()),
				selectedIndex);
	}

	public final void paint(Graphics g) {
		if (!inIntro) {
			drawContent(g);
			if (!hasSaved) {
				// For example, from 0 the offset goes 20, 40, 60, 80, 100, and then it is clamped
				// to 99 on the next paint.
				if (slideOffset < 99)
					slideOffset += 20;
				else
					slideOffset = 99;
			} else {
				if (slideOffset < 75) {
					slideOffset += 20;
				} else {
					slideOffset = 75;
				}
			}
			// Bars are drawn for transitionTicks 10 down to 0, which takes 11 paints, and then the
			// value rests at -1.
			if (this.transitionTicks >= 0) {
				GraphicsUtil.fillRightBars(g, transitionTicks);
				transitionTicks -= 1;
			}
		} else if ((!introDone) && (transitionTicks <= 10)) {
			GraphicsUtil.fillLeftBars(g, transitionTicks);
			transitionTicks += 1;
		} else {
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			// The text rises one pixel per paint, from y 207 to y 28 over 180 paints. Bars then
			// cover it during 10 paints before the switch to state 2.
			if ((!introDone) && (textTicks < 180)) {
				textTicks += 1;
				g.setColor(16777215);
				GraphicsUtil.drawWrappedText(g, 20,
						208 - textTicks, introText);
				if (textTicks >= 180) {
					introDone = true;
					transitionTicks = 0;
				}
			} else if (transitionTicks < 10) {
				transitionTicks += 1;
				g.setColor(16777215);
				GraphicsUtil.drawWrappedText(g, 20,
						208 - textTicks, introText);
				GraphicsUtil.fillLeftBars(g, transitionTicks);
			} else {
				GameFlow.setState((byte) 2);
			}
		}
		if (!fadeDone) {
			if (fadeIn < 15) {
				fadeIn += 1;
				return;
			}
			fadeDone = true;
		}
	}

	protected final void keyPressed(int key) {
		if (!fadeDone)
			return;
		// State 3 keeps this screen in GameFlow.previousScreen so it can be resumed later.
		if (key == -6) {
			GameFlow.setState((byte) 3);
			return;
		}
		// With all eight owned and no "8", drawContent forces the cursor to col 4, row 1, so
		// select opens detail for 4 + 4 * 1 = 8 once a character is chosen.
		if ((allOwned) && (!hasSpecial) && (hasSaved)) {
			if (key == -5) {
				showingDetail = true;
				pendingId = (cursorCol + cursorRow * 4);
				detailText = GraphicsUtil.skipFields(GraphicsUtil
						.unescape(GraphicsUtil.readResource("/c.txt")
								.toString()), pendingId);
			}
			// In this mode every other key is swallowed.
			return;
		}
		// textTicks above 10 outside the intro means the detail text is playing; any key but -7
		// skips straight to the intro text.
		if ((!inIntro) && (key != -7) && (textTicks > 10)) {
			inIntro = true;
			textTicks = 0;
			introText = null;
			detailText = null;
			introText = GraphicsUtil.skipFields(GraphicsUtil
					.unescape(GraphicsUtil.readResource("/introduce.txt")
							.toString()), selectedIndex);
			return;
		}
		// During the intro scroll, any key but -7 jumps to the closing bars.
		if ((inIntro) && (!introDone)) {
			if (key != -7) {
				introDone = true;
				transitionTicks = 0;
			}
			return;
		}
		if (pendingId != -1)
			return;

		// At the moment of the save this stays false, because hasSaved is only set in the select
		// case further down.
		if (hasSaved) {
			hasProgress = true;
		}

		switch (key) {
		case -5:
			if (!hasSaved) {
				hasSaved = true;
				// For example, column 2, row 1 gives 2 + 4 * 1 = 6.
				selectedIndex = (cursorCol + cursorRow * 4);
				GameFlow.savePlayer(selectedIndex);
				introText = GraphicsUtil.skipFields(GraphicsUtil
						.unescape(GraphicsUtil.readResource("/p.txt")
								.toString()), selectedIndex);
			} else {
				// Detail opens only for slots whose digit is not yet in beaten.
				if ((resources.beaten != null) && (!hasSpecial)) {
					if (resources.beaten.indexOf("" + (cursorCol + cursorRow * 4)) == -1) {
						showingDetail = true;
						pendingId = (cursorCol + cursorRow * 4);
						detailText = GraphicsUtil
								.skipFields(
										GraphicsUtil.unescape(GraphicsUtil
												.readResource("/c.txt")
												.toString()), pendingId);
					}
				} else {
					// With no beaten string, or with the extra slot owned, any slot opens detail,
					// including the player's own.
					showingDetail = true;
					pendingId = (cursorCol + cursorRow * 4);
					detailText = GraphicsUtil.skipFields(GraphicsUtil
							.unescape(GraphicsUtil.readResource("/c.txt")
									.toString()), pendingId);
				}
			}
			break;
		case -4:
			moveCursorHorizontal(key);
			break;
		case -3:
			moveCursorHorizontal(key);
			break;
		case -2:
			moveCursorVertical();
			break;
		case -1:
			moveCursorVertical();
		}
	}

	/**
	 * With hasSpecial, column 3 cycles from top to bottom to the extra slot at column 4 and back
	 * to the top; every other column just toggles row.
	 */
	private void moveCursorVertical() {
		slideOffset = 0;
		if (hasSpecial) {
			if ((cursorRow == 1) && (cursorCol == 3)) {
				cursorCol = 4;
				return;
			}
			if ((cursorRow == 1) && (cursorCol == 4)) {
				cursorRow = 0;
				cursorCol = 3;
				return;
			}
			if ((cursorRow == 0) && (cursorCol == 3)) {
				cursorRow = 1;
				return;
			}
			if (cursorRow == 0) {
				cursorRow = 1;
				return;
			}
			cursorRow = 0;
			return;
		}
		// Reached only without the extra slot, so here all eight owned keeps the cursor fixed
		// where drawContent placed it.
		if (allOwned)
			return;
		if (cursorRow == 0) {
			cursorRow = 1;
			return;
		}
		cursorRow = 0;
	}

	/**
	 * Columns wrap from 0 to 3. From the extra slot at column 4, the -4 key goes to column 0 and
	 * the other key goes to column 3, and row 1 is kept.
	 */
	private void moveCursorHorizontal(int key) {
		slideOffset = 0;
		if ((hasSpecial) || (!allOwned)) {
			if (key == -4) {
				if (cursorCol < 3) {
					cursorCol += 1;
					return;
				}
				cursorCol = 0;
				return;
			}
			if (cursorCol > 0) {
				cursorCol -= 1;
				return;
			}
			cursorCol = 3;
		}
	}

	private void drawFrame(Graphics graphics, int x,
			int y) {
		graphics.setColor(15983799);
		graphics.drawRect(x, y, 40, 40);
		// The inner rings use the saved or unsaved colour only while MainCanvas.frame / 10 is 0,
		// and a third colour otherwise.
		if (MainCanvas.frame / 10 == 0) {
			if (hasSaved) {
				graphics.setColor(364533);
			} else {
				graphics.setColor(16581189);
			}
		} else
			graphics.setColor(16643288);
		graphics.drawRect(x + 1, y + 1, 38, 38);
		graphics.drawRect(x + 3, y + 3, 34, 34);
		graphics.setColor(16777215);
		graphics.drawRect(x + 2, y + 2, 40 - 2 * 2,
				40 - 2 * 2);
	}

	public final void drawContent(Graphics graphics) {
		drawTiles(graphics, cursorCol);
		graphics.drawImage(this.titleImage, 0, 120, 0);
		if (this.resources.beaten != null) {
			// Owned slots 0–3 use tileImages 0–3, and slots 4–7 use tileImages 5–8, which leaves 4
			// and 9 for the extra slot. For example, slot 6 is drawn at (88, 164).
			for (int i = 0; i < 8; i++) {
				if (this.resources.beaten.indexOf("" + i) != -1)
					if (i < 4)
						graphics.drawImage(this.resources.tileImages[i],
								44 * (i % 4), 120 + 44 * (i / 4), 0);
					else
						graphics.drawImage(this.resources.tileImages[(i + 1)],
								44 * (i % 4), 120 + 44 * (i / 4), 0);
				else {
					allOwned = false;
				}
			}
		} else {
			allOwned = false;
		}
		// hasSpecial, once set, stays set; without "8" the cursor is forced onto the extra slot on
		// every paint.
		if (allOwned)
			if (resources.beaten.indexOf("8") != -1) {
				hasSpecial = true;
				graphics.drawImage(resources.tileImages[4],
						66, 144, 0);
			} else {
				cursorCol = 4;
				cursorRow = 1;
				graphics.drawImage(resources.tileImages[9],
						66, 144, 0);
			}
		// Before a save, the hovered portrait slides in from the left. After it, the player is on
		// the left and the hovered slot slides in from the right to 176 - 75 = 101, the same x
		// used for the detail pick.
		if ((hasSpecial) || (!allOwned)) {
			if (!hasSaved) {
				graphics.drawImage(
						resources.actorImages[(cursorCol + 4 * cursorRow)],
						-99 + this.slideOffset, 54, 0);
				graphics.drawImage(
						resources.nameImages[(cursorCol + 4 * cursorRow)],
						-99 + this.slideOffset, 40, 0);
			} else {
				if (selectedIndex == 8) {
					graphics.drawImage(resources.actorImages[8],
							0, 54, 0);
					graphics.drawImage(resources.nameImages[8], 0,
							40, 0);
				} else {
					graphics.drawImage(resources.actorImages[selectedIndex],
							0, 54, 0);
					graphics.drawImage(resources.nameImages[selectedIndex], 0,
							40, 0);
				}
				if ((hasProgress) && (!showingDetail)) {
					graphics.drawImage(
							passThrough(resources.actorImages[(cursorCol + 4 * cursorRow)]),
							176 - this.slideOffset, 54, 0);
					graphics.drawImage(
							resources.nameImages[(cursorCol + 4 * cursorRow)],
							176 - this.slideOffset, 40, 0);
				}
				if (showingDetail) {
					graphics.drawImage(
							passThrough(resources.actorImages[pendingId]), 101,
							54, 0);
					graphics.drawImage(
							resources.nameImages[pendingId], 101, 40, 0);
				}
			}
			if (cursorCol == 4 && cursorRow == 1) {
				drawFrame(graphics, 68, 144);
			} else {
				// For example, column 3, row 1 puts the frame at (134, 166).
				drawFrame(graphics, 44 * cursorCol + 2, 44 * cursorRow + 122);
			}
		} else {
			if (cursorCol == 4 && cursorRow == 1) {
				if (!hasSaved) {
					graphics.drawImage(resources.actorImages[8],
							-99 + this.slideOffset, 54, 0);
					graphics.drawImage(resources.nameImages[8],
							-99 + this.slideOffset, 40, 0);
				} else {
					if (selectedIndex == 8) {
						graphics.drawImage(resources.actorImages[8],
								0, 54, 0);
						graphics.drawImage(resources.nameImages[8],
								0, 40, 0);
					} else {
						graphics.drawImage(resources.actorImages[selectedIndex],
								0, 54, 0);
						graphics.drawImage(resources.nameImages[selectedIndex],
								0, 40, 0);
					}
					if ((hasProgress) && (!showingDetail)) {
						System.out.println("ddddddddddddddddddddddddddddddddddddd");
						graphics.drawImage(
								passThrough(resources.actorImages[(cursorCol + 4 * cursorRow)]),
								176 - this.slideOffset, 54, 0);
						graphics.drawImage(
								resources.nameImages[(cursorCol + 4 * cursorRow)],
								176 - this.slideOffset, 40, 0);
					}
					graphics
							.drawImage(
									passThrough(resources.actorImages[8]),
									101,
									54, 0);
					graphics
							.drawImage(resources.nameImages[8],
									101,
									40, 0);
				}
				drawFrame(graphics, 68, 144);
			}
		}
		graphics.drawImage(frameImage, 0, 0, 0);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, curtainHeight);
		graphics.fillRect(0, 208 - curtainHeight * 3, 176,
				curtainHeight * 3);
		// Detail plays in order: curtains grow 3 px per paint to 30, then banners slide for 20
		// paints up to revealLimit. Next, introText rises from y 199 to 130 over 70 ticks and is
		// held until tick 100. The detail text then replaces the lower area until tick 150, and
		// finally the intro starts.
		if (showingDetail) {
			if (curtainHeight < 30) {
				curtainHeight += 3;
				return;
			}
			if (introTicks < 20) {
				introTicks += 1;
				graphics.drawImage(leftBanner, -29 + this.revealX, 90, 0);
				graphics.drawImage(rightBanner, 176 - this.revealX, 90, 0);
				if (revealX < revealLimit) {
					revealX += 10;
					return;
				}
				revealX = revealLimit;
				return;
			}
			graphics.drawImage(leftBanner, -29 + this.revealLimit, 90, 0);
			graphics.drawImage(rightBanner, 176 - this.revealLimit, 90, 0);
			graphics.setColor(16777215);
			if ((textTicks < 70) && (!inIntro)) {
				textTicks += 1;
				GraphicsUtil.drawWrappedText(graphics, 20,
						200 - textTicks, introText);
				return;
			}
			GraphicsUtil.drawWrappedText(graphics, 20,
					208 - 78, introText);
			if ((textTicks < 100) && (!inIntro)) {
				textTicks += 1;
				return;
			}
			if ((textTicks < 150) && (!inIntro)) {
				textTicks += 1;
				graphics.setColor(0);
				graphics.fillRect(0, 118, 176, 90);
				graphics.setColor(16777215);
				GraphicsUtil.drawWrappedText(graphics, 20,
						208 - 78, detailText);
				return;
			}
			textTicks = 0;
			inIntro = true;
			transitionTicks = 20;
			introText = null;
			detailText = null;
			introText = GraphicsUtil.skipFields(GraphicsUtil
					.unescape(GraphicsUtil.readResource("/introduce.txt")
							.toString()), selectedIndex);
		}
	}

	/**
	 * The background tile follows the cursor column, so index ranges from 0 to 4, matching the
	 * five gridImages. A 3x4 grid at 60x64 spacing covers 180x256, beyond the 176x208 screen.
	 */
	public final void drawTiles(Graphics graphics, int index) {
		for (int j = 0; j <= 2; j++)
			for (int i = 0; i <= 3; i++)
				graphics.drawImage(gridImages[index],
						60 * j, 64 * i, 0);
	}

	private Image passThrough(Image img) {
		return img;
	}

	/**
	 * The screen must not be painted after this, since resources is set to null.
	 */
	public final void release() {
		frameImage = null;
		leftBanner = null;
		rightBanner = null;
		titleImage = null;
		introText = null;
		detailText = null;
		for (int i = 0; i < 5; i++) {
			gridImages[i] = null;
		}
		resources = null;
		System.gc();
	}
}
