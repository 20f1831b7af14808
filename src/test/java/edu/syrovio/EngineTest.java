/*
 * These tests build a fresh ActiveEngine on one shared TopWindow before each test. Components are
 * added through add, so every action string they fire is collected in fired. Most tests push
 * synthetic mouse and key events straight into handleEvent. The button test instead dispatches
 * events to the window and drains an ActiveEventHandler queue into the engine. Drawing checks
 * render into BufferedImages through Ui and compare pixel arrays. Timed widgets are driven by
 * passing absolute nanosecond times to update.
 */
package edu.syrovio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.SystemColor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The engine's widgets on a real window, fed events as the engine's loop feeds them.
 */
class EngineTest {
	/**
	 * Opened once for the whole class and shared by every test. Synthetic events name it as their
	 * source.
	 */
	static TopWindow window;
	/**
	 * Replaced before each test, so components added by one test never receive another test's
	 * events.
	 */
	ActiveEngine engine;
	/**
	 * JUnit 5 creates a new test instance per method by default, so this list starts empty in each
	 * test.
	 */
	List<String> fired = new ArrayList<>();

	@BeforeAll
	static void open() {
		// An 800 by 600 window titled "engine", kept open for all tests.
		window = new TopWindow("engine", false, 800, 600);
	}

	@BeforeEach
	void newEngine() {
		engine = new ActiveEngine(window);
	}

	<T extends ActiveComponent> T add(T c, int x, int y) {
		// Registers the listener before adding, so every action string the component fires is
		// appended to fired. It then places the component at x, y and returns it with its concrete
		// type.
		c.addActiveComponentListener(fired::add);
		engine.add(c, x, y);
		return c;
	}

	void mouse(int id, int mask, int x, int y, int button) {
		// Time 0, click count 1, no popup trigger. The event goes to the engine without window
		// dispatch, so x and y are engine coordinates with no insets added.
		engine.handleEvent(new MouseEvent(window, id, 0, mask, x, y, 1, false, button));
	}

