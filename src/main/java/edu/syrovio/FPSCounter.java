package edu.syrovio;

/**
 * an active text class that can always be added to an engine
 * to display the frame rate of the program on the screen.
 *
 *
 */

public class FPSCounter extends ActiveText {

	public static final long ONESEC_NS = (long) 1e9;

	private int frames;

	public FPSCounter() {
		super("FPS:0");
		updateable = true;
	}

	@Override
	public void update(long time) {
		frames++;
		// Once a second or more has passed, the shown count is the number of updates since the
		// last reset.
		if (time - lastTime >= ONESEC_NS) {

			setText("FPS:" + frames);

			frames = 0;
			lastTime = time;
		}
	}

}
