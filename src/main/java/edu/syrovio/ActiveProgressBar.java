/*
 * Draws a bar filled in proportion to done/complete, caching the drawing in an image that is
 * rebuilt only after the ratio changes.
 */
package edu.syrovio;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class ActiveProgressBar extends ActiveComponent {
    private BufferedImage buffer = null;
    private int done = 0, complete = 100;

    public ActiveProgressBar(int width, int height) {
        this.width = width;
        this.height = height;
        eventType = NO_EVENT;
    }

    public ActiveProgressBar() {
        this(100, 20);
    }

    @Override
    public void render(Graphics2D g) {
        if (buffer == null) {
            buffer = new BufferedImage(width, height,
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D bg = buffer.createGraphics();
            bg.setColor(bgColor);
            bg.fillRect(0, 0, width, height);
            bg.setColor(fgColor);
            bg.drawRect(0, 0, width, height);
            // The fill starts 3px in; e.g. width 100 at 33/100 gives 33 - 5 = 28px. complete must
            // not be zero.
            bg.fillRect(3, 3, (width * done) / complete - 5, height - 5);
        }
        g.drawImage(buffer, null, xpos, ypos);
    }

    /**
     * Cross-multiplied compare: 1/2 after 50/100 gives 1*100 == 50*2, so the cached image is kept.
     */
    public void setPercent(int done, int complete) {
        // redraw only when the ratio changes
        if (this.done * complete != done * this.complete) {
            this.done = done;
            this.complete = complete;
            buffer = null;
        }
    }
}
