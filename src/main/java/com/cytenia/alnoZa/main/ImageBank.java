package com.cytenia.alnoZa.main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stores animation sequences. Each addFrames call appends one sequence of frame images with a
 * total duration and records the first frame's size, and later calls address sequences by the
 * order they were added in. Animation and Actor read frame counts and durations and draw single
 * frames through this bank. The static helpers cut a sheet into cells: cropImage copies one
 * rectangle into a new image, and splitImage crops a grid of equal cells.
 */
public final class ImageBank {
	private int count;
	private Image[][] frames;
	private int[] durations;
	private int[] widths;
	private int[] heights;

	public ImageBank(int capacity) {
		this.durations = new int[capacity];
		this.widths = new int[capacity];
		this.heights = new int[capacity];
		this.frames = new Image[capacity][];
	}

	public final void addFrames(Image[] images, int duration) {
		// The post-increment gives the index from before this call. When it reaches capacity, the
		// parallel arrays are grown through GameUtils with 1 before storing.
		int i = this.count++;
		if (i >= this.frames.length) {
			this.durations = GameUtils.growIntArray(this.durations, 1);
			this.widths = GameUtils.growIntArray(this.widths, 1);
			this.heights = GameUtils.growIntArray(this.heights, 1);
			this.frames = GameUtils.growImageArray(this.frames, 1);
		}
		this.durations[i] = duration;
		// The size comes from images[0], so an empty array throws ArrayIndexOutOfBoundsException
		// here.
		this.widths[i] = images[0].getWidth();
		this.heights[i] = images[0].getHeight();
		this.frames[i] = images;
	}

	public final int getFrameCount(int sequence) {
		return this.frames[sequence].length;
	}

	public final int getDuration(int sequence) {
		return this.durations[sequence];
	}

	public final int getFrameDuration(int sequence) {
		// Integer division: for example, 500 ms over 3 frames gives 166 ms per frame.
		return this.durations[sequence] / this.frames[sequence].length;
	}

	/**
	 * Null frames are skipped.
	 */
	public final void drawFrame(Graphics graphics, int sequence,
			int frame, int x, int y) {
		if (this.frames[sequence][frame] != null)
			graphics.drawImage(this.frames[sequence][frame],
					x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static final Image cropImage(Image source, int x,
			int y, int width, int height) {
		// A mutable MIDP image starts all white, so any part of the rectangle outside the source
		// stays white.
		Image cropped = Image.createImage(width, height);
		if ((x + width > source.getWidth())
				|| (y + height > source.getHeight())) {
			System.out.println("Warning: attempting extract using (" + x + "," + y + ","
					+ width + "," + height + ") when image is (" + source.getWidth() + ","
					+ source.getHeight() + ")");
		}
		// Drawing at (-x, -y) shifts the wanted rectangle to the crop's origin.
		cropped.getGraphics().drawImage(source, -x,
				-y, Graphics.TOP | Graphics.LEFT);
		return cropped;
	}

	public static final Image[] splitImage(Image source, int x,
			int y, int columns, int rows, int cellWidth,
			int cellHeight) {
		Image[] cells = new Image[columns * rows];
		int i = 0;
		// Cells are stored row by row: index is row * columns + column, so with 4 columns, row 1,
		// column 2 lands at 6.
		for (int j = 0; j < rows; j++)
			for (int k = 0; k < columns; k++)
				cells[(i++)] = cropImage(source, x + k
						* cellWidth, y + j * cellHeight, cellWidth,
						cellHeight);
		return cells;
	}
}
