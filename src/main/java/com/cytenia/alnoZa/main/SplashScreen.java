package com.cytenia.alnoZa.main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fills the 176x208 screen white and shows the first logo for 9 paints and the second for 15 more.
 * When elapsed reaches 25, it asks GameFlow for state 1. The constructor also touches the
 * ResourceLoader singleton. Key presses do nothing.
 */
public final class SplashScreen extends Screen {
	private Image[] logos = null;
	private boolean finished = false;
	private byte elapsed = 0;

	public SplashScreen() {
		logos = new Image[3];
		try {
			// Only two of the three slots are loaded; if a load throws, the remaining slots stay
			// null.
			for (int i = 0; i < 2; i++){
				logos[i] = Image.createImage("/logo" + i + ".png");
			}
		} catch (Exception e) {}
		
		ResourceLoader.getInstance();
	}

	public final void paint(Graphics graphics) {
		if (!this.finished) {
			this.elapsed = (byte) (this.elapsed + 1);
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, 176, 208);
			if (elapsed < 10) {
				graphics.drawImage(logos[0], 0, 0, 0);
				return;
			}
			if (elapsed < 25) {
				graphics.drawImage(logos[1], 0, 0, 0);
				return;
			}
			// Repeated calls for state 1 are ignored by GameFlow.setState, which acts only when
			// the state changes, except for state 5.
			GameFlow.setState((byte) 1);
			return;
		}
		GameFlow.setState((byte) 1);
	}

	protected final void keyPressed(int key) {
	}

	public final void release() {
		for (int i = 0; i < 3; i++)
			logos[i] = null;
		System.gc();
	}
}
