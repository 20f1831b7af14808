package edu.syrovio;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * Collects key and mouse events from AWT listener threads into a queue that the game loop drains.
 */
public class ActiveEventHandler implements KeyListener, MouseListener,
        MouseMotionListener {
    private final Vector<AWTEvent> events;
    private int xoff = 0;
    private int yoff = 0;

    public ActiveEventHandler() {
        super();
        events = new Vector<>();
    }

    public boolean hasEvent() {
        return !events.isEmpty();
    }

    /**
     * Returns the queued events in a new vector and empties the queue, so events arriving during
     * processing go to the next batch. The queue's own lock keeps the listeners' adds out meanwhile.
     */
    public Vector<AWTEvent> getEventQ() {
        synchronized (events) {
            Vector<AWTEvent> ev = new Vector<>(events);
            events.clear();
            return ev;
        }
    }

    /**
     * This method registers this handler to receive the window's key and
     * mouse events.
     */
    public void registerSelf(TopWindow topFrame) {
        // Register self for events
        topFrame.addKeyListener(this);
        topFrame.addMouseListener(this);
        topFrame.addMouseMotionListener(this);
        // Fix the mouse offsets for the topbar
        xoff = -topFrame.xstart;
        yoff = -topFrame.ystart;
    }

    @Override
    public void keyTyped(KeyEvent e) {
        events.add(e);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        events.add(e);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        events.add(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Moves the event's point in place, so every later reader of this event sees the corrected
        // coordinates.
        e.translatePoint(xoff, yoff);
        events.add(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        e.translatePoint(xoff, yoff);
        events.add(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        e.translatePoint(xoff, yoff);
        events.add(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        e.translatePoint(xoff, yoff);
        events.add(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        e.translatePoint(xoff, yoff);
        events.add(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        e.translatePoint(xoff, yoff);
        events.add(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        e.translatePoint(xoff, yoff);
        events.add(e);
    }
}
