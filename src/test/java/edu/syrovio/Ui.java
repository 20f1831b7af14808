/*
 * Static helpers for tests that drive AWT frames. click and key dispatch synthetic events to a
 * Frame, adding the insets so callers give drawing-area positions. frame and waitFor poll for up
 * to 10 seconds, and answer uses frame to find a dialog, then clicks a button position worked out
 * from ActiveButton widths. get reads private fields by reflection. render, pixels, shows and
 * showsText turn drawing into pixel arrays for comparison.
 */
package edu.syrovio;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.AWTException;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Test helper: sends mouse and key events to a window the way AWT delivers them, answers modal
 * dialogs, reads private state and tells images apart by colour.
 */
public final class Ui {
	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private Ui() {
	}

	/** Presses and releases a mouse button at x, y of the window's drawing area. */
	public static void click(Frame f, int x, int y, int button) {
		Insets in = f.getInsets();
		// Any button other than BUTTON1 gets the BUTTON3 mask.
		int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		long now = System.currentTimeMillis();
		// Frame events count from the outer border, so adding the left and top insets makes x, y
		// relative to the drawing area. Press and release share one timestamp.
		f.dispatchEvent(new MouseEvent(f, MouseEvent.MOUSE_PRESSED, now, mask, x + in.left, y + in.top, 1, false, button));
		f.dispatchEvent(new MouseEvent(f, MouseEvent.MOUSE_RELEASED, now, 0, x + in.left, y + in.top, 1, false, button));
	}

	public static void click(Frame f, int x, int y) {
		click(f, x, y, MouseEvent.BUTTON1);
	}

	public static void key(Frame f, int code, char c) {
		f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, c));
	}

	public static void type(Frame f, String s) {
		for (char c : s.toCharArray())
			key(f, KeyEvent.getExtendedKeyCodeForChar(c), c);
	}

	public static Frame frame(String title) {
		// A one-element array, so the lambda can assign the result.
		Frame[] found = new Frame[1];
		waitFor(() -> {
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && title.equals(f.getTitle()))
					found[0] = f;
			return found[0] != null;
		}, "a window titled " + title);
		return found[0];
	}

	/** Picks option index of the open TopDialog titled title, clicking until it closes. */
	public static void answer(String title, String[] options, int index) {
		Frame f = frame(title);
		// Buttons start at x 5 with 10-pixel gaps. Index 2 sits at 5 + w0 + 10 + w1 + 10, and the
		// row at three title heights.
		int x = 5;
		for (int i = 0; i < index; i++)
			x += new ActiveButton(options[i]).getWidth() + 10;
		int y = new ActiveText(title).getHeight() * 3;
		// Up to 50 clicks 3 pixels inside the button, 200 ms apart (about 10 s), stopping once the
		// frame is no longer showing.
		for (int i = 0; i < 50 && f.isShowing(); i++) {
			click(f, x + 3, y + 3);
			sleep(200);
		}
		if (f.isShowing())
			fail("dialog " + title + " stayed open");
	}

	public static void waitFor(BooleanSupplier condition, String what) {
		// The condition is polled every 10 ms, and the test fails once 10 seconds have passed.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			sleep(10);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt is rethrown unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	public static Object get(Object o, String name) {
		// Walks from the runtime class up through its superclasses, so private fields declared by
		// a parent are found. A shadowing field in a subclass wins.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field fd = c.getDeclaredField(name);
				fd.setAccessible(true);
				return fd.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		// No class in the chain declares the name.
		throw new IllegalArgumentException(name);
	}

	/** What a component draws, in the coordinates of its parent. */
	public static BufferedImage render(ActiveComponent c) {
		// The image reaches the component's far edge plus 2. The component draws at its own
		// position in parent coordinates, and uncovered pixels stay black.
		BufferedImage img = new BufferedImage(c.getXpos() + c.getWidth() + 2, c.getYpos() + c.getHeight() + 2,
				BufferedImage.TYPE_INT_RGB);
		c.render(img.createGraphics());
		return img;
	}

	public static int[] pixels(ActiveComponent c) {
		return pixels(render(c));
	}

	public static int[] pixels(BufferedImage img) {
		// A row-major array with one RGB int per pixel and a scan width equal to the image width.
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	/** Whether the window's drawing area shows the text as an ActiveText draws it. */
	public static boolean showsText(Frame f, String text) {
		ActiveText t = new ActiveText(text);
		BufferedImage want = new BufferedImage(t.getWidth(), t.getHeight(), BufferedImage.TYPE_INT_RGB);
		// A reference rendering of the text, compared exactly, pixel for pixel.
		t.render(want.createGraphics());
		Insets in = f.getInsets();
		Point p = f.getLocationOnScreen();
		BufferedImage shot;
		try {
			// Captures only the drawing area from the screen, so it needs the window visible on a
			// real display.
			shot = new Robot().createScreenCapture(new Rectangle(p.x + in.left, p.y + in.top,
					f.getWidth() - in.left - in.right, f.getHeight() - in.top - in.bottom));
		} catch (AWTException e) {
			throw new IllegalStateException(e);
		}
		int[] w = pixels(want);
		// Tries every offset where the reference fits whole inside the capture.
		for (int x = 0; x + want.getWidth() <= shot.getWidth(); x++)
			for (int y = 0; y + want.getHeight() <= shot.getHeight(); y++)
				if (Arrays.equals(w, shot.getRGB(x, y, want.getWidth(), want.getHeight(), null, 0, want.getWidth())))
					return true;
		return false;
	}

	/** Whether the component draws any pixel of the placeholder image's colour. */
	public static boolean shows(ActiveComponent c, String image) {
		try {
			// The colour of the image resource's top-left pixel stands for the whole image.
			int rgb = ImageIO.read(Ui.class.getResource(image)).getRGB(0, 0);
			BufferedImage img = render(c);
			// Only the component's own box is searched, not the margin around it.
			for (int x = c.getXpos(); x < c.getXpos() + c.getWidth(); x++)
				for (int y = c.getYpos(); y < c.getYpos() + c.getHeight(); y++)
					if (img.getRGB(x, y) == rgb)
						return true;
			return false;
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
