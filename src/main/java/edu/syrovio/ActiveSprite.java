/*
 * Wraps an image as a component that draws a copy scaled to its current width and height. The
 * original image is kept, and every resize or image swap redraws it into a fresh ARGB buffer, so
 * repeated scaling never degrades; render only blits that buffer.
 */
package edu.syrovio;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class ActiveSprite extends ActiveComponent {
    protected Image image;
    protected BufferedImage bufferedImage;

    public ActiveSprite(Image i) {
        image = i;
        // The starting size is the image's own pixel size.
        width = image.getWidth(null);
        height = image.getHeight(null);
        bufferedImage = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_ARGB);
        Graphics g = bufferedImage.getGraphics();
        g.drawImage(i, 0, 0, width, height, null);
    }

    @SuppressWarnings("unused")
    private ActiveSprite() {
    } // Not be used

    @Override
    public void render(Graphics2D g) {
        render(g, xpos, ypos);
    }

    public void render(Graphics2D g, int xpos, int ypos) {
        g.drawImage(bufferedImage, null, xpos, ypos);
    }

    public Image getImage() {
        return image;
    }

    /**
     * The new image is scaled to the current size, not its own.
     */
    public void setImage(Image image) {
        this.image = image;
        bufferedImage = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_ARGB);
        Graphics g = bufferedImage.getGraphics();
        g.drawImage(image, 0, 0, width, height, null);
    }

    /**
     * The copy is built from the original image, so it returns to the image's natural size rather
     * than this sprite's scaled one.
     */
    public ActiveSprite duplicate() {
        return new ActiveSprite(image);
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height);
        bufferedImage = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_ARGB);
        Graphics g = bufferedImage.getGraphics();
        g.drawImage(image, 0, 0, width, height, null);
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        bufferedImage = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_ARGB);
        Graphics g = bufferedImage.getGraphics();
        g.drawImage(image, 0, 0, width, height, null);
    }
}
