/*
 * Shows a fixed string as an image sized to fit it, drawn lazily on first render and reused until
 * setText clears it. The background is filled with bgColor or, when drawBg is off, left
 * transparent.
 */
package edu.syrovio;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;

public class ActiveText extends ActiveComponent {
    private String text;
    private boolean drawBg = true;
    private BufferedImage image = null;
    /**
     * The FontRenderContext to use to calculate the dimensions of the text. At
     * present uses no antialiasing.
     */
    private final FontRenderContext frc = new FontRenderContext(null, false,
            false);

    private ActiveText() {
    }

    public ActiveText(String text) {
        this.text = text;
        calcSize();
    }

    /**
     * Height is the line height plus the descent again, leaving room under the baseline; width is
     * the string's bounds width.
     */
    private final void calcSize() {
        // calculate font size
        this.height = (int) font.getLineMetrics(text, frc).getHeight()
                + (int) font.getLineMetrics(text, frc).getDescent();
        this.width = (int) font.getStringBounds(text, frc).getWidth();
    }

    public String getText() {
        return text;
    }

    /**
     * Clears the cache so the next render redraws at the new size.
     */
    public void setText(String text) {
        this.text = text;
        image = null;
        calcSize();
    }

    /**
     * Builds the image if it was cleared, then draws it at this component's position.
     */
    @Override
    public void render(Graphics2D g) {
        renderImage();
        g.drawImage(image, null, xpos, ypos);
    }
    
    private void renderImage() {
        if (image == null) {
            Graphics2D g;
            // Opaque RGB when a background is wanted, ARGB otherwise so unpainted pixels stay
            // transparent.
            if (drawBg) {
                image = new BufferedImage(width, height,
                        BufferedImage.TYPE_INT_RGB);
                g = image.createGraphics();
                g.setColor(bgColor);
                g.fillRect(0, 0, width, height);
            } else {
                image = new BufferedImage(width, height,
                        BufferedImage.TYPE_INT_ARGB);
                g = image.createGraphics();
            }
            g.setColor(fgColor);
            // Drawn in the font it is sized with; the baseline sits 2px above the bottom edge.
            g.setFont(font);
            g.drawString(text, 0, height - 2);
        }
    }

    public boolean isDrawBg() {
        return drawBg;
    }

    public void setDrawBg(boolean drawBg) {
        this.drawBg = drawBg;
    }
}
