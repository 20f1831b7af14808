package edu.syrovio;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * Owns the frame's double buffer and the lists of components to update, draw and feed events to.
 * Components draw in the order they were added, so later ones appear on top.
 */
public class ActiveEngine {
    /**
     * The amount of time per frame in nanoseconds, 20ms gives 50fps
     */
    public static final long FRAME_NSEC = 20000000L;
    private BufferStrategy bs;
    private BufferedImage bufferedWipe = null;
    private Vector<ActiveComponent> components, mouseComponents, keyComponents;
    private Graphics2D g;
    private TopWindow mainWindow;
    private boolean showFps = false;
    private FPSCounter fps = new FPSCounter();
    private boolean printFPS = false;
    private long lastCompletion;
    private ActiveProgressBar progBar = null;

    private ActiveEngine() {
    } // Force Constructor Usage

    public ActiveEngine(TopWindow mainWindow) {
        // make sure the mainWindow has its buffer strategy initialized
        this.mainWindow = mainWindow;
        this.mainWindow.setVisible(true);
        this.mainWindow.setResizable(false);
        this.mainWindow.setIgnoreRepaint(true);
        // Two buffers need a displayable frame, so setVisible has to come first;
        // createBufferStrategy fails on a frame that is not shown yet.
        this.mainWindow.createBufferStrategy(2);
        // Get a reference to the bufferstrategy and graphics
        bs = this.mainWindow.getBufferStrategy();
        // Set up the vectors
        components = new Vector<>();
        mouseComponents = new Vector<>();
        keyComponents = new Vector<>();
        // change our graphics to be offset down by the topbar height
        g = (Graphics2D) bs.getDrawGraphics().create(
                this.mainWindow.getInsets().left,
                this.mainWindow.getInsets().top, this.mainWindow.drawWidth,
                this.mainWindow.drawHeight);
        // Set the initial last complete to now
        lastCompletion = System.nanoTime();
        // The wipe image is drawn at the start of every frame to clear the last one; it stays
        // black until setBufferedWipe paints over it.
        bufferedWipe = new BufferedImage(this.mainWindow.width,
                this.mainWindow.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D bg = bufferedWipe.createGraphics();
        bg.setColor(Color.BLACK);
        bg.fillRect(0, 0, this.mainWindow.width, this.mainWindow.height);
    }

    /**
     * Add a component to be rendered at its current location
     * @param component The component to add
     */
    public void add(ActiveComponent component) {
        add(component, component.getXpos(), component.getYpos());
    }

    /**
     * A null component is skipped without error. Event lists are filled only when the component is
     * eventable at add time, so a later change to its flags does not move it between lists.
     */
    public void add(ActiveComponent component, int x, int y) {
        // Every change to all three lists happens while holding the lock on components, so render
        // and update never see a half-added component.
        synchronized (components) {
            if (component != null) {
                component.setXpos(x);
                component.setYpos(y);
                components.add(component);
                if (component.isEventable()) {
                    if (component.isKeyable())
                        keyComponents.add(component);
                    if (component.isMouseable()) {
                        mouseComponents.add(component);
                    }
                }
            }
        }
    }

    public BufferStrategy getBufferStrategy() {
        return bs;
    }

    public Graphics2D getGraphics2D() {
        return g;
    }

    public Frame getMainWindow() {
        return mainWindow;
    }

    /**
     * Handles passing the event down the heirarchy
     * @param e The event to handle
     */
    public void handleEvent(AWTEvent e) {
        if (e instanceof MouseEvent) {
            synchronized (mouseComponents) {
                // The loop runs over a copy, so a handler can add or remove components without a
                // ConcurrentModificationException.
                for (ActiveComponent component : new Vector<>(
                        mouseComponents)) {
                    // Eventable is checked again here because it may have changed since the
                    // component was added.
                    if (component.isEventable())
                        component.handleEvent(e);
                }
            }
        } else if (e instanceof KeyEvent) {
            synchronized (keyComponents) {
                for (ActiveComponent component : new Vector<>(keyComponents)) {
                    if (component.isEventable())
                        component.handleEvent(e);
                }
            }
        }
    }

    /**
     * Render the current state of all components to the screen
     */
    public void render() {
        synchronized (components) {
            // The wipe covers the whole surface first, so nothing from the previous frame shows
            // through.
            g.drawImage(bufferedWipe, null, 0, 0);
            for (ActiveComponent a : components) {
                a.render(g);
            }
            // render the fps counter if required
            if (showFps) {
                fps.render(g);
            }
            // show() flips the back buffer to the screen, so it has to come after every draw call
            // in the frame.
            bs.show();
            if (printFPS) {
                System.out.println("FPS:"
                        + (1D / ((System.nanoTime() - lastCompletion) / (1E9))));
                lastCompletion = System.nanoTime();
            }
        }
    }

    public void setBufferStrategy(BufferStrategy bs) {
        this.bs = bs;
    }

    public void setGraphics2D(Graphics2D g) {
        this.g = g;
    }

    public void setMainWindow(TopWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

    public void update() {
        synchronized (components) {
            for (ActiveComponent a : components) {
                // Each component is passed its own nanoTime reading, so two components in one
                // update can see slightly different times.
                a.update(System.nanoTime());
            }
            if (showFps) {
                fps.update(System.nanoTime());
                // The counter is moved every update so it stays in the bottom right corner of the
                // drawable area.
                fps.setXpos(mainWindow.drawWidth - fps.width);
                fps.setYpos(mainWindow.drawHeight - fps.height);
            }
        }
    }

    // quick and dirty test
    public static void main(String args[]) {
        TopWindow mainWindow = new TopWindow(true, 800, 600);
        SpriteStore s = new SpriteStore();
        ActiveEngine engine = new ActiveEngine(mainWindow);
        s.preLoad("/images/1.png");
        s.preLoadDir("/images");
        ActiveSprite smile = s.load("/images/smile.png");
        engine.setBufferedWipe(s.load("/images/backing.png"));
        BouncingSprite b = new BouncingSprite(smile);
        b.setWidth(100);
        b.setHeight(100);
        ActiveEventHandler aeh = new ActiveEventHandler();
        aeh.registerSelf(mainWindow);
        engine.add(new ActiveButton("Bastards!"), 200, 150);
        engine.add(new ActiveCheckbox("Hello bastards!"), 200, 100);
        engine.add(new ActiveButton(smile), 50, 100);
        engine.add(smile, 50, 300);
        ActiveButton ab = new ActiveButton("hello");
        ab.setSprite(s.loadBouncing("/images/meat.png"));
        engine.add(ab, 350, 100);
        engine.add(b, 500, 100);
        engine.add(new ActiveTextField(), 200, 200);
        engine.add(new ActiveText("Hello Bastards!"), 300, 400);
        ActivePanel ap = new ActivePanel();
        ap.add(new ActiveButton("Bastard Test"), 0, 0);
        ap.add(new ActiveText("Expand check."), 0, 100);
        ap.add(new ActiveText("Expand check."), 100, 0);
        ActivePanel dp = new DragablePanel();
        dp.add(new ActiveButton("Bastard Test"), 0, 0);
        engine.add(ap, 400, 400);
        engine.add(dp, 400, 300);
        ActiveProgressBar apb = new ActiveProgressBar();
        apb.setPercent(33, 100);
        engine.add(apb, 600, 200);
        String[] test = { "opt one", "opt two", "option threeeeeve" };
        engine.add(new ActiveMenu("Test Menu!", test), 650, 10);
        engine.setShowFps(true);
        engine.setPrintFPS(false);
        long thisTime = System.nanoTime();
        // Fixed-rate loop: run events, update and render, then sleep what remains of FRAME_NSEC. A
        // frame of 5ms sleeps (20000000 - 5000000) / 1000000 = 15ms. A frame longer than 20ms does
        // not sleep.
        while (true) {
            if (aeh.hasEvent()) {
                for (AWTEvent e : aeh.getEventQ()) {
                    engine.handleEvent(e);
                }
            }
            engine.update();
            engine.render();
            long thisLen = System.nanoTime() - thisTime;
            try {
                if (thisLen < FRAME_NSEC) {
                    Thread.sleep((FRAME_NSEC - thisLen) / 1000000);
                }
            } catch (Exception e) {
                System.err.println("Error sleeping.");
                // An interrupted sleep ends the loop and with it the program.
                break;
            }
            thisTime = System.nanoTime();
        }
    }

    /**
     * Sets whether the fps should be displayed or not.
     * @param showFps Whether the fps should be shown or not
     */
    public void setShowFps(boolean showFps) {
        this.showFps = showFps;
    }

    /**
     * Sets whether the fps should be printed to the console or not
     * @param printFPS Whether the fps should be printed or not
     */
    public void setPrintFPS(boolean printFPS) {
        this.printFPS = printFPS;
    }

    /**
     * Render a progression to 'done' out of 'complete'
     * @param done How much has been done so far
     * @param complete The total amount to be done
     */
    public void showProgress(int done, int complete) {
        if (progBar == null) {
            progBar = new ActiveProgressBar();
        }
        progBar.setPercent(done, complete);
        // Draws straight to the back buffer without show(), so nothing appears until the next
        // render flips the buffers.
        progBar.render(g);
    }

    /**
     * Removes the specified ActiveComponent from the engine
     * @param ac The component to remove
     */
    public void remove(ActiveComponent ac) {
        // Unlike add, this does not take the components lock.
        components.remove(ac);
        mouseComponents.remove(ac);
        keyComponents.remove(ac);
    }

    public void setBufferedWipe(ActiveSprite sprite) {
        // The sprite is stretched to the window's full width and height, drawn over the current
        // wipe contents.
        bufferedWipe.createGraphics().drawImage(sprite.image, 0, 0,
                mainWindow.width, mainWindow.height, null);
    }
}
