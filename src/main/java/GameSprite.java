/*
 * Builds a game object from a short config array whose first entry, the kind, picks its sprite,
 * animation and behaviour in configure. paint dispatches on kind to draw text, a digit string, a
 * filled rectangle, a repeating strip, particle children, or else the current animation frame
 * shifted by the caller's x and y. update moves the object toward its target, or applies velocity
 * and acceleration, then advances the animation and runs per-kind patrol logic. stop and
 * decrementPause switch some kinds to a one-shot end animation; the update after it finishes
 * clears active. Kind 146 owns child sprites, each with its own countdown in timers.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameSprite extends FrameRenderer {
	public int kind = 0;
	public int serial = 0;
	public int frame = -1;
	public int extra = 0;
	public BitmapFont sprite;
	public GameSprite[] children;
	public Vector events = null;
	public int hits = 0;
	public int step = 10;
	public boolean finished = false;
	public int animSet = -1;
	public int tile = -1;
	private int animLoops = 0;
	private int flags = 0;
	private int color = 0;
	private int width = 0;
	private int height = 0;
	public int targetX = 0;
	public int targetY = 0;
	public int stepX = 0;
	public int stepY = 0;
	public int offsetX = 0;
	public int offsetY = 0;
	/**
	 * Shared counter for serial; it is bumped on every configure call, so reconfiguring an object
	 * gives it a new serial.
	 */
	private static int nextSerial = 0;
	public int boxHeight = 0;
	public int textIndex = 0;
	public int mode = 0;
	public int layer = 0;
	public StringBuffer text = new StringBuffer(50);
	public int[] charMap;
	public int align = 0;
	public String[] lines;
	public int lineIndex;
	public String label = "";
	public int moveSpeed;
	public int velocityX;
	public int velocityY;
	public int accelX;
	public int accelY;
	public boolean active = true;
	public boolean stopped = false;
	public int pauseCount = 0;
	/**
	 * Parallel to children and created only for kind 146 by initParticles; tickTimers and
	 * drawParticles need both arrays to be set.
	 */
	private long[] timers;

	public GameSprite() {

	}

	/**
	 * Expected layout: [0] kind, [1] x, [2] y, and any further entries read by the kind's own
	 * branch.
	 */
	public GameSprite(short[] config) {
		this.configure(config);
	}

	public void configure(short[] config) {

		this.kind = config[0];
		this.serial = nextSerial++;
		this.posX = config[1];
		this.posY = config[2];
		// Target starts equal to the position, so atTarget is true and update moves nothing until
		// a target is set.
		this.targetX = this.posX;
		this.targetY = this.posY;
		
		this.flags = 0;
		this.sprite = null;
		this.animSet = -1;
		this.animLoops = -1;
		this.tile = -1;
		this.frame = -1;
		this.velocityX = 0;
		this.velocityY = 0;
		this.accelX = 0;
		this.accelY = 0;
		this.active = true;
		this.stopped = false;
		this.pauseCount = 0;
		this.stepX = 0;
		this.stepY = 0;
		this.offsetX = 0;
		this.offsetY = 0;
		this.children = null;
		this.hits = 0;
		this.step = 10;
		// Any kind not listed falls to default, which loads sprite 4 and plays animation 0 once.
		switch (this.kind) {
			case 1:
				GameState.loadSprite(1);
				this.sprite = GameState.sprites[1];
				break;
				
			case 7:
				GameState.loadSprite(0);
				this.sprite = GameState.sprites[0];
				break;
				
			case 10:
				GameState.loadSprite(2);
				this.sprite = GameState.sprites[2];
				break;
				
			case 15:
				// Kind 15 draws its text right away during configure, using config[3] and
				// config[4].
				this.boxHeight = config[3];
				this.textIndex = config[4];
				TextRenderer.drawTextLeft(TextRenderer.getText(this.textIndex), this.boxHeight, this.posX, this.posY);
				break;
				
			case 50:
				this.layer = config[3];
				break;
				
			case 51:
				// This branch and several below read GameState.sprites without calling loadSprite
				// first, so that slot must already be filled; a null slot skips setSprite and
				// setAnim below.
				this.sprite = GameState.sprites[7];
				this.setTile(6);
				this.align = config[3];
				break;
				
			case 52:
				GameState.loadSprite(9);
				this.sprite = GameState.sprites[9];
				this.align = config[3];
				break;
				
			case 100:
				this.setPosition(config[2], config[3]);
				this.width = config[4];
				// Kind 100 reads config[4] and config[5], so its config needs at least six
				// entries.
				this.height = config[5];
				this.color = 0;
				break;
				
			case 101:
				break;
				
			case 102:
				this.sprite = GameState.sprites[3];
				this.animSet = 0;
				this.animLoops = -1;
				this.mode = 0;
				this.pauseCount = 1;
				break;
				
			case 104:
				GameState.loadSprite(4);
				this.sprite = GameState.sprites[4];
				this.animSet = 1;
				this.animLoops = -1;
				break;
				
			case 126:
				this.sprite = GameState.sprites[11];
				this.animSet = 0;
				this.animLoops = -1;
				this.mode = 1;
				break;
				
			case 127:
				this.sprite = GameState.sprites[11];
				this.animSet = 4;
				this.animLoops = -1;
				this.mode = 2;
				break;
				
			case 128:
				this.sprite = GameState.sprites[5];
				this.animSet = 1;
				this.animLoops = -1;
				this.mode = 0;
				this.targetX = 0;
				this.pauseCount = 1;
				// Target x is 0, so the object starts walking left at this speed; update then
				// turns it around at each end.
				this.moveSpeed = LayoutMetrics.borderWidth;
				break;
				
			case 129:
				this.sprite = GameState.sprites[10];
				this.animSet = 0;
				this.animLoops = -1;
				this.mode = 1;
				this.pauseCount = 1;
				break;
				
			case 140:
				this.sprite = GameState.sprites[11];
				this.animSet = 0;
				this.animLoops = -1;
				this.mode = 1;
				break;
				
			case 141:
				this.sprite = GameState.sprites[11];
				this.animSet = 0;
				this.animLoops = -1;
				this.mode = 1;
				break;
				
			case 142:
				GameState.loadSprite(4);
				this.sprite = GameState.sprites[4];
				this.animSet = 0;
				this.animLoops = -1;
				break;
				
			case 143:
				this.sprite = GameState.sprites[11];
				this.animSet = 2;
				this.animLoops = -1;
				this.mode = 1;
				break;
				
			case 144:
				this.sprite = GameState.sprites[11];
				this.animSet = 8;
				this.animLoops = -1;
				this.mode = 2;
				break;
				
			case 145:
				GameState.loadSprite(15);
				this.sprite = GameState.sprites[15];
				break;
				
			case 146:
				GameState.loadSprite(16);
				this.sprite = GameState.sprites[16];
				this.initParticles();
				break;
				
			case 147:
				this.sprite = GameState.sprites[11];
				this.animSet = 10;
				this.animLoops = -1;
				this.mode = 1;
				break;
				
			case 148:
				this.sprite = GameState.sprites[11];
				this.animSet = 6;
				this.animLoops = -1;
				this.mode = 1;
				this.pauseCount = 1;
				break;
				
			case 999:
				this.mode = 0;
				break;
				
			default:
				GameState.loadSprite(4);
				this.sprite = GameState.sprites[4];
				this.animSet = 0;
				this.animLoops = 1;
		}

		// setSprite must come before setAnim so the superclass has the sprite when the animation
		// is chosen.
		if (this.sprite != null) {
			this.setSprite(this.sprite);
			this.setAnim(this.animSet, this.animLoops);
		}
	}
	
	public void paintAt(Graphics g, int x, int y) {
		// applyFrame draws at the stored position, so the position is swapped for x and y and
		// restored afterwards. Without an animation, a tile set by setTile is drawn instead.
		if (this.currentSprite() != null && this.currentIndex() >= 0) {
			int ox = this.posX;
			int oy = this.posY;
			this.posX = x;
			this.posY = y;
			this.applyFrame(g);
			this.posX = ox;
			this.posY = oy;
		} else if (this.tile >= 0) {
			this.sprite.drawFrame(g, this.tile, x, y, this.flags, 0, 0, false);
		}
	}
	
	public void paint(Graphics g, int x, int y) {
		if (this.hasFlag(64))
			return; //not visible, do not draw
		
		int px = this.posX + this.offsetX;
		int py = this.posY + this.offsetY;
		BitmapFont s = null;
		String t = null;
		int d = 0, f = 0;
		
		// The clip is reset to the full 240x320 screen on every paint.
		g.setClip(0, 0, 240, 320);
		
		switch (this.kind) {
			case 15:
				TextRenderer.setFontIndex(0);
				if (TextRenderer.updateMessage()) {
					TextRenderer.drawMessageImage(g, null, 0);
				}
				return;
				
			case 51:
				// Two passes are made: the first sums glyph widths into f and keeps the tallest
				// height in h; the second draws. Align bit 32 lifts the text by its full height
				// and bit 2 by half; bit 8 moves it left by its full width and bit 1 by half. For
				// example, "12" with 8-pixel glyphs and align 1 gives f = 16, so px moves left by
				// 8.
				f = d = 0;
				int h = 0;
				for (int i = 0; i < this.text.length(); i++) {
					char dig = this.text.charAt(i);
					try {
						int tid = this.mapChar(dig);
						if (tid >= 0) {
							this.setTile(tid);
							f += this.currentSprite().charWidth(tid);
							int th = this.currentSprite().charHeight(tid);
							if (th > h)
								h = th;
						}
					} catch (Exception ignored) {}
				}
					
				if ((this.align & 32) != 0) {
					py -= h;
				} else if ((this.align & 2) != 0) {
					py -= h >> 1;
				}
				
				if ((this.align & 8) != 0) {
					px -= f;
				} else if ((this.align & 1) != 0) {
					px -= f >> 1;
				}
					
				for (int i = 0; i < this.text.length(); i++) {
					char dig = this.text.charAt(i);
					try {
						int tid = this.mapChar(dig);
						if (tid >= 0) {
							this.setTile(tid);
							this.paintAt(g, px + d, py);
							d += this.currentSprite().charWidth(tid);
						}
					} catch (Exception ignored) {}
				}
				return;

			case 52:
				if (this.lines != null && this.lineIndex < this.lines.length) {
					t = this.lines[this.lineIndex];
		
					// The line shown is lineIndex into lines; nothing is drawn once lineIndex
					// reaches the end.
					TextRenderer.drawLabeledBox(g, t, this.label, this.posX, this.posY, 192, 160, 19);
				}
				return;

			case 100:
				TextRenderer.setClipArea(g, px - x, py - y, this.width, this.height);
				g.setColor(this.color);
				g.fillRect(px - x, py - y, this.width, this.height);
				return;
				
			case 145:
				s = this.sprite;
				// Frames 0, 1, 2 are repeated across one screen width, each step being the width
				// of frame 0. With d = 100 they land at 0, 100 and 200. charWidth(0) must be
				// positive or the loop does not end.
				d = s.charWidth(0);

				int maxX = px - x + 240;
				for (int i = px - x, j = 0; i < maxX; i += d, j++) {
					s.drawFrame(g, j % 3, i, py - y, 0);
				}
				return;

			case 146:
				this.drawParticles(g);
				return;
		}
		
		s = this.currentSprite();
		if (s == null)
			return;

		
		// Sets frame before drawing; frame is -1 unless set elsewhere.
		s.setFrame(this.frame);
		this.paintAt(g, px - x, py - y);
	}

	public void update() {
		int ox = this.posX;
		int oy = this.posY;
		// Checked before this update advances the animation, so deactivation happens one update
		// after a stopped object's animation ends.
		boolean finished = this.isStopped();
		
		if (this.stopped && finished) {
			this.active = false;
			this.stopped = false;
		}

		// Moving toward a target takes priority; velocity is added only at the target, and
		// acceleration is added to velocity after each move.
		if (!this.atTarget()) {
			this.moveTowardTarget(this.moveSpeed);
		} else if (this.velocityX != 0 || this.velocityY != 0 || this.accelX != 0 || this.accelY != 0) {
			this.setPosition(this.posX + this.velocityX, this.posY + this.velocityY);
			this.velocityX += this.accelX;
			this.velocityY += this.accelY;
		}
			
		// Flag 16 freezes both the animation and the per-kind behaviour below.
		if (!this.hasFlag(16) && this.sprite != null) {
			this.refresh();
			
			switch (this.kind) {
				case 128:
					// ox is the x from before this update's move, so it gives the direction of the
					// step that just reached the target. After a rightward arrival the target
					// becomes 0 with animation 1. Otherwise animation 0 is set and the target
					// becomes 240 - bounds[2] + bounds[0]; with bounds[0] = 10 and bounds[2] = 40
					// that is 210.
					if (this.stopped || !this.atTarget())
						return;
					if (ox < this.posX) {
						this.targetX = 0;
						this.setAnim(1);
					} else {
						this.setAnim(0);
						this.fillBounds(GameState.bounds);
						this.targetX = 240 - GameState.bounds[2] + GameState.bounds[0];
					}
					return;
					
				case 126:
				case 127:
				case 144:
					if (finished)
						this.selectAnim();
					return;
					
				case 140:
					// On arrival the target shifts by stepX against the direction just travelled,
					// so the object swings back and forth; a stepX of 0 leaves it still.
					if (this.atTarget()) {
						if (ox < this.posX)
							this.targetX -= this.stepX;
						else
							this.targetX += this.stepX;
					}
					
					if (finished)
						this.selectAnim();
					return;
					
				case 141:
					if (this.atTarget()) {
						if (oy < this.posY)
							this.targetY -= this.stepY;
						else
							this.targetY += this.stepY;
					}
					
					if (finished)
						this.selectAnim();
					return;
					
				case 146:
					// Each update takes 70 off every child's countdown.
					this.tickTimers(70L);
			}
			
		}
	}

	public void refresh() {
		if (this.currentSprite() != null && this.currentIndex() >= 0) {
			this.advance();
		}
	}

	public boolean isStopped() {
		return this.isFinished(false);
	}

	public boolean isFinished(boolean waitAnim) {
		// With waitAnim true, an endlessly looping animation (loops -1) also counts as finished,
		// so it cannot block a waiter.
		return this.currentIndex() < 0 || this.isDone() || (waitAnim && animLoops == -1);
	}


	public void setSprite(BitmapFont sprite) {
		this.sprite = sprite;
		super.setSprite(sprite);
	}

	public void setAnim(int anim, int loops) {
		this.animLoops = loops;
		super.setAnim(anim, loops);
	}

	/**
	 * Drops the animation selection so paintAt draws the tile instead.
	 */
	public void setTile(int t) {
		this.tile = t;
		if (this.currentSprite() != null)
			super.setAnim(-1);
	}
	
	public boolean hasFlag(int bits) {
		return (this.flags & bits) != 0;
	}
	
	
	/**
	 * Each axis moves separately by up to step and is clamped so it never overshoots. With posX 5,
	 * target 12 and step 10, posX becomes 15, which is clamped to 12.
	 */
	public void moveTowardTarget(int step) {
		if (this.posY < this.targetY) {
			this.posY += step;
			if (this.targetY < this.posY)
				this.posY = this.targetY;
		} else if (this.posY > this.targetY) {
			this.posY -= step;
			if (this.targetY > this.posY)
				this.posY = this.targetY;
		}
		
		if (this.posX < this.targetX) {
			this.posX += step;
			if (this.targetX < this.posX)
				this.posX = this.targetX;
		} else if (this.posX > this.targetX) {
			this.posX -= step;
			if (this.targetX > this.posX)
				this.posX = this.targetX;
		}
	}
	
	public boolean atTarget() {
		return this.posX == this.targetX && this.posY == this.targetY;
	}
	
	
	public void fillBounds(int [] rect) {
		if (this.currentIndex() >= 0) {
			this.sprite.fillFrame(rect, this.currentIndex(), this.currentFrame(), this.posX, this.posY, this.flags);
		} else if (this.tile >= 0) {
			this.sprite.fillTile(rect, this.tile, this.posX, this.posY, this.flags);
		}
	}
	
	/**
	 * Also resets the target, which cancels any move in progress.
	 */
	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
		this.targetX = this.posX;
		this.targetY = this.posY;
	}
	
	
	public void setNumber(int value) {
		this.text.delete(0, this.text.length());
		this.text.append(value);
	}

	private int digitValue(char digit) {
		// ':' maps to 10. Any other character below '0' or above ':' maps to 0, so it draws as the
		// glyph for '0'.
		if (digit == ':')
			return 10;
		
		int d = digit - '0';
		if (d < 0 || d > 10)
			d = 0;
		return d;
	}

	private int mapChar(char digit) {
		int id = this.digitValue(digit);
		// Returns -1, which paint skips, when there is no charMap or the value has no entry in it.
		if (this.charMap != null && id >= 0 && id < this.charMap.length)
			return this.charMap[id];
		else
			return -1;
	}

	public void setCharMap(int[] map) {
		this.charMap = map;
	}
	
	public void stop() {
		// Repeat calls do nothing until update clears stopped. Kinds 128, 129 and 148 switch to a
		// one-shot animation; kind 128 also changes sprite and freezes in place.
		if (this.stopped)
			return;
		
		switch (this.kind) {
			case 128:
				this.setSprite(GameState.sprites[4]);
				this.setAnim(2, 1);
				this.targetX = this.posX;
				this.moveSpeed = 0;
				break;
				
			case 129:
				this.setAnim(1, 1);
				break;
				
			case 148:
				this.setAnim(7, 1);
				break;
		}
		
		this.stopped = true;
		this.pauseCount = 0;
	}
	
	public void decrementPause() {
		// pauseCount counts down to stop; a count that is already 0 or less stops on the first
		// call.
		this.pauseCount--;
		if (this.pauseCount <= 0) 
			this.stop();
	}

	/**
	 * Restarts the kind's base animation; unlisted kinds get -1.
	 */
	public void selectAnim() {
		int a = -1;

		switch (this.kind) {
			case 126:
			case 140:
			case 141:
				a = 0;
				break;
				
			case 127:
				a = 4;
				break;
				
			case 129:
				a = 0;
				break;
				
			case 143:
				a = 2;
				break;
				
			case 144:
				a = 8;
				break;
				
			case 147:
				a = 10;
				break;
				
			case 148:
				a = 6;
				break;
		}

		this.setAnim(a);
	}
	
	/**
	 * Plays each kind's counterpart animation once; kinds 129, 147 and 148 reuse their base
	 * animation.
	 */
	public void selectReverseAnim() {
		int a = -1;

		switch (this.kind) {
			case 126:
			case 140:
			case 141:
				a = 1;
				break;
				
			case 127:
				a = 5;
				break;
				
			case 129:
				a = 0;
				break;
				
			case 143:
				a = 3;
				break;
				
			case 144:
				a = 9;
				break;
				
			case 147:
				a = 10;
				break;
				
			case 148:
				a = 6;
				break;
		}
		this.setAnim(a, 1);
	}
	
	private void initParticles() {
		BitmapFont s = GameState.sprites[16];
		int [] xywh = new int [4];
		
		s.readFrameSize(xywh, 0, 0, 0, 0);
		// n is the number of frame-sized cells that tile the 240x320 screen. A 40x40 frame gives 6
		// * 8 = 48; frame width and height must be nonzero.
		int n = 240 / xywh[2] * (320 / xywh[3]);
		this.children = new GameSprite[n];
		this.timers = new long[n];
		
		// stride through the 3x3 screen cells so particles spread over all of them
		int d = n % 9;
		if (d != 0) {
			// With n = 48, n % 9 is 3, so d is 3, then 3 + 8 % 3 = 5. A stride of 5 modulo 9
			// visits all nine cells before repeating.
			d = 9 / d;
			if (9 % d != 1) 
				d += (8 % d);
		} else {
			d = 1;
		}

		int j = ResourceLoader.randomRange(0, 9);
		
		for (int i = 0; i < n; ++i, j = (j + d) % 9) {
			// Kind 101 loads no sprite, so the particle's sprite is set by hand right after.
			GameSprite c = new GameSprite(new short[]{101, 0, 0});
			c.setSprite(s);
			int px = (j % 3) * 80;
			int py = (j / 3) * 106;
			// Each particle sits in an 80x106 screen cell, at a random offset within that cell's
			// upper-left part.
			c.setPosition(px + ResourceLoader.randomRange(0, 40), py + ResourceLoader.randomRange(0, 53));
			
			this.children[i] = c;
			// Random starting delays keep the particles from firing together.
			this.timers[i] = ResourceLoader.randomRange(0, 1000);
		}
	}
	
	private void tickTimers(long delta) {
		int n = this.children.length;
		for (int i = 0; i < n; ++i) {
			GameSprite c = this.children[i];
			
			// A child whose countdown has run out is updated each tick until its animation is
			// done. It then gets a new random delay and its animation is cleared. When a countdown
			// first reaches 0, animation 0 starts once with a random frame.
			if (this.timers[i] <= 0) {
				if (c.isDone()) {
					this.timers[i] = ResourceLoader.randomRange(0, 1000);
					c.setAnim(-1);
				} else {
					c.update();
				}
			} else {
				this.timers[i] -= delta;
				if (this.timers[i] <= 0) {
					c.setAnim(0, 1);
					c.frame = ResourceLoader.randomRange(-1, 3);
				}
			}
		}
	}
	
	private void drawParticles(Graphics g) {
		int n = this.children.length;
		for (int i = 0; i < n; ++i) {
			// Children are positioned in screen coordinates, so no offset is passed.
			this.children[i].paint(g, 0, 0);
		}
	}
	
	
}
