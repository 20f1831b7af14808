/*
 * One Minesweeper game is started before all tests, as main starts it, on a daemon thread. Setup
 * answers the Mode dialog, fills in the name screen, and waits for the main menu. Tests then click
 * the frame at fixed or computed positions and read private fields through Ui.get. "On screen"
 * means present in the engine's components list. In the matrix, -2 is a mine, -1 a covered cell
 * with no mine, and 0 or more a revealed cell's neighbour count. Because the game is shared, each
 * test first returns to the menu or starts a new game.
 */
package edu.talvelor;

import static edu.syrovio.Ui.answer;
import static edu.syrovio.Ui.click;
import static edu.syrovio.Ui.get;
import static edu.syrovio.Ui.shows;
import static edu.syrovio.Ui.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import edu.syrovio.ActiveButton;
import edu.syrovio.ActiveMenu;
import edu.syrovio.ActiveText;
import edu.syrovio.Ui;

/**
 * Plays one game window, started as main starts it, through events sent to its frame.
 */
class MinesweeperTest {
	/**
	 * Captions in display order. pick uses the index and only the first caption's height.
	 */
	static final String[] MENU = { "New Game", "Options", "Quit", "Hall of Fame" };
	/**
	 * Order of buttons in the Difficulty dialog. The index is passed to answer.
	 */
	static final String[] LEVELS = { "Easy", "Medium", "Hard", "Tobin" };
	static Minesweeper game;
	static Frame frame;

