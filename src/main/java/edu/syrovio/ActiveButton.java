/*
 * A clickable button that shows a text label or a sprite and notifies listeners when a press is
 * released over it. Hover, left press, right press and disabled are bits in one state field. Mouse
 * events set and clear those bits, and render picks one of four cached images from them. Size
 * changes drop the caches so they are rebuilt at the new size. The label position is kept in
 * absolute coordinates but drawn into the images relative to the button, so moving it needs no
 * rebuild.
 */
package edu.syrovio;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.SystemColor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

public class ActiveButton extends ActiveComponent
{
    /**
     * State bits are combined with bitwise OR, e.g. a hovered, left-pressed button holds HOVER |
     * PRESSED = 3.
     */
    public static final int DEFAULT = 0;
    public static final int HOVER = 1;
    public static final int PRESSED = 2;
    public static final int FOCUSED = 4;
    public static final int DISABLED = 8;
    public static final int RIGHT_PRESS = 16;
    
    private Color hoverColor = SystemColor.controlHighlight;
    private String text = null;
    /**
     * Appended to the action string for a right click, so actionString "ok" fires "ok:right".
     */
    private String rightActionAddon = ":right";
    private int state;
    /**
     * Measured label size in pixels, used to center the text on every recalculation.
     */
    private int textWidth;
    private int textHeight;
    /**
     * Baseline position of the label in absolute coordinates, since it includes xpos and ypos.
     */
    private int textX;
    private int textY;
    private FontRenderContext frc;
    private ActiveSprite sprite = null;
    /**
     * One cached image per look, null until first needed and cleared again by resetBuffers.
     */
    private BufferedImage pressed = null;
    private BufferedImage hover = null;
    private BufferedImage enabled = null;
    private BufferedImage disabled = null;
    private boolean allowRightClick = false;
    
    public ActiveButton(String text)
    {
        this.text = text;
        state = DEFAULT;
        eventType = MOUSE_EVENT;
        
        frc = new FontRenderContext(null, false, false);
        
        textHeight = (int)font.getLineMetrics(this.text, frc).getHeight();
        textWidth = (int)font.getStringBounds(this.text, frc).getWidth();
        
        // The 10 pixel padding gives 5 pixels on each side; e.g. text 40 by 14 gives a 50 by 24
        // button, textX = 25 - 20 + xpos = 5 + xpos and baseline textY = 12 + 7 + ypos = 19 +
        // ypos, with integer division.
        width = textWidth + 10;
        height = textHeight + 10;
        textX = (width / 2) - (textWidth / 2) + xpos;
        textY = (height / 2) + (textHeight / 2) + ypos;
    }
    
    /**
     * Size comes from the sprite and the label is empty, so only the sprite shows; the sprite's
     * own position is zeroed because the button passes the drawing offset on each render.
     */
    public ActiveButton(ActiveSprite sprite)
    {
        text = "";
        eventType = MOUSE_EVENT;
        this.sprite = sprite;
        width = sprite.width;
        height = sprite.height;
        this.sprite.setXpos(0);
        this.sprite.setYpos(0);
        updateable = this.sprite.updateable;
    }
    
    /**
     * A null sprite clears it; otherwise the button keeps the result of duplicate(), sized to the
     * button and placed at the origin, and the cached images are dropped so the next render
     * includes it.
     */
    public void setSprite(ActiveSprite sprite)
    {
        this.sprite = sprite;
        
        if (sprite != null)
        {
            this.sprite = sprite.duplicate();
            this.sprite.setWidth(width);
            this.sprite.setHeight(height);
            this.sprite.setXpos(0);
            this.sprite.setYpos(0);
            updateable = this.sprite.updateable;
        }

        resetBuffers();
    }
    
    public String getText()
    {
        return text;
    }
    
    public void setText(String text)
    {
        this.text = text;
        resetBuffers();
    }
    
    @Override
    public void handleEvent(AWTEvent event)
    {
        if (isEnabled() && event instanceof MouseEvent)
            handleMouseEvent((MouseEvent) event);
    }
    
