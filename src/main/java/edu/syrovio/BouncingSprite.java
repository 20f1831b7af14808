/*
 * Animates an image as a ball that drops, squishes, springs back and rises, cycling through four
 * states of several frames each. update advances the frame at a fixed interval. render has
 * renderBuffer draw the current frame into a cached ARGB image and then paints it. Any change to
 * size or step count recomputes the pixel offsets and drops the cache.
 */
package edu.syrovio;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * the bouncing sprite is an active sprite that has the
 * sprite bouncing animation.
 * 
 * 
 *
 */

public class BouncingSprite extends ActiveSprite {

	private static final int DROP = 0;
	private static final int SQUISH = 1;
	private static final int BOUNCE = 2;
	private static final int RISE = 3;

	/**
	 * Frames per state; also the percentage the image shrinks by in calcSteps, and a quarter of
	 * the cache length.
	 */
	private int steps = 20;

	private int state = DROP;
	private int step = 0;

	/**
	 * Frames skipped per advance; with 20 steps and speed 5, each state shows steps 0, 5, 10 and
	 * 15.
	 */
	private int speed = 5;

	private int miniWidth;
	private int miniHeight;
	private int xstep;
	private int ystep;
	/**
	 * Minimum gap between advances, in the units of the time passed to update.
	 */
	private float rate = 4e7f;

	/**
	 * Frame cache indexed by steps * state + step and filled lazily by renderBuffer.
	 */
	private BufferedImage[] buffers = null;

	public BouncingSprite(Image im) {
		super(im);
		calcSteps();
		updateable = true;
		bufferedImage = null;
	}

	/***
	 * create a bouncing sprite from an active sprite, sharing the
	 * image of that sprite.
	 * @param as the sprite whose image is used
	 */
	public BouncingSprite(ActiveSprite as) {
		this(as.getImage());
	}

	/**
	 * Shrinks the size by steps percent and spreads the difference over the frames. E.g. height
	 * 100, width 50 and 20 steps give ystep 20 / 20 = 1 and xstep 10 / 20 = 0, which is clamped to
	 * 1 so each frame still moves.
	 */
	private final void calcSteps() {
		miniHeight = height * (100 - steps) / 100;
		miniWidth = width * (100 - steps) / 100;
		xstep = (width - miniWidth) / steps;
		ystep = (height - miniHeight) / steps;
		if (xstep == 0) {
			xstep = 1;
		}
		if (ystep == 0) {
			ystep = 1;
		}
	}

	/***
	 * used by rendering to get the correct bouncing sprite image. 
	 */
	public final void renderBuffer() {
		if (buffers == null) {
			buffers = new BufferedImage[steps * 4];
		}
		if (buffers[steps * state + step] == null) {
			buffers[steps * state + step] = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

			Graphics2D ig2 = buffers[steps * state + step].createGraphics();
			switch (state) {
			case DROP: 
				// Dropping: a fixed reduced size, centred across and sliding down one ystep per
				// step.
				ig2.drawImage(image, steps / 2 * xstep, step * ystep, width - steps * xstep, height - steps * ystep,
						null);
				break;
			case SQUISH: // squish
				// Squishing: starts below the drop and grows wider and shorter as step rises; with
				// the sizes above it is 30 + step wide and 80 - step high.
				ig2.drawImage(image, (steps / 2 - step / 2) * xstep, (steps + step) * ystep, width + (step - steps)
						* xstep, height - (steps + step) * ystep, null);
				break;
			case BOUNCE: // bounce

				ig2.drawImage(image, (step / 2) * xstep, (2 * steps - step) * ystep, width - (step * xstep), height
						+ (step - steps - steps) * ystep, null);
				break;
			case RISE: // rise
				ig2.drawImage(image, steps / 2 * xstep, (steps - step) * ystep, width - steps * xstep, height - steps
						* ystep, null);
				break;
			default:
				state = DROP;
				buffers[steps * state + step] = null;
				renderBuffer();
			}
		}

	}

	@Override
	public void update(long time) {
		if (time - lastTime > rate) {
			step+=speed;
			// Past the last frame, move to the next state, wrapping from RISE back to DROP.
			if (step >= steps) {
				step = 0;
				state++;
				state = (state > RISE) ? DROP : state;
			}
			lastTime = time;
			// Frames are cached only until the next advance.
			buffers = null;
		}

	}

	@Override
	public void setHeight(int height) {
		super.setHeight(height);
		// Frame size and offsets depend on the height, so the cached frames no longer match.
		calcSteps();
		buffers = null;
	}

	@Override
	public void setWidth(int width) {
		super.setWidth(width);
		calcSteps();
		buffers = null;
	}

	public void setSteps(int steps) {
		this.steps = steps;
		calcSteps();
		// The cache length depends on steps, so the cache must be rebuilt.
		buffers = null;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	@Override
	public void render(Graphics2D g2) {
		render(g2, xpos, ypos);
	}

	@Override
	public void render(Graphics2D g2, int x, int y) {
		renderBuffer();
		g2.drawImage(buffers[steps * state + step], null, x, y);
	}

	@Override
	public BouncingSprite duplicate() {
		// The copy shares the image but starts at DROP with the default steps, speed and rate.
		return new BouncingSprite(image);
	}

}
