/*
 * Moves a 12x12 piece across a Board and draws it. init places the piece and starts it moving.
 * Each update call tries a sideways step of speedX and undoes it if the Board reports a collision.
 * Every stepDelay ticks the piece also drops by stepY, and a collision after that drop snaps it
 * onto the 12-pixel grid and stops it. The Board supplies the collision test, the sprite sheet,
 * the cell animations and the horizontal offsetX used when drawing; start makes a stopped piece
 * fall again.
 */
package com.cytenia.alnoZa.main;

import javax.microedition.lcdui.Graphics;

public final class Actor {
	private int x;
	private int y;
	private int prevX;
	private int prevY;
	private byte type;
	private int stepY;
	private int stepDelay;
	private int speedX;
	private Board world;
	private ImageBank imageBank;
	private Animation[] animations;
	private boolean moving;
	private boolean hidden;
	private int tick;

	public Actor(Board board) {
		this.world = board;
		this.imageBank = this.world.getSpriteSheet();
		this.animations = this.world.getCellAnimations();
	}

	public final void init(int x, int y, byte type,
			int stepY, int stepDelay) {
		this.x = x;
		this.y = y;
		this.type = type;
		this.stepY = stepY;
		this.stepDelay = stepDelay;
		this.moving = true;
	}

	/**
	 * Drawn while moving, or at any time when the board phase is 0. Types 1–4 use frames 0–3
	 * of sequence 0, and 5 and up use animations[type - 5]. offsetX shifts x only.
	 */
	public final void draw(Graphics graphics, int left, int top) {
		if ((this.moving) || (this.world.getPhase() == 0)) {
			// A hidden piece always shows frame 0 of sequence 13, whatever its type.
			if (this.hidden) {
				this.imageBank.drawFrame(graphics, 13, 0, this.x
						+ this.world.offsetX, this.y);
			} else if (this.type < 5) {
				this.imageBank.drawFrame(graphics, 0,
						this.type - 1, this.x + this.world.offsetX,
						this.y);
			} else {
				this.animations[(this.type - 5)]
						.draw(graphics, this.x + this.world.offsetX,
								this.y);
			}
		}
	}

	public final void update() {
		// tick also grows while the piece is stopped, so after start() the first update usually
		// reaches stepDelay at once and drops immediately.
		this.tick += 1;
		if (this.moving) {
			this.prevX = this.x;
			this.prevY = this.y;
			this.x += this.speedX;
			// Only the sideways step is undone here; the fall below still goes ahead even when the
			// piece is blocked sideways.
			if (this.world.collides(this)) {
				this.x = this.prevX;
			}
			// For example, with stepDelay 3 the piece drops stepY pixels on every third update,
			// and tick is reset to 0 each time.
			if (this.tick >= this.stepDelay) {
				this.tick = 0;
				this.y += this.stepY;
			}
			// The snap rounds prevY up to a multiple of 12. For example, prevY 30 gives 36 and
			// prevY 24 gives 24.
			if (this.world.collides(this)) {
				// snap onto the 12-pixel cell grid and stop falling
				this.y = ((this.prevY - 1)
						/ 12 * 12 + 12);
				// Once stopped, only start() resumes movement, and draw then shows the piece only
				// while the board phase is 0.
				this.moving = false;
			}
		}
	}

	public final int getX() {
		return this.x;
	}

	public final int getY() {
		return this.y;
	}

	public final int getWidth() {
		return 12;
	}

	public final int getHeight() {
		return 12;
	}

	public final byte getType() {
		return this.type;
	}

	public final void setSpeedX(int speedX) {
		this.speedX = speedX;
	}

	public final int getSpeedX() {
		return this.speedX;
	}

	public final void start() {
		this.moving = true;
	}

	/**
	 * All-or-nothing move: if the new spot collides, both coordinates go back. placeAt below sets
	 * the position without this test.
	 */
	public final void moveTo(int x, int y) {
		int oldX = this.x;
		int oldY = this.y;
		this.x = x;
		this.y = y;
		if (this.world.collides(this)) {
			this.x = oldX;
			this.y = oldY;
		}
	}

	public final void placeAt(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void setType(byte type) {
		this.type = type;
	}

	public final void setStepY(int stepY) {
		this.stepY = stepY;
	}

	public final boolean isMoving() {
		return this.moving;
	}

	/**
	 * Rectangles that only touch edges do not overlap.
	 */
	public final boolean overlapsRect(int left, int top, int width, int height) {
		// Uses the fixed 12x12 box; for example, an actor at x 0 and a rectangle with left 12
		// gives 0 + 12 <= 12, so no overlap.
		if ((this.y + getHeight() <= top) || (this.y >= top + height)
				|| (this.x + getWidth() <= left)
				|| (this.x >= left + width)) {
			return false;
		}
		return true;
	}

	public final boolean collidesWith(Actor other) {
		return overlapsRect(other.getX(), other.getY(),
				other.getWidth(), other.getHeight());
	}

	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
