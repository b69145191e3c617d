/*
 * Static helpers for drawing and text on a fixed 176-pixel-wide screen: black bar fills, reading a
 * resource into a buffer, wrapping text by character count, turning backslash-u escapes into
 * characters, and cutting one field out of a semicolon-separated string. drawWrappedText leaves
 * its line length in the shared wrapWidth field.
 */
package com.cytenia.alnoZa.main;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GraphicsUtil {

	public static int wrapWidth = 0;
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Fills 18 bars that start every 10 pixels. A width of 10 covers x from 0 to 180.
	 */
	public static final void fillLeftBars(Graphics graphics, int width) {
		graphics.setColor(0);
		for (int i = 0; i < 18; i++) {
			graphics.fillRect(i * 10, 0, width, 208);
		}
	}

	/**
	 * Each bar ends at the next multiple of 10 and grows leftward as width grows.
	 */
	public static final void fillRightBars(Graphics graphics, int width) {
		graphics.setColor(0);
		for (int i = 0; i < 18; i++) {
			graphics.fillRect((i + 1) * 10 - width, 0, width, 208);
		}
	}

	/**
	 * Each byte read becomes one char without charset decoding. After an exception, the buffer
	 * holds what was read so far.
	 */
	public static final StringBuffer readResource(String name) {
		InputStream stream = null;
		StringBuffer buffer = null;
		try {
			stream = "c".getClass().getResourceAsStream(name);
			buffer = new StringBuffer();
			int i;
			while ((i = stream.read()) != -1) {
				buffer.append((char) i);
			}
		} catch (Exception e) {
			System.out.println(e);
		} finally {
			try {
				stream.close();
			} catch (Exception e) {
			}
		}
		return buffer;
	}

	public static final int drawWrappedText(Graphics g, int x, int y,
			String message) {
		int lcd_width = 176;

		int row = 0, i = 0;
		wrapWidth = (lcd_width - x - x) / font.stringWidth("wo");

		int fullLines = message.length() / wrapWidth;
		int rest = message.length() % wrapWidth;
		g.setFont(font);

		for (i = 0; i < fullLines; i++)
			g.drawSubstring(message, i * wrapWidth, wrapWidth, x, y + i * 15, 0);

		if (rest > 0)
			g
					.drawSubstring(message, fullLines * wrapWidth, rest, x, y + i
							* 15, 0);

		if (rest == 0)
			row = fullLines;
		else
			row = fullLines + 1;
		return row;
	}

	public static final String unescape(String str) {
		if (str == null)
			return "";

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			int ch = str.charAt(i);
			if (ch == '\\') {
				int snapshot = i;
				i += 2; // \ and u char
				while (str.length() > i && str.charAt(i) == 'u')
					i++;
				if (str.length() >= i + 4) {
					ch = Integer.parseInt(str.substring(i, i + 4), 16);
					i += 3; // 4-1
				} else {
					i = snapshot;
				}
			}
			sb.append((char) ch);
		}
		return sb.toString();
	}

	/**
	 * Drops totalSkipped fields, then returns the text up to the next semicolon, so a semicolon
	 * must follow.
	 */
	public static final String skipFields(String message, int totalSkipped) {
		for (int i = 0; i < totalSkipped; i++) {
			int p = message.indexOf(";") + 1;
			message = message.substring(p);
		}
		int p = message.indexOf(";");
		message = message.substring(0, p);
		return message;
	}

}
