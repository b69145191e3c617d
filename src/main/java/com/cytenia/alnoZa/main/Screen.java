package com.cytenia.alnoZa.main;

import javax.microedition.lcdui.Graphics;

/**
 * Base for each screen GameFlow switches between; every hook here does nothing.
 */
public abstract class Screen {
	public void paint(Graphics graphics) {
	}

	public void update() {
	}

	public void release() {
	}

	protected void keyReleased(int key) {
	}

	protected void keyPressed(int key) {
	}
}