	@BeforeAll
	static void start() {
		AtomicReference<Minesweeper> made = new AtomicReference<>();
		// The game is built and started on its own thread, leaving the test thread free to answer
		// the Mode dialog it opens. As a daemon, the thread does not keep the JVM alive.
		Thread t = new Thread(() -> {
			made.set(new Minesweeper(10, 10, 25));
			made.get().startGame();
		});
		t.setDaemon(true);
		t.start();
		answer("Mode", new String[] { "Window", "Fullscreen" }, 0);
		// A non-null panel field marks that the name screen exists.
		waitFor(() -> made.get() != null && get(made.get(), "panel") != null, "the name screen");
		game = made.get();
		frame = Ui.frame("Minesweeper");
		Ui.sleep(100);
		// the name screen: the field holds "Enter Name" until it is deleted
		click(frame, 285, 115);
		// Ten Deletes, one per character of the ten-character placeholder.
		for (int i = 0; i < 10; i++)
			Ui.key(frame, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
		Ui.type(frame, "Ann");
		click(frame, 280 + 3, 175 + 3);
		click(frame, 380, 115);
		// The two clicks above use fixed name-screen positions. The menu reaching the engine
		// confirms they worked.
		waitFor(() -> onScreen(get(game, "menu")), "the main menu");
	}

	static boolean onScreen(Object component) {
		return ((List<?>) get(get(game, "ae"), "components")).contains(component);
	}

	static int[][] mines() {
		return ((MinesweeperMatrix) get(game, "matrix")).getMatrix();
	}

	static void pick(int option) {
		ActiveMenu menu = (ActiveMenu) get(game, "menu");
		int bh = new ActiveButton(MENU[0]).getHeight();
		// Menu top, plus 20, plus the title height, then option times (button height + 10) to
		// reach the button row, plus half a button to hit its centre.
		int y = menu.getYpos() + 20 + new ActiveText("Minesweeper").getHeight() + option * (bh + 10) + bh / 2;
		click(frame, menu.getXpos() + menu.getWidth() / 2, y);
	}

	static void toMenu() {
		Object old = get(game, "menu");
		if (onScreen(old))
			return;
		// 610,50 leads back to the menu. The wait needs a new menu object, so the menu is rebuilt
		// each time.
		click(frame, 610, 50);
		waitFor(() -> get(game, "menu") != old && onScreen(get(game, "menu")), "the main menu");
	}

	static void newGame() {
		toMenu();
		// Each new game replaces the matrix, so a different object marks the start.
		Object old = get(game, "matrix");
		pick(0);
		waitFor(() -> started(old), "a new game");
	}

	/** Whether a game after the one with matrix old shows its whole field, added a cell at a time. */
	static boolean started(Object old) {
		int[][] m = mines();
		ActiveButton[][] field = (ActiveButton[][]) get(game, "field");
		// The button grid may be larger than the matrix, so the sizes are compared with >=.
		// Waiting for the last cell means every cell has been added.
		return get(game, "matrix") != old && field.length >= m.length && field[0].length >= m[0].length
				&& onScreen(field[m.length - 1][m[0].length - 1]);
	}

	static void cell(int r, int c, int button) {
		// Cells are 50 pixels apart. Cell 0,0 is clicked at 45,125, and cell 2,3 at 195,225.
		click(frame, 50 * c + 45, 50 * r + 125, button);
	}

	static int around(int[][] m, int r, int c) {
		int n = 0;
		// Counts mines in the 3 by 3 block around r, c, skipping positions off the field.
		for (int i = r - 1; i <= r + 1; i++)
			for (int j = c - 1; j <= c + 1; j++)
				if (i >= 0 && j >= 0 && i < m.length && j < m[0].length && m[i][j] == -2)
					n++;
		return n;
	}

	/** The first cell holding value: -2 a mine, -1 a covered safe cell. */
	static int[] first(int[][] m, int value) {
		// A row-major scan, so the first match is the top-left-most.
		for (int r = 0; r < m.length; r++)
			for (int c = 0; c < m[r].length; c++)
				if (m[r][c] == value)
					return new int[] { r, c };
		throw new AssertionError("no " + value);
	}

	/** A covered neighbour of r, c with mines around it, or null. */
	static int[] numberNextTo(int[][] m, int r, int c) {
		// The block includes r, c itself. safeCell only passes a zero cell here, and a zero cell
		// is never returned.
		for (int i = Math.max(0, r - 1); i <= Math.min(m.length - 1, r + 1); i++)
			for (int j = Math.max(0, c - 1); j <= Math.min(m[i].length - 1, c + 1); j++)
				if (m[i][j] == -1 && around(m, i, j) > 0)
					return new int[] { i, j };
		return null;
	}

	/**
	 * Starts games until one has a covered cell with the given neighbour count (a zero next to a
	 * number), and returns it.
	 */
	static int[] safeCell(boolean zero) {
		// Up to 20 new games, because a random field may hold no such cell.
		for (int tries = 0; tries < 20; tries++) {
			newGame();
			int[][] m = mines();
			for (int r = 0; r < m.length; r++)
				for (int c = 0; c < m[r].length; c++)
					if (m[r][c] == -1 && (around(m, r, c) == 0) == zero && (!zero || numberNextTo(m, r, c) != null))
						return new int[] { r, c };
		}
		throw new AssertionError("no such cell");
	}

	@Test
	void startShowsWindowNameAndNewField() {
		Insets in = frame.getInsets();
		// The drawing area, without the frame's insets, is 800 by 600.
		assertEquals(800, frame.getWidth() - in.left - in.right);
		assertEquals(600, frame.getHeight() - in.top - in.bottom);
		newGame();
		boolean named = false;
		for (Object o : (List<?>) get(get(game, "ae"), "components"))
			named |= o instanceof ActiveText && "Ann".equals(((ActiveText) o).getText());
		assertTrue(named);
		int[][] m = mines();
		// Matches the constructor's 10 by 10 field with 25 mines.
		assertEquals(10, m.length);
		assertEquals(10, m[0].length);
		assertEquals(25, count(m, -2));
	}

	static long count(int[][] m, int value) {
		return Arrays.stream(m).flatMapToInt(Arrays::stream).filter(v -> v == value).count();
	}

	@Test
	void optionsSetTheNextGamesSize() {
		// Per-level sizes and mine counts. Hard is tested last so later tests get the 10 by 10
		// field with 25 mines again.
		int[] rows = { 5, 7, 10, 10 }, bombs = { 5, 15, 25, 50 };
		for (int level : new int[] { 0, 1, 3, 2 }) {
			toMenu();
			pick(1);
			answer("Difficulty", LEVELS, level);
			newGame();
			int[][] m = mines();
			assertEquals(rows[level], m.length, LEVELS[level]);
			assertEquals(rows[level], m[0].length, LEVELS[level]);
			assertEquals(bombs[level], count(m, -2), LEVELS[level]);
		}
	}

	@Test
	void hallOfFameShowsTenRowsAndOkGoesBack() {
		toMenu();
		pick(3);
		waitFor(() -> get(game, "hofPanel") != null && onScreen(get(game, "hofPanel")), "the hall of fame");
		Object hof = get(game, "hofPanel");
		assertFalse(onScreen(get(game, "menu")));
		// Ten ActiveText rows in the hall of fame panel.
		assertEquals(10, ((List<?>) get(hof, "components")).stream().filter(o -> o instanceof ActiveText).count());
		// 160,295 is where the panel's OK button sits.
		click(frame, 160, 295);
		waitFor(() -> !onScreen(hof) && onScreen(get(game, "menu")), "the menu back");
	}

	@Test
	void leftClickRevealsAndRightClicksCycleMarks() {
		int[] z = safeCell(true);
		int[][] m = mines();
		// a flagged cell that the flood reveals stops counting as a flag
		int[] n = numberNextTo(m, z[0], z[1]);
		ActiveText left = (ActiveText) get(game, "bombsLeft");
		// Flagging cell n drops the counter from 25 to 24.
		cell(n[0], n[1], MouseEvent.BUTTON3);
		waitFor(() -> left.getText().equals("24 mines"), "the flag");
		cell(z[0], z[1], MouseEvent.BUTTON1);
		// 9 is the last index of the 10 by 10 field.
		for (int r = Math.max(0, z[0] - 1); r <= Math.min(9, z[0] + 1); r++)
			for (int c = Math.max(0, z[1] - 1); c <= Math.min(9, z[1] + 1); c++) {
				ActiveButton b = game.getButton(r, c);
				waitFor(() -> !b.isEnabled(), "the neighbours revealed");
				// The matrix is updated in place, so m now holds each revealed neighbour's mine
				// count.
				assertEquals(around(m, r, c), m[r][c], "neighbour " + r + "," + c);
				if (m[r][c] > 0)
					assertTrue(shows(b, "/images/" + m[r][c] + ".png"));
			}
		waitFor(() -> left.getText().equals("25 mines"), "the flag dropped from the count");
		int[] cov = first(m, -2);
		ActiveButton b = game.getButton(cov[0], cov[1]);
		// Right clicks cycle flag, question mark, then no mark. The counter reads 24, 24, 25.
		String[] marks = { "/images/flag.png", "/images/maybe.png", null };
		String[] counts = { "24 mines", "24 mines", "25 mines" };
		for (int i = 0; i < 3; i++) {
			String before = left.getText();
			cell(cov[0], cov[1], MouseEvent.BUTTON3);
			// The question mark leaves the count at 24, so that step waits for the image instead.
			if (i != 1)
				waitFor(() -> !left.getText().equals(before), "the mines count");
			else
				waitFor(() -> shows(b, marks[1]), "the question mark");
			assertEquals(counts[i], left.getText());
			assertEquals(i == 0, shows(b, marks[0]));
			assertEquals(i == 1, shows(b, marks[1]));
			// Marking never reveals the cell, so its button stays enabled.
			assertTrue(b.isEnabled());
		}
	}

	@Test
	void mineLosesAndClockStops() {
		newGame();
		int[] mine = first(mines(), -2);
		ActiveButton face = (ActiveButton) get(game, "newGame");
		ActiveText clock = (ActiveText) get(game, "clock");
		cell(mine[0], mine[1], MouseEvent.BUTTON1);
		waitFor(() -> shows(face, "/images/meat.png"), "the lose face");
		assertTrue(shows(game.getButton(mine[0], mine[1]), "/images/mine.png"));
		String time = clock.getText();
		int[] safe = first(mines(), -1);
		cell(safe[0], safe[1], MouseEvent.BUTTON1);
		// Longer than a second, so a running clock would have changed.
		Ui.sleep(1200);
		assertEquals(time, clock.getText());
		// the lost game takes no more reveals
		assertEquals(-1, mines()[safe[0]][safe[1]]);
		assertTrue(game.getButton(safe[0], safe[1]).isEnabled());
	}

	@Test
	void revealingEverySafeCellWins() {
		newGame();
		int[][] m = mines();
		ActiveButton face = (ActiveButton) get(game, "newGame");
		assertTrue(shows(face, "/images/smile.png"));
		for (int r = 0; r < 10; r++)
			for (int c = 0; c < 10; c++)
				if (m[r][c] == -1) {
					int row = r, col = c;
					cell(r, c, MouseEvent.BUTTON1);
					// m is the live matrix array, so the wait sees the reveal.
					waitFor(() -> m[row][col] >= 0, "the cell revealed");
				}
		Frame score = Ui.frame("High Score");
		assertTrue(shows(face, "/images/happy.png"));
		// the default 10 by 10 field with 25 mines is the Hard level: 900 less the seconds shown
		String text = "Your score: " + (900 - Integer.parseInt(((ActiveText) get(game, "clock")).getText()));
		try {
			// answer runs in finally, so the score dialog is closed even if the text never
			// appears.
			waitFor(() -> Ui.showsText(score, text), text);
		} finally {
			answer("High Score", new String[] { "OK" }, 0);
		}
	}

	@Test
	void smileyStartsNewGameAndMainMenuGoesBack() {
		newGame();
		Object old = get(game, "matrix");
		// The flag on 0,0 must not carry over to the game started by the smiley at 410,45.
		cell(0, 0, MouseEvent.BUTTON3);
		click(frame, 410, 45);
		waitFor(() -> started(old), "a new game");
		assertTrue(onScreen(game.getButton(0, 0)));
		assertFalse(shows(game.getButton(0, 0), "/images/flag.png"));
		assertEquals("25 mines", ((ActiveText) get(game, "bombsLeft")).getText());
		toMenu();
		// Back at the menu, the field's buttons leave the engine.
		assertFalse(onScreen(game.getButton(0, 0)));
	}

	@Test
	void tickedBouncingMakesNumbersBounce() {
		int[] n = safeCell(false);
		ActiveButton b = game.getButton(n[0], n[1]);
		cell(n[0], n[1], MouseEvent.BUTTON1);
		waitFor(() -> !b.isEnabled(), "the number revealed");
		int[] first = Ui.pixels(b);
		// The revealed number's pixels keep changing over time.
		waitFor(() -> !Arrays.equals(first, Ui.pixels(b)), "a bounce");
	}

	@Test
	void matrixCountsFloodsAndWins() {
		MinesweeperMatrix placed = new MinesweeperMatrix(6, 6, 10);
		assertEquals(10, count(placed.getMatrix(), -2));
		// A row of -1 and a column of 6 are both off the 6 by 6 field, and both give -3.
		assertEquals(-3, placed.checkSingle(-1, 0));
		assertEquals(-3, placed.checkSingle(0, 6));
		newGame();
		// the game loop waits while its engine is held, so the matrix may call setNumber safely
		synchronized (get(get(game, "ae"), "components")) {
			// A 4 by 4 matrix tied to the game, then overwritten with all cells covered and mines
			// at 0,1; 1,0; 1,1; 3,3.
			MinesweeperMatrix mm = new MinesweeperMatrix(4, 4, 4, game);
			int[][] m = mm.getMatrix();
			for (int[] row : m)
				Arrays.fill(row, -1);
			m[0][1] = m[1][0] = m[1][1] = m[3][3] = -2;
			// 3,0 and 3,1 have no mines around them, so the flood opens their neighbours. It stops
			// at the numbered cells 2,0 and 2,1 (2 each), 2,2 (2) and 3,2 (1).
			mm.checkAll(3, 0);
			assertArrayEquals(new int[][] { { -1, -2, -1, -1 }, { -2, -2, -1, -1 }, { 2, 2, 2, -1 }, { 0, 0, 1, -2 } }, m);
			// An already revealed cell and a mine both give -3.
			assertEquals(-3, mm.checkSingle(3, 0));
			assertEquals(-3, mm.checkSingle(1, 1));
			assertEquals(3, mm.checkSingle(0, 0));
			assertEquals(2, mm.checkSingle(0, 2));
			// 0,3 returns 0 without opening 1,3, which still returns its own 0 next.
			assertEquals(0, mm.checkSingle(0, 3));
			assertEquals(2, mm.checkSingle(1, 2));
			assertEquals(0, mm.checkSingle(1, 3));
			// 2,3 is still covered. Revealing it (count 1, from the mine at 3,3) leaves only mines
			// covered, and the game is won.
			assertFalse(mm.checkForWin());
			assertEquals(1, mm.checkSingle(2, 3));
			assertTrue(mm.checkForWin());
		}
	}
}