    /**
     * Fires on release rather than on press: a left press over the button sets PRESSED, and a
     * later event over it with no button held fires actionString once and clears the press bits.
     * Leaving the button clears HOVER and both press bits, so pressing, dragging off and releasing
     * elsewhere fires nothing.
     */
    private void handleMouseEvent(MouseEvent event)
    {
        if (overMe(event.getX(), event.getY()))
        {
            state |= HOVER;
            // no mouse button held: a release over the button
            if ((event.getModifiersEx() & (InputEvent.BUTTON1_DOWN_MASK |
                InputEvent.BUTTON2_DOWN_MASK |
                InputEvent.BUTTON3_DOWN_MASK)) == 0)
            {
                // A left press wins over a right press; a right press fires only when
                // allowRightClick is set, with the addon appended.
                if ((state & PRESSED) == PRESSED)
                    fireEvent();
                else if (allowRightClick && (state & RIGHT_PRESS) == RIGHT_PRESS)
                    fireEvent(actionString + rightActionAddon);
                // Cleared even when nothing fired, e.g. after a right press with right clicks
                // turned off.
                state &= ~PRESSED;
                state &= ~RIGHT_PRESS;
            }
            else if (SwingUtilities.isLeftMouseButton(event))
                state |= PRESSED;
            else if (SwingUtilities.isRightMouseButton(event))
                state |= RIGHT_PRESS;
        }
        else
            state &= ~HOVER & ~PRESSED & ~RIGHT_PRESS;
    }

    @Override
    public void render(Graphics2D g)
    {
        // Disabled wins over pressed, and pressed over hover; e.g. state 11 (DISABLED | PRESSED |
        // HOVER) renders the disabled look.
        if ((state & DISABLED) == DISABLED)
            renderDisabled(g);
        else if ((state & PRESSED) == PRESSED)
            renderPressed(g);
        else if ((state & HOVER) == HOVER)
            renderHover(g);
        else
            renderEnabled(g);
    }

    /**
     * Each render method builds its image once and reuses it until resetBuffers, drawing the text
     * in the font it is measured with. An updateable sprite is kept out of the cached image and
     * drawn every frame so its animation shows.
     */
    private void renderDisabled(Graphics2D g)
    {
        // The disabled look is a flat fill in bgColor with no 3D border.
        if (disabled == null)
        {
            disabled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D imageGraphics = disabled.createGraphics();
            imageGraphics.setFont(font);

            imageGraphics.setColor(bgColor);
            imageGraphics.fillRect(0, 0, width, height);
            imageGraphics.setColor(fgColor);

            if (sprite != null && !updateable)
                sprite.render(imageGraphics, 0, 0);
            imageGraphics.drawString(text, textX - xpos, textY - ypos);
            imageGraphics.dispose();
        }
        g.drawImage(disabled, null, xpos, ypos);
        if (sprite != null && updateable)
            sprite.render(g, xpos, ypos);
    }
    
    private void renderEnabled(Graphics2D g)
    {
        if (enabled == null)
        {
            enabled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D imageGraphics = enabled.createGraphics();
            imageGraphics.setFont(font);

            imageGraphics.setColor(bgColor);
            // Raised 3D border and face in bgColor; the face is inset one pixel.
            imageGraphics.draw3DRect(0, 0, width, height, true);
            imageGraphics.fill3DRect(1, 1, width - 1, height - 1, true);
            imageGraphics.setColor(fgColor);

            if (sprite != null && !updateable)
                sprite.render(imageGraphics, 0, 0);
            imageGraphics.drawString(text, textX - xpos, textY - ypos);
            imageGraphics.dispose();
        }
        g.drawImage(enabled, null, xpos, ypos);
        if (sprite != null && updateable)
            sprite.render(g, xpos, ypos);
    }

