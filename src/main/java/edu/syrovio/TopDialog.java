/*
 * Shows a message with one button per option in its own window and blocks the caller until a
 * button is clicked, then returns that option's index. Each button carries its index as its action
 * string and reports to the dialog, which stores it in modalResult. modalDialog runs its own
 * event, update and render loop until that field is set. It then closes the window and parses the
 * string back to an int.
 */
package edu.syrovio;

import java.awt.AWTEvent;
import java.util.Iterator;

/**
 * a top window that can be used like a modal dialog to get the
 * result of an input as a user gives different options.
 * 
 * 
 * 
 *
 */

public class TopDialog extends TopWindow implements ActiveComponentListener {
	static final long serialVersionUID = 6450207417326352692L;
	private String modalResult = null;

	/**
	 * Private, so dialogs are only built through modalDialog.
	 */
	private TopDialog(boolean fullscreen, int dwidth, int dheight) {
		super(fullscreen, dwidth, dheight);
	}

	public static int modalDialog(String title, String message, String[] options) {
		ActiveButton abutton[] = new ActiveButton[options.length];
		ActiveText atext = new ActiveText(message);
		int diagwidth = atext.width;
		int diagheight = 0;
		for (int i = 0; i < options.length; i++) {
			abutton[i] = new ActiveButton(options[i]);
			abutton[i].setActionString(Integer.toString(i));
			diagwidth += abutton[i].width + 10;
			diagheight = diagheight < abutton[i].height ? abutton[i].height : diagheight;
		}

		ActivePanel diag = new ActivePanel();

		int xpos = 5;
		// Buttons sit three text heights down, starting at x 5 and spaced 10 pixels apart; the
		// message is centred one text height down.
		int ypos = atext.height * 3;

		for (int i = 0; i < abutton.length; i++) {
			diag.add(abutton[i], xpos, ypos);
			xpos += abutton[i].width + 10;
		}

		// Tallest button plus four text heights; e.g. text 12 and buttons 20 high give 68.
		diag.height = diagheight + 4 * atext.height;
		diag.width += 5;
		diag.add(atext, diag.width / 2 - atext.width / 2, atext.height );
		TopDialog td = new TopDialog(false, diag.width, diag.height);
		for (int i = 0; i < abutton.length; i++) {
			abutton[i].addActiveComponentListener(td);
		}
		td.setTitle(title);

		ActiveEngine ae = new ActiveEngine(td);
		ae.add(diag, 0, 0);
		ActiveEventHandler aeh = new ActiveEventHandler();
		aeh.registerSelf(td);

		long time = System.nanoTime();
		while (td.modalResult == null) {
			if (aeh.hasEvent()) {
				Iterator<AWTEvent> i = aeh.getEventQ().iterator();
				while (i.hasNext()) {
					AWTEvent e = i.next();
					ae.handleEvent(e);
				}
			}
			ae.update();
			ae.render();
			long delta = System.nanoTime() - time;

			try {
				if (delta < ActiveEngine.FRAME_NSEC) {
					// Sleeps for the rest of the frame time, converted from nanoseconds to
					// milliseconds; a frame already over budget does not sleep.
					Thread.sleep((ActiveEngine.FRAME_NSEC - delta) / 1000000L);
				}
			} catch (Exception e) {
				System.err.println("Error sleeping.");
				return 0;
			}
			time = System.nanoTime();
		}

		td.setVisible(false);
		td.dispose();

		return Integer.valueOf(td.modalResult);
	}

	/**
	 * Receives the clicked button's index string, which ends the loop in modalDialog.
	 */
	public void actionFired(String as) {
		modalResult = as;
	}

	public static void main(String[] args) {

		int j = modalDialog("test window", "pick an option", new String[] { "num1", "opt2", "button3" });
		System.out.println("resuly:" + j);

	}

}
