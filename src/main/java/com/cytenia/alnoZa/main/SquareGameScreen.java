package com.cytenia.alnoZa.main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SquareGameScreen extends Screen {

	// Title image displayed at top
	public static Image titleImage = null;

	// X position the menu items slide towards
	private int baseX = 0;

	// 1 once the menu items have slid into place
	private int itemsReady = 0;

	// Sliding animation for loading menu items
	private static int slideOffset = 5;

	// Vertical position of the selection cursor while it drops in
	private static int dropY = -10;

	// Animation frame number for selector
	private static int frameIndex = 0;

	// Currently selected menu option
	public static int selectedIndex = 0;

	// Countdown before the selected option advances the stage
	private static int countdown = 255;

	// True once the selected option has been confirmed
	private boolean confirmed = false;

	// True while recoil animation is returning to start
	private boolean recoilReturning = false;

	// Current horizontal offset of the selected item
	private static int recoil = 0;

	// Drawing stage controlling transitions and animations
	private int stage = -1;

	// True when help text has finished scrolling
	private boolean textDone = false;

	// Vertical scroll position of help text
	private int textScroll = 0;

	// Loaded help text content shown in menu
	private String helpText = null;

	// True when user requested exiting the screen
	private boolean exitRequested = false;

	// Reference to the ResourceLoader instance
	private ResourceLoader resources = null;

	// Array holding menu item images
	private Image[] itemImages;

	// True after resources have fully loaded
	private boolean loaded = false;

	// Background image displayed behind menu
	private Image backImage = null;

	// Constructor loads required images, fills the item images array and sets the layout position
	public SquareGameScreen() {

		// Load the title image resource
		titleImage = GameUtils.loadImage("a");
		
		// Load background image
		backImage = GameUtils.loadImage("k");

		// Allocate array for 8 menu item images
		itemImages = new Image[8];

		// Load a spritesheet image containing multiple menu items
		Image image = GameUtils.loadBinaryImage("a.bin", ResourceLoader.menuOffsets[0]);

		// Extract first 5 menu item images from spritesheet
		for (int i = 0; i < 5; i++) {
			// Item i is the 69x16 strip at y = i * 16, for example item 3 covers rows 48 to 63.
			itemImages[i] = ImageBank.cropImage(image, 0, i * 16, 69, 16);
		}

		// Load remaining 3 menu item images from individual resources
		for (int i = 5; i < 8; i++) {
			itemImages[i] = GameUtils.loadImage("a" + i);
		}

		// Initialize starting X position for item rendering
		baseX = 88;
	}
	
	public final void paint(Graphics g) {
	    
		//Background
		g.drawImage(backImage, 0, 0, 0);
		
		// Draw title image above menu items
		g.drawImage(titleImage, baseX - 65, 20, 0);

		// Drawing loading progress bar if resources not loaded
		if (!ResourceLoader.loaded) {
			g.setColor(0x0000ff); // blue border
			g.drawRect(20, 158, 120, 10);
			g.setColor(0xff0000); // red fill for load progress
			// The fill stays inside the border while progress is 119 or less.
			g.fillRect(21, 159, ResourceLoader.progress, 9);
		} else {
			// Draw menu items and cursor if loading complete
			if (resources == null)
				resources = ResourceLoader.getInstance();
			drawItems(g);
			drawCursor(g);
		}

		// If animation stage has started, draw the transition for the current stage
		if (stage >= 0) {
			GraphicsUtil.fillLeftBars(g, stage);

			// If help text selected and animation done, handle scrolling or exiting
			if (selectedIndex == 0 && stage == 14) {
				g.setColor(0xffffff);
				g.drawString("\u6309\u4efb\u610f\u952e", 60, 10, 0);
				// Scroll background text slowly
				if (!textDone && textScroll < 250) {
					// The clip keeps the scrolling text below y = 28, clear of the prompt drawn at
					// y = 10. Text starts at y = 208 and rises 1 px per frame.
					g.setClip(0, 28, 176, 198);
					GraphicsUtil.drawWrappedText(g, 10, 208 - textScroll, helpText);
					textScroll++;
					if (textScroll >= 250) {
						textDone = true;
					}
				} else {
					g.setClip(0, 28, 176, 198);
					GraphicsUtil.drawWrappedText(g, 10, 208 - textScroll, helpText);
					// Exit on any key after scroll complete
					if (exitRequested) {
						release();
						GameFlow.setState((byte) 0);
					}
				}

				// If option 1 selected, advance stage, then release the screen, read player data and switch state
			} else if (selectedIndex == 1) {
				// For option 1 the stage is also advanced here, once per frame.
				if (stage < 14) {
					stage++;
				} else if (stage >= 14) {
					release();
					GameFlow.readPlayer();
					GameFlow.setState((byte) 0);
				}
			}
		}

		// Mark loading as complete after load done
		if (!loaded && ResourceLoader.loaded)
			loaded = true;
	}
	
	private void drawItems(Graphics g) {
		for (int i = 0; i < 5; i++) {
			// Calculate item X position
			int x = i * 20;
			// Slide in item from right to correct menu position
			if (176 + x - slideOffset > baseX - 35) {
				slideOffset += 5;
				g.drawImage(itemImages[i], 176 + x - slideOffset, 93 + i * 20, 0);
			} else {
				itemsReady = 1; // once all items reached, mark ready
				if (selectedIndex == i) {
					if (confirmed) {
						// Draw confirmed item at its current offset
						g.drawImage(itemImages[i], (baseX - 40) + recoil, 93 + i * 20, 0);
						// From 255, minus 20 per frame, the countdown goes negative after 13
						// frames (255 - 260 = -5). From then on the stage rises by one each frame
						// until it reaches 14.
						countdown -= 20;

						// When the countdown runs out, move to next stage and load help text on the last stage
						if (countdown < 0 && stage < 14) {
							stage++;
							if (stage == 14) {
								helpText = GraphicsUtil.unescape(GraphicsUtil.readResource("/back.txt").toString());
							}
						}
					} else {
						// Move selected item forward
						if (!recoilReturning && recoil < 10) {
							recoil++;
						} else
							recoilReturning = true;

						// Move selected item back
						if (recoilReturning && recoil > 0) {
							recoil--;
						} else
							recoilReturning = false;

						g.drawImage(itemImages[i], (baseX - 40) + recoil, 93 + i * 20, 0);
					}
				} else {
					// Draw non-selected items normally
					g.drawImage(itemImages[i], baseX - 35, 93 + i * 20, 0);
				}
			}
		}
	}
	
	private void drawCursor(Graphics g) {
		if (itemsReady == 1) {
			// Animate selector frame, each image shown for 3 frames
			if (frameIndex == 8)
				frameIndex = 0;
			else
				frameIndex++;

			// Animate selector dropping down to selected menu item
			if (dropY < 88)
				dropY += 10;
			else
				dropY = 88;

			// Draw cursor image on selected menu item
			g.drawImage(itemImages[5 + frameIndex / 3], 31, dropY + 20 * selectedIndex,
					0);
		}
	}

	protected final void keyPressed(int keyCode) {
		if (ResourceLoader.loaded) {
			if (textDone) {
				switch (keyCode) {
				case -1:
					// Key -1 scrolls back in steps of 5 until textScroll is 100 or less.
					if (textScroll > 100)
						textScroll -= 5;
					break;
				case -2:
					if (textScroll < 230)
						textScroll += 5;
					break;
				case -5:
				default:
					exitRequested = true; // exit help text mode on any other key
					break;
				}
			}

			// Past stage 10, a key press ends the help text scrolling
			if (stage >= 10) {
				// The first key press at stage 10 or later only ends the scroll. Exit is requested
				// only by a later press, because the textDone check above runs first.
				if (!textDone) {
					textDone = true;
				} 
			} else if (!confirmed) {
				// Once a choice is confirmed, keys wait for its countdown to end.
				switch (keyCode) {
				case -1:
					// Move selection up
					if (selectedIndex > 0)
						selectedIndex--;
					break;

				case -2:
					// Move selection down
					if (selectedIndex < 4)
						selectedIndex++;
					break;

				case -5:
				case -6:

					// Handle selection option choice
					switch (selectedIndex) {

					// Start new game animation
					case 0:
						confirmed = true;
						// Starting at 5, the confirmed item is drawn at baseX - 40 + 5 = 53, the
						// same x as the unselected items.
						recoil = 5;
						GameFlow.clearSnapshot();
						ResourceLoader.getInstance().beaten=null;
						break;

					// Continue game animation
					case 1:
						confirmed = true;
						recoil = 5;
						break;

					// Options 2 and 3 switch to state 5
					case 2:
					case 3:
						GameFlow.setState((byte) 5);
						break;

					// Exit game
					case 4:
						SoundManager.getInstance();
						GameFlow.midlet.notifyDestroyed();
						break;

					default:
						break;
					}
				}
			}
		}
	}
	
	/**
	 * titleImage is static, so this clears it for every instance. paint must not run after this,
	 * since the images are now null.
	 */
	public final void release() {
		// Release references to help allow garbage collection
		titleImage = null;

		for (int i = 0; i < 8; i++) {
			itemImages[i] = null;
		}
		helpText = null;
		resources = null;
		backImage=null;
		System.gc();
	}

}
