/*
 * Steps through the frames of one ImageBank sequence by wall-clock time. advance moves on when
 * more time has passed than the sequence's total duration divided by its frame count, wrapping to
 * frame 0 and counting a loop. draw paints whichever frame is current.
 */
package com.cytenia.alnoZa.main;

import javax.microedition.lcdui.Graphics;

public final class Animation {
	private int frame;
	private int sequence;
	private ImageBank bank;
	private long lastFrameTime;
	private int loops;

	public Animation(ImageBank bank, int sequence, int frame) {
		this.bank = bank;
		// setSequence with force resets frame and loops, so the requested start frame must be
		// assigned after it.
		setSequence(sequence, true);
		this.frame = frame;
	}

	public final void setFrame(int frame) {
		this.frame = frame;
	}

	public final void setSequence(int sequence, boolean force) {
		// Without force, asking for the sequence already shown keeps its current frame and loop
		// count.
		if ((this.sequence != sequence) || (force)) {
			this.sequence = sequence;
			this.frame = 0;
			this.loops = 0;
		}
	}

	public final void reset() {
		this.frame = 0;
		this.loops = 0;
		this.lastFrameTime = 0L;
	}

	public final int getFrame() {
		return this.frame;
	}

	public final void draw(Graphics graphics, int x, int y) {
		this.bank.drawFrame(graphics, this.sequence, this.frame,
				x, y);
	}

	public final void advance() {
		// Sequences with one frame or zero duration never advance. For example, 400 ms over 4
		// frames gives 100 ms per frame; since lastFrameTime starts at 0, the first call advances
		// at once.
		if (this.bank.getFrameCount(this.sequence) > 1)
			if ((this.bank.getDuration(this.sequence) > 0)
					&& (System.currentTimeMillis() - this.lastFrameTime > this.bank
							.getFrameDuration(this.sequence))) {
				this.frame += 1;
				this.lastFrameTime = System.currentTimeMillis();
				if (this.frame >= this.bank.getFrameCount(this.sequence)) {
					this.frame = 0;
					this.loops += 1;
				}
			}
	}

	public final int getLoops() {
		return this.loops;
	}
}
