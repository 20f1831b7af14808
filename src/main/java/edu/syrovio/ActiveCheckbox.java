/*
 * A labeled checkbox that toggles its checked flag and notifies listeners when the left button is
 * pressed and released over the box square. Its look comes from two cached images. The unchecked
 * one draws the white box, its border and the label. The checked one copies it and adds a filled
 * square.
 */
package edu.syrovio;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;

public class ActiveCheckbox extends ActiveComponent
{
    private String text;
    /**
     * When false, the images use an alpha channel and the area behind the box and label is left
     * transparent.
     */
    private boolean drawBg = true;
    /**
     * True while a left press that began over the box is still held; leaving the box clears it.
     */
    private boolean pressed = false;
    private boolean checked;
    private BufferedImage checkedImage = null;
    private BufferedImage uncheckedImage = null;
    
    public ActiveCheckbox(String text)
    {
        this(text, false);
    }
    
    public ActiveCheckbox(String text, boolean checked)
    {
        this.text = text;
        eventType = MOUSE_EVENT;
        this.checked = checked;
        
        FontRenderContext frc = new FontRenderContext(null, false, false);
        // The box is a square with side equal to the line height, and the label starts 5 pixels to
        // its right; e.g. height 15 and text width 60 give width 80.
        height = (int) font.getLineMetrics(this.text, frc).getHeight();
        width = (int) (font.getStringBounds(this.text, frc).getWidth()) 
                + height + 5;
    }

    @Override
    public void handleEvent(AWTEvent event)
    {
        // Only the left button counts, and the label area does not react because overMe covers
        // just the box.
        if (event instanceof MouseEvent)
        {
            MouseEvent me = (MouseEvent)event;
            if (overMe(me.getX(), me.getY()))
            {
                // left button released over the box
                if ((me.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == 0)
                {
                    if (pressed)
                    {
                        checked = !checked;
                        fireEvent();
                    }
                    pressed = false;
                }
                else
                    pressed = true;
            }
            else
                pressed = false;
        }
    }

    @Override
    public void render(Graphics2D g)
    {
        if (checked)
        {
            // Ensures the images exist before drawing; each is built at most once until
            // resetBuffers.
            renderChecked();
            g.drawImage(checkedImage, null, xpos, ypos);
        }
        else
        {
            renderUnchecked();
            g.drawImage(uncheckedImage, null, xpos, ypos);
        }
    }
    
    private void renderChecked()
    {
        if (checkedImage == null)
        {
            // The checked image is drawn on top of the unchecked one, so that one must exist
            // first.
            renderUnchecked();

            if (drawBg)
                checkedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            else
                checkedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D imageGraphics = checkedImage.createGraphics();
            
            imageGraphics.drawImage(uncheckedImage, null, 0, 0);
            imageGraphics.setColor(fgColor);
            // The mark is inset 3 pixels on every side, e.g. height 15 gives a 9 by 9 square at
            // (3, 3).
            imageGraphics.fillRect(3, 3, height - 6, height - 6);
        }
    }
    
    private void renderUnchecked()
    {
        if (uncheckedImage == null)
        {
            Graphics2D imageGraphics;
            if (drawBg)
            {
                uncheckedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                imageGraphics = uncheckedImage.createGraphics();
                imageGraphics.setColor(bgColor);
                imageGraphics.fillRect(0, 0, width, height);
            }
            else
            {
                uncheckedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                imageGraphics = uncheckedImage.createGraphics();
            }

            imageGraphics.setColor(Color.WHITE);
            // The box is white whether or not drawBg is set.
            imageGraphics.fillRect(0, 0, height, height);
            imageGraphics.setColor(fgColor);
            imageGraphics.drawRect(0, 0, height - 1, height - 1);
            // Baseline 2 pixels above the bottom, text 5 pixels right of the box, in the font the
            // width is measured with.
            imageGraphics.setFont(font);
            imageGraphics.drawString(text, height + 5, height - 2);
        }
    }
    
    /**
     * No animation; the checkbox does nothing per frame.
     */
    @Override
    public void update(long time)
    {
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
        // The width follows the new label, as in the constructor.
        FontRenderContext frc = new FontRenderContext(null, false, false);
        width = (int) (font.getStringBounds(this.text, frc).getWidth()) + height + 5;
        // Resetting the buffers makes the next render draw the new label at the new width.
        resetBuffers();
    }
    

    private void resetBuffers()
    {
        checkedImage = null;
        uncheckedImage = null;
    }

    @Override
    protected boolean overMe(int x, int y)
    {
        // Bounds are inclusive and use height for both sides, so the hit area is the box square of
        // side height + 1 pixels, not the whole label width.
        return x >= xpos
                && y >= ypos
                && x <= (xpos + height)
                && y <= (ypos + height);
    }
    
    public boolean isDrawBg()
    {
        return drawBg;
    }

    public void setDrawBg(boolean drawBg)
    {
        this.drawBg = drawBg;
        // Clearing the caches lets the next render switch between opaque and transparent images.
        resetBuffers();
    }
    
    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        // Changes only the flag; listeners are not notified, and the next render shows the other
        // cached image.
        this.checked = checked;
    }
}