    private void renderHover(Graphics2D g)
    {
        if (hover == null)
        {
            hover = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D imageGraphics = hover.createGraphics();
            imageGraphics.setFont(font);

            // Same as the enabled look but in hoverColor.
            imageGraphics.setColor(hoverColor);
            imageGraphics.draw3DRect(0, 0, width, height, true);
            imageGraphics.fill3DRect(1, 1, width - 1, height - 1, true);
            imageGraphics.setColor(fgColor);

            if (sprite != null && !updateable)
                sprite.render(imageGraphics, 0, 0);
            imageGraphics.drawString(text, textX - xpos, textY - ypos);
            imageGraphics.dispose();
        }
        g.drawImage(hover, null, xpos, ypos);
        if (sprite != null && updateable)
            sprite.render(g, xpos, ypos);
    }

    private void renderPressed(Graphics2D g)
    {
        if (pressed == null)
        {
            pressed = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D imageGraphics = pressed.createGraphics();
            imageGraphics.setFont(font);

            // Sunken border, and the sprite and text are shifted one pixel right and down so the
            // face appears pushed in.
            imageGraphics.setColor(bgColor);
            imageGraphics.draw3DRect(0, 0, width, height, false);
            imageGraphics.fill3DRect(1, 1, width - 1, height - 1, false);
            imageGraphics.setColor(fgColor);
            
            if (sprite != null && !updateable)
                sprite.render(imageGraphics, 1, 1);
            imageGraphics.drawString(text, textX + 1 - xpos, textY + 1 - ypos);
            imageGraphics.dispose();
        }
        g.drawImage(pressed, null, xpos, ypos);
        if (sprite != null && updateable)
            sprite.render(g, xpos + 1, ypos + 1);
    }
    
    @Override
    public void update(long time)
    {
        super.update(time);
        // Advances the sprite's animation only when it reports itself updateable.
        if (sprite != null && sprite.updateable)
            sprite.update(time);
    }
    
    @Override
    public void setHeight(int height)
    {
        // The text is re-centered and the sprite resized before the caches are cleared, since the
        // images were built at the old size.
        super.setHeight(height);
        calculateText();
        if (sprite != null)
            sprite.setHeight(height);
        resetBuffers();
    }
    
    private void resetBuffers()
    {
        enabled = null;
        disabled = null;
        pressed = null;
        hover = null;
    }
    
    @Override
    public void setWidth(int width)
    {
        // Mirrors setHeight for the width.
        super.setWidth(width);
        calculateText();
        if (sprite != null)
            sprite.setWidth(width);
        resetBuffers();
    }
    
    @Override
    public void setXpos(int xpos)
    {
        // Only the text coordinates move; the cached images stay valid because they subtract xpos
        // and ypos when drawing the label.
        super.setXpos(xpos);
        calculateText();
    }
    
    @Override
    public void setYpos(int ypos)
    {
        super.setYpos(ypos);
        calculateText();
    }
    
    /**
     * Recomputes the centered label baseline from the current size and position with integer
     * division, e.g. width 80 and textWidth 40 give textX = xpos + 20.
     */
    private final void calculateText()
    {
        textX = (width / 2) - (textWidth / 2) + xpos;
        textY = (height / 2) + (textHeight / 2) + ypos;
    }

    public boolean isEnabled()
    {
        // Enabled means the DISABLED bit is clear; handleEvent ignores all mouse input while it is
        // set.
        return (state & DISABLED) != DISABLED;
    }

    public void setEnabled(boolean enable)
    {
        // Only the DISABLED bit changes, so a hover or press bit set before disabling is still
        // there when the button is enabled again.
        if (enable)
            state &= ~DISABLED;
        else
            state |= DISABLED;
    }

    public String getRightActionAddon()
    {
        return rightActionAddon;
    }

    public void setRightActionAddon(String rightActionAddon)
    {
        this.rightActionAddon = rightActionAddon;
    }

    public boolean isAllowRightClick()
    {
        return allowRightClick;
    }

    public void setAllowRightClick(boolean allowRightClick)
    {
        this.allowRightClick = allowRightClick;
    }

    public Color getHoverColor()
    {
        return hoverColor;
    }

    public void setHoverColor(Color hoverColor)
    {
        this.hoverColor = hoverColor;
    }
}