	void click(int x, int y) {
		// The press carries BUTTON1_DOWN_MASK. The release carries no mask because the button is
		// no longer down.
		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, x, y, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED, 0, x, y, MouseEvent.BUTTON1);
	}

	void key(int code, char c) {
		// Only KEY_PRESSED is sent, with no modifiers and no KEY_TYPED after it.
		engine.handleEvent(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0, 0, code, c));
	}

	void loop(ActiveEventHandler handler) {
		// Feeds whatever the handler queued from window dispatch to the engine, in queue order.
		for (AWTEvent e : handler.getEventQ())
			engine.handleEvent(e);
	}

	@Test
	void buttonFiresOnReleaseOverItAndRightOnlyWhenAllowed() {
		ActiveButton b = add(new ActiveButton("ok"), 100, 100);
		b.setActionString("ok");
		ActiveEventHandler handler = new ActiveEventHandler();
		// Hooks the handler to the window, so events that Ui.click dispatches to the frame land in
		// its queue and reach the engine only through loop.
		handler.registerSelf(window);
		// Ui.click adds the window insets, so 105,105 is in drawing-area coordinates, 5 pixels
		// inside the button placed at 100,100.
		Ui.click(window, 105, 105);
		loop(handler);
		assertEquals(List.of("ok"), fired);
		// A right click fires nothing until setAllowRightClick(true). After that it fires the
		// action string with ":right" appended.
		Ui.click(window, 105, 105, MouseEvent.BUTTON3);
		loop(handler);
		assertEquals(List.of("ok"), fired);
		b.setAllowRightClick(true);
		Ui.click(window, 105, 105, MouseEvent.BUTTON3);
		loop(handler);
		assertEquals(List.of("ok", "ok:right"), fired);
		// pressed, dragged off and released elsewhere: no click
		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, 105, 105, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_DOWN_MASK, 300, 300, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED, 0, 105, 105, MouseEvent.BUTTON1);
		// Neither the dragged-off press nor a click on the disabled button adds to the two strings
		// already fired.
		b.setEnabled(false);
		click(105, 105);
		assertEquals(2, fired.size());
	}

	@Test
	void checkboxTogglesAndFires() {
		ActiveCheckbox box = add(new ActiveCheckbox("tick"), 10, 10);
		// The box sits at 10,10, so 12,12 is inside it.
		click(12, 12);
		assertTrue(box.isChecked());
		// A release with no press before it does not toggle the box back.
		mouse(MouseEvent.MOUSE_RELEASED, 0, 12, 12, MouseEvent.BUTTON1);
		assertTrue(box.isChecked());
		click(12, 12);
		assertFalse(box.isChecked());
		// One action per completed press and release; the stray release adds none.
		assertEquals(2, fired.size());
	}

	@Test
	void textFieldEdits() {
		ActiveTextField field = add(new ActiveTextField(), 10, 10);
		key(KeyEvent.VK_A, 'a');
		// Keys are ignored until a click on the field gives it focus.
		assertEquals("", field.getText());
		click(15, 15);
		for (char c : "abc".toCharArray())
			key(KeyEvent.getExtendedKeyCodeForChar(c), c);
		// After "abc" the cursor is at 3. Two lefts put it at 1, so backspace removes "a" and
		// leaves the cursor at 0.
		key(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
		key(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
		key(KeyEvent.VK_BACK_SPACE, '\b');
		assertEquals("bc", field.getText());
		// Delete removes the "b" after the cursor, right moves past "c", and "x" is appended,
		// giving "cx".
		key(KeyEvent.VK_DELETE, (char) 127);
		key(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
		key(KeyEvent.VK_X, 'x');
		assertEquals("cx", field.getText());
		key(KeyEvent.VK_ENTER, '\n');
		// Enter fires the field's action once.
		assertEquals(1, fired.size());
		// a caller shortens the text after typing: the cursor follows it
		field.setText("");
		// The cursor was at 2 after "cx", yet "z" lands at index 0 of the now empty text.
		key(KeyEvent.VK_Z, 'z');
		assertEquals("z", field.getText());
		// After Escape the field takes no more keys, so "y" is dropped.
		key(KeyEvent.VK_ESCAPE, (char) 27);
		key(KeyEvent.VK_Y, 'y');
		assertEquals("z", field.getText());
	}

	@Test
	void eventQueueKeepsEveryEventWhileDrained() {
		// One event instance is reused, so the drain counts it by identity.
		KeyEvent e = new KeyEvent(window, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a');
		for (int round = 0; round < 5; round++) {
			ActiveEventHandler handler = new ActiveEventHandler();
			// Two million keys per round over five rounds give the two threads many chances to
			// interleave. A lost or repeated event makes got differ from sent.
			int sent = 2_000_000, got = 0;
			// keys arrive on another thread, as AWT delivers them, while the loop drains the queue
			Thread awt = new Thread(() -> {
				for (int i = 0; i < sent; i++)
					handler.keyPressed(e);
			});
			awt.start();
			// Keeps draining after the producer ends, until hasEvent is false, so events queued
			// after the last pass are still counted.
			while (awt.isAlive() || handler.hasEvent())
				for (AWTEvent queued : handler.getEventQ())
					got += queued == e ? 1 : 0;
			assertEquals(sent, got);
		}
	}

	@Test
	void textIsDrawnInTheFontItIsSizedWith() {
		ActiveText text = new ActiveText("Wide");
		// The font and text are changed after construction. The check is that the size computed
		// for the new text uses the new font.
		text.setFont(new Font(Font.SERIF, Font.BOLD, 24));
		text.setText("Wide text");
		// The same size Ui.render makes for a component at 0,0 (width and height plus 2), so the
		// two pixel arrays line up index for index.
		BufferedImage want = new BufferedImage(text.getWidth() + 2, text.getHeight() + 2, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = want.createGraphics();
		g.setColor(text.getBgColor());
		g.fillRect(0, 0, text.getWidth(), text.getHeight());
		g.setColor(text.getFgColor());
		g.setFont(text.getFont());
		// The baseline sits 2 pixels above the component's bottom edge, and the component's own
		// drawing must match it exactly.
		g.drawString("Wide text", 0, text.getHeight() - 2);
		assertArrayEquals(Ui.pixels(want), Ui.pixels(Ui.render(text)));
	}

	@Test
	void dragablePanelFollowsDrag() {
		// The panel is at 100,100. Pressing at 150,150 and dragging to 180,170 moves it by 30,20,
		// to 130,120.
		DragablePanel panel = add(new DragablePanel(), 100, 100);
		panel.add(new ActiveButton("in"), 0, 0);
		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, 150, 150, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_DOWN_MASK, 180, 170, MouseEvent.BUTTON1);
		assertEquals(130, panel.getXpos());
		assertEquals(120, panel.getYpos());
		mouse(MouseEvent.MOUSE_RELEASED, 0, 180, 170, MouseEvent.BUTTON1);
		// After the release, moving the mouse no longer moves the panel.
		mouse(MouseEvent.MOUSE_MOVED, 0, 250, 250, MouseEvent.NOBUTTON);
		assertEquals(130, panel.getXpos());
		// The two-argument constructor sets width and height directly.
		DragablePanel sized = new DragablePanel(300, 200);
		assertEquals(300, sized.getWidth());
		assertEquals(200, sized.getHeight());
	}

	@Test
	void menuFiresCaptionAndIndex() {
		ActiveMenu menu = add(new ActiveMenu("Pick", new String[] { "one", "two" }), 50, 50);
		int bh = new ActiveButton("two").getHeight();
		// y is the menu top 50, plus 20, plus the title height, plus one button and its 10-pixel
		// gap, plus half a button: the centre of "two". The result is the caption and the
		// zero-based index, "Pick:1".
		click(50 + menu.getWidth() / 2, 50 + 20 + new ActiveText("Pick").getHeight() + bh + 10 + bh / 2);
		assertEquals(List.of("Pick:1"), fired);
	}

	@Test
	void progressBarDrawsDonePart() {
		ActiveProgressBar bar = new ActiveProgressBar();
		bar.setFgColor(Color.RED);
		// Half done: x 40 falls inside the drawn part and x 60 beyond it.
		bar.setPercent(1, 2);
		BufferedImage img = Ui.render(bar);
		assertEquals(Color.RED.getRGB(), img.getRGB(40, 10));
		assertNotEquals(Color.RED.getRGB(), img.getRGB(60, 10));
		BufferedImage shown = new BufferedImage(200, 50, BufferedImage.TYPE_INT_RGB);
		// showProgress draws into the graphics set here. At 3 of 4, the done part in the
		// control-text colour covers x 60, while x 90 still shows the control colour.
		engine.setGraphics2D(shown.createGraphics());
		engine.showProgress(3, 4);
		assertEquals(SystemColor.controlText.getRGB(), shown.getRGB(60, 10));
		assertEquals(SystemColor.control.getRGB(), shown.getRGB(90, 10));
	}

	@Test
	void eventFlagsChooseWhatAComponentReceives() {
		ActiveButton off = add(new ActiveButton("off"), 10, 10);
		// eventType is a bit set. The component is removed and added again after the change, stays
		// eventable but not mouseable, and the click reaches no listener.
		off.eventType = ActiveComponent.MOUSE_EVENT | ActiveComponent.EVENT_DISABLED;
		engine.remove(off);
		engine.add(off);
		assertTrue(off.isEventable());
		assertFalse(off.isMouseable());
		click(12, 12);
		assertEquals(List.of(), fired);
		ActiveTextField keys = new ActiveTextField();
		// A text field takes both keys and mouse by default. Adding EVENT_DISABLED clears keyable,
		// and NO_EVENT clears eventable.
		assertTrue(keys.isKeyable() && keys.isMouseable());
		keys.eventType = ActiveComponent.KEY_EVENT | ActiveComponent.EVENT_DISABLED;
		assertFalse(keys.isKeyable());
		keys.eventType = ActiveComponent.NO_EVENT;
		assertFalse(keys.isEventable());
	}

	@Test
	void panelGrowsToItsChildrenAndShrinksOnAutoSize() {
		ActivePanel panel = new ActivePanel();
		ActiveButton b = new ActiveButton("wide button");
		panel.add(b, 50, 120);
		// Adding a child at 50,120 grows the panel to cover it, but never below 100 wide. A
		// 60-wide button gives 110, a 30-wide one stays at 100.
		assertEquals(Math.max(100, 50 + b.getWidth()), panel.getWidth());
		assertEquals(120 + b.getHeight(), panel.getHeight());
		b.setXpos(0);
		b.setYpos(0);
		// With the child moved to 0,0, autoSize shrinks the panel to exactly the child's size.
		panel.autoSize();
		assertEquals(b.getWidth(), panel.getWidth());
		assertEquals(b.getHeight(), panel.getHeight());
	}

	@Test
	void containerPassesEventsInItsOwnCoordinates() {
		// Panel at 100,50 and button at 10,10 inside it, so window point 112,62 is 2,2 inside the
		// button.
		ActivePanel panel = add(new ActivePanel(), 100, 50);
		ActiveButton b = new ActiveButton("in");
		b.addActiveComponentListener(fired::add);
		panel.add(b, 10, 10);
		MouseEvent press = new MouseEvent(window, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 112, 62, 1,
				false, MouseEvent.BUTTON1);
		engine.handleEvent(press);
		// After handling, the event still reports window coordinates, so the container does not
		// leave its offset applied to the shared event object.
		assertEquals(112, press.getX());
		assertEquals(62, press.getY());
		mouse(MouseEvent.MOUSE_RELEASED, 0, 112, 62, MouseEvent.BUTTON1);
		assertEquals(1, fired.size());
		// 12,12 lies inside the button's local bounds but outside the panel in window coordinates,
		// so nothing fires.
		click(12, 12);
		assertEquals(1, fired.size());
	}

	@Test
	void bouncingSpriteGoesThroughItsFourPhases() {
		// The opaque 100 by 100 image makes every drawn pixel non-zero on the cleared ARGB canvas,
		// so the non-zero pixels give the sprite's bounding box.
		BouncingSprite s = new BouncingSprite(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB));
		List<String> boxes = new ArrayList<>();
		for (int i = 0; i <= 16; i++) {
			BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
			s.render(img.createGraphics());
			// The bounds start inverted, so an empty frame yields a negative width instead of a
			// box.
			int x0 = 100, y0 = 100, x1 = -1, y1 = -1;
			for (int x = 0; x < 100; x++)
				for (int y = 0; y < 100; y++)
					if (img.getRGB(x, y) != 0) {
						x0 = Math.min(x0, x);
						y0 = Math.min(y0, y);
						x1 = Math.max(x1, x);
						y1 = Math.max(y1, y);
					}
			// Recorded as "x,y wxh", for example "0,40 100x60" for the flat wide frame.
			boxes.add(x0 + "," + y0 + " " + (x1 - x0 + 1) + "x" + (y1 - y0 + 1));
			// Absolute times 50 ms apart in nanoseconds. Frame 16 comes after 800 ms and must
			// match frame 0.
			s.update(50_000_000L * (i + 1));
		}
		// drop from the top, squish to the floor, bounce flat and wide, rise, and round again
		assertEquals("10,0 80x80", boxes.get(0));
		assertEquals("10,15 80x80", boxes.get(3));
		assertEquals("10,20 80x80", boxes.get(4));
		assertEquals("0,40 100x60", boxes.get(8));
		assertEquals("10,20 80x80", boxes.get(12));
		assertEquals(boxes.get(0), boxes.get(16));
	}

	@Test
	void fpsCounterShowsUpdatesPerSecond() {
		FPSCounter fps = new FPSCounter();
		for (int i = 1; i <= 50; i++)
			fps.update(1_000_000_000L + i * 20_000_000L);
		assertEquals("FPS:1", fps.getText());
		fps.update(2_020_000_000L);
		assertEquals("FPS:50", fps.getText());
	}

	@Test
	void fullScreenFallsBackToDecoratedWindow() {
		// Fullscreen is requested at 320 by 240. The test expects a decorated, showing window
		// whose drawWidth is the requested 320 and whose frame adds its left and right insets.
		TopWindow w = new TopWindow(true, 320, 240);
		try {
			assertFalse(w.isFullscreen());
			assertFalse(w.isUndecorated());
			assertTrue(w.isShowing());
			assertEquals(320, w.drawWidth);
			assertEquals(320 + w.getInsets().left + w.getInsets().right, w.getWidth());
		} finally {
			// Disposed in finally, so a failed assertion does not leave the window open.
			w.dispose();
		}
	}

	@Test
	void textFieldBlinksInsidePanel() {
		ActivePanel panel = add(new ActivePanel(), 0, 0);
		panel.add(new ActiveTextField(), 10, 10);
		// The click gives the field focus. The panel passes update on to it, so the frames at 1.0
		// s and 1.1 s match, while the cursor's state has flipped by 1.3 s.
		click(15, 15);
		panel.update(1_000_000_000L);
		int[] on = Ui.pixels(panel);
		panel.update(1_100_000_000L);
		assertTrue(Arrays.equals(on, Ui.pixels(panel)));
		panel.update(1_300_000_000L);
		assertFalse(Arrays.equals(on, Ui.pixels(panel)));
	}

	@Test
	void modalDialogReturnsPickedIndex() throws Exception {
		String[] options = { "num1", "opt2", "button3" };
		// modalDialog blocks until answered, so it runs on another thread while Ui.answer clicks
		// the third button. get bounds the wait to 10 seconds.
		CompletableFuture<Integer> picked = CompletableFuture
				.supplyAsync(() -> TopDialog.modalDialog("pick test", "pick an option", options));
		Ui.answer("pick test", options, 2);
		assertEquals(2, picked.get(10, TimeUnit.SECONDS));
	}

	@Test
	void spriteStoreCachesCopiesAndBounces() {
		SpriteStore store = new SpriteStore();
		ActiveSprite smile = store.load("/images/smile.png");
		// A second store returns the same object, so the cache is shared beyond one store
		// instance.
		assertSame(smile, new SpriteStore().load("/images/smile.png"));
		// loadCopy gives a new sprite on the same image. loadBouncing is cached as well. An
		// unknown path gives null from all three.
		ActiveSprite copy = store.loadCopy("/images/smile.png");
		assertNotSame(smile, copy);
		assertSame(smile.getImage(), copy.getImage());
		BouncingSprite bounce = store.loadBouncing("/images/smile.png");
		assertSame(smile.getImage(), bounce.getImage());
		assertSame(bounce, store.loadBouncing("/images/smile.png"));
		assertEquals(null, store.load("/images/none.png"));
		assertEquals(null, store.loadBouncing("/images/none.png"));
		assertEquals(null, store.loadCopy("/images/none.png"));
	}
}
