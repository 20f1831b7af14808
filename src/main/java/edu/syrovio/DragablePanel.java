package edu.syrovio;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;

/**
 * an extended active panel that provides drag and drop events for moving
 * panels around the screen with the mouse.  Extend this clas for
 * custom windows that can be moved.
 * 
 * 
 *
 */

public class DragablePanel extends ActivePanel {

	public static final int DEFAULT = 0;
	public static final int CLICK = 1;
	public static final int DRAG = 2;
	private int state = DEFAULT;
	private int mx = 0;
	private int my = 0;

	public DragablePanel(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	public DragablePanel() {
		super();
	}

	public DragablePanel(int width, int height) {
		super(0, 0, width, height);
	}

	@Override
	public void handleEvent(AWTEvent e) {
		super.handleEvent(e);
		if (e instanceof MouseEvent) {
			MouseEvent me = (MouseEvent) e;
			// Another component already took the event, so any drag in progress ends.
			if (me.isConsumed()) {
				state = DEFAULT;
			} else {
				switch (state) {
				case DEFAULT:
					// A drag starts only when button 1 is down while the pointer is over the
					// panel.
					if (overMe(me) && (me.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0) {
						state = CLICK;
						mx = me.getX();
						my = me.getY();
					}
					break;
				case CLICK:
					if ((me.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0) {
						// The panel moves by the pointer's offset since the last event, then that
						// position becomes the new reference.
						setXpos(xpos + (me.getX() - mx));
						setYpos(ypos + (me.getY() - my));
						mx = me.getX();
						my = me.getY();
					} else {
						state = DEFAULT;
					}
					break;
				default:
					state = DEFAULT;
				}

			}
		}
	}

}
