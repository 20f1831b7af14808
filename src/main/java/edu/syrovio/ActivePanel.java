package edu.syrovio;

/**
 * A container that, while autoSizing is on, grows to cover every child it is given. It never
 * shrinks except through autoSize.
 */
public class ActivePanel extends ActiveContainer {
    private boolean autoSizing = true;

    /**
     * The main constructor for ActivePanel.
     * @param x The xpos of the panel
     * @param y the ypos of the panel
     * @param height The height of the panel
     * @param width The width of the panel
     */
    public ActivePanel(int x, int y, int height, int width) {
        super(x, y, height, width);
        // Whether this panel automatically resizes to contain added components
        autoSizing = true;
    }

    public ActivePanel() {
        this(0, 0, 100, 100);
    }

    /**
     * Constructs a new empty panel at the specified coords
     * @param x The xpos of the new panel
     * @param y The ypos of the new panel
     */
    public ActivePanel(int x, int y) {
        this(x, y, 100, 100);
    }

    @Override
    public void add(ActiveComponent a, int x, int y) {
        super.add(a, x, y);
        if (autoSizing) {
            calculateSize(a);
        }
    }

    @Override
    public void add(ActiveComponent a) {
        super.add(a);
        if (autoSizing) {
            calculateSize(a);
        }
    }

    /**
     * Shrink-to-fit: sizes start from zero, then grow to the farthest right and bottom child
     * edges.
     */
    public void autoSize() {
        width = 0;
        height = 0;
        for (ActiveComponent a : components)
            calculateSize(a);
    }

    private void calculateSize(ActiveComponent a) {
        // Uses the child's position relative to the panel. A child at x 50 that is 100 wide makes
        // the panel at least 150 wide.
        if (a.xpos + a.width > width) {
            width = a.xpos + a.width;
        }
        if (a.ypos + a.height > height) {
            height = a.ypos + a.height;
        }
    }

    public boolean isAutoSizing() {
        return autoSizing;
    }

    public void setAutoSizing(boolean autoSizing) {
        this.autoSizing = autoSizing;
    }
}
