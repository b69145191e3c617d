/*
 * Plays a transition of 21 white horizontal bands that widen and thicken into a solid fill. Only
 * when GameFlow.playerWon is set does it then fade to black and show the player's portrait, name
 * image and a story text revealed one character at a time. All animation advances inside paint,
 * one step per repaint, and a key press first completes the text, then returns to state 0.
 */
package com.cytenia.alnoZa.main;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * story screen: a band transition, then a portrait with typed-out text
 */
public final class StoryScreen extends Screen {

	private int bandWidth;
	private int bandSpeed;
	private int bandHeight;
	private int waitFrames;
	private int fadeRed;
	private int fadeGreen;
	private int fadeBlue;
	private int imageIndex;
	private boolean typewriterEnabled;
	private String textToType;
	private int charsRemaining;
	private int charsTotal;
	private byte cursorBlink;

    /**
     * default construct
     */
	public StoryScreen() {
		bandWidth = 0;
		bandSpeed = 0;
		bandHeight = 1;
		waitFrames = 0;
		fadeRed = 255;
		fadeGreen = 255;
		fadeBlue = 255;
		imageIndex = 0;
		typewriterEnabled = true;
		textToType = null;
		charsRemaining = 0;
		charsTotal = 0;
		cursorBlink = 5;
		imageIndex = GameFlow.playerIndex;
		typewriterEnabled = GameFlow.playerWon;
		if (typewriterEnabled) {
			// Random.nextInt() % 2 gives -1, 0 or 1, and -1 is mapped to 1, so only /pw0.txt or
			// /pw1.txt is read.
			final int variant = new Random().nextInt() % 2;
			textToType = GraphicsUtil.skipFields(GraphicsUtil.unescape(GraphicsUtil.readResource("/pw" + (variant < 0 ? 1 : variant)
					+ ".txt").toString()), imageIndex);
			charsRemaining = textToType.length();
			charsTotal = charsRemaining;
		}
	}

    /**
     * paint the screen
     * @param g
     */
	public final void paint(final Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);
        // The width grows by 1, 2, 3 and so on per paint (1, 3, 6, 10 ...) and is set to 176, the
        // screen width, on a paint that finds it at 208 or more.
        if (bandWidth < 208) {
            bandSpeed++;
            bandWidth = bandWidth + bandSpeed;
		} else {
			bandWidth = 176;
		}
		g.setColor(fadeRed, fadeGreen, fadeBlue);
		for (int i = 0; i < 21; i++) {
            g.fillRect(0, i * 10, bandWidth, bandHeight);
        }
        // The later stages advance only on paints where bandWidth is exactly 176: first three
        // waiting paints, then bandHeight grows to 10 so the bands, spaced 10 apart, meet.
        if (bandWidth == 176) {
            if (waitFrames < 3) {
                waitFrames++;
            } else {
                if (bandHeight < 10) {
                    bandHeight++;
                } else if (typewriterEnabled) {
                    // Steps of 40 from 255 go 215, 175, 135, 95, 55, 15 and then 0; the portrait
                    // needs exactly 0.
                    if (fadeRed - 40 > 0) {
                        fadeRed -= 40;
                        fadeGreen -= 40;
                        fadeBlue -= 40;
                    } else {
                        fadeRed = 0;
                        fadeGreen = 0;
                        fadeBlue = 0;
                    }
                } else {
                    fadeRed = 0;
                    fadeGreen = 0;
                    fadeBlue = 0;
                }
            }
        }
		if (fadeRed == 0 && typewriterEnabled) {
			g.drawImage(ResourceLoader.getInstance().actorImages[imageIndex], 45, 30, 0);
            g.drawImage(ResourceLoader.getInstance().nameImages[imageIndex], 0, 100, 0);
            if (charsRemaining > 0) {
                // One character is revealed every fourth paint: cursorBlink counts from 3 down to
                // 0, then the next paint resets it and reveals one character. The starting value
                // of 5 reveals the first character at once.
                if (cursorBlink <= 3 && cursorBlink > 0) {
                    cursorBlink--;
                } else {
                    cursorBlink = 3;

                    charsRemaining--;
                }
            }
            g.setColor(0xff0000);
            GraphicsUtil.drawWrappedText(g, 20, 120, textToType.substring(0, charsTotal - charsRemaining));
        }
	}

    /**
     * event when a key press
     * @param keyCode
     */
	protected final void keyPressed(final int keyCode) {
		// Without a win the text is empty, so the first key leaves immediately.
		if (charsRemaining != 0) {
			charsRemaining = 0;
			fadeRed = 0;
			fadeGreen = 0;
			fadeBlue = 0;
			bandWidth = 176;
			return;
		}
		release();
		GameFlow.setState((byte) 0);
	}

	/**
	 * 释放图片和其他内存数据，然后调用gc回收内存
	 */
	public final void release() {
		textToType = null;
		System.gc();
	}
}
