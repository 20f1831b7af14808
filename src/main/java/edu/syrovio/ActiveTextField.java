/*
 * A single-line editable text box that takes focus on a click inside it and edits on key presses
 * while focused. handleEvent changes text, cursor and scroll offset, then finishKeyPress caches
 * the full text width and the cursor's pixel position, which render reads. update blinks the
 * cursor, and the box keeps its constructor size while long text scrolls inside it.
 */
package edu.syrovio;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;

public class ActiveTextField extends ActiveComponent {
    private String text;
    /**
     * The horizontal scroll offset in pixels and the cursor's character index.
     */
    private int offset = 0, cursor = 0;
    private boolean focused = false;
    private boolean drawCursor = true;
    /**
     * Cursor blink interval in nanoseconds (i.e. 250ms)
     */
    private static final long BLINK_RATE = 250000000;
    /**
     * The FontRenderContext to use to calculate the dimensions of the text. At
     * present uses no antialiasing.
     */
    private final FontRenderContext frc;
    private int cursorW;
    private int textWidth;
    
    /**
     * Sizes the box to fit the placeholder string, then starts empty.
     */
    public ActiveTextField() {
        this("Default box length.");
        this.text = "";
        textWidth = 0;
    }

    /**
     * The argument is only the initial text; its width plus 5px padding on each side sets the box
     * width, and its line height plus descent plus 5 sets the height.
     */
    public ActiveTextField(String length) {
        super();
        eventType = KEY_EVENT | MOUSE_EVENT;
        // Containers update only updateable children, and the cursor blinks in update.
        updateable = true;
        bgColor = Color.WHITE;
        text = length;
        // no antialiasing
        frc = new FontRenderContext(null, false, false);
        height = 5 + (int) font.getLineMetrics(text, frc).getHeight()
                + (int) font.getLineMetrics(text, frc).getDescent();
        textWidth = (int)font.getStringBounds(text, frc).getWidth();
        width = textWidth + 10;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // A shorter text pulls the cursor back inside it, and the widths render uses follow.
        cursor = Math.min(cursor, text.length());
        finishKeyPress();
    }

    @Override
    public void handleEvent(AWTEvent evt) {
        if (evt instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) evt;
            // Events with no click count, such as moves, leave focus unchanged; a click inside
            // focuses, any click outside unfocuses.
            if (me.getClickCount() >= 1) {
                focused = overMe(me.getX(), me.getY());
            }
        } else if (evt instanceof KeyEvent && focused) {
            KeyEvent ke = (KeyEvent) evt;
            // Only KEY_PRESSED is used, so characters come from the pressed event's getKeyChar.
            if (ke.getID() == KeyEvent.KEY_PRESSED) {
                switch (ke.getKeyCode()) {
                case KeyEvent.VK_LEFT:
                    left();
                    break;
                case KeyEvent.VK_RIGHT:
                    right();
                    break;
                case KeyEvent.VK_BACK_SPACE:
                    bkspace();
                    break;
                case KeyEvent.VK_DELETE:
                    delete();
                    break;
                case KeyEvent.VK_TAB:
                case KeyEvent.VK_ALT:
                case KeyEvent.VK_CONTROL:
                case KeyEvent.VK_SHIFT:
                case KeyEvent.VK_PAUSE:
                case KeyEvent.VK_UP:
                case KeyEvent.VK_DOWN:
                case KeyEvent.VK_PAGE_UP:
                case KeyEvent.VK_PAGE_DOWN:
                case KeyEvent.VK_END:
                case KeyEvent.VK_HOME:
                case KeyEvent.VK_CAPS_LOCK:
                case KeyEvent.VK_NUM_LOCK:
                case KeyEvent.VK_PRINTSCREEN:
                case KeyEvent.VK_INSERT:
                case KeyEvent.VK_F1:
                case KeyEvent.VK_F2:
                case KeyEvent.VK_F3:
                case KeyEvent.VK_F4:
                case KeyEvent.VK_F5:
                case KeyEvent.VK_F6:
                case KeyEvent.VK_F7:
                case KeyEvent.VK_F8:
                case KeyEvent.VK_F9:
                case KeyEvent.VK_F10:
                case KeyEvent.VK_F11:
                case KeyEvent.VK_F12:
                    break;
                case KeyEvent.VK_ESCAPE:
                    focused = false;
                    break;
                case KeyEvent.VK_ENTER:
                    fireEvent();
                    break;
                default:
                    // Inserts the typed character at the cursor, then scrolls so the cursor stays
                    // visible.
                    text = text.substring(0, cursor) + ke.getKeyChar()
                            + text.substring(cursor, text.length());
                    cursor++;
                    finishDefault();
                    break;
                }
                // Runs after every pressed key, including ignored ones, so cached widths follow
                // the new text.
                finishKeyPress();
            }
        }
    }

    @Override
    public void render(Graphics2D g) {
        g.setColor(bgColor);
        g.fillRect(xpos, ypos, width, height);
        g.setColor(fgColor);
        g.drawRect(xpos, ypos, width, height);

        // The text is drawn in the font it is measured with, clipped to the box.
        Graphics textG = g.create(xpos + 5, ypos, width - 10, height);
        textG.setFont(font);
        // Text wider than the inner area is shifted left by offset; otherwise it starts at the
        // left padding.
        if (textWidth + 10 > width) {
            // use offset
            textG.drawString(text, -offset, height - 5);
        } else {
            // no need to use offset
            textG.drawString(text, 0, height - 5);
        }
        textG.dispose();
        if (focused && drawCursor) {
            if (textWidth + 10 < width) {
                g.drawLine(xpos + 5 + cursorW, ypos + height - 5, xpos + 5 + cursorW, ypos + 5);
            } else {
                g.drawLine(xpos + 5 + cursorW - offset, ypos + height - 5, xpos + 5 + cursorW - offset, ypos + 5);
            }
        }
    }

    @Override
    public void update(long now) {
        // Flips cursor visibility once more than 250ms has passed since the last flip.
        if (now - lastTime > BLINK_RATE) {
            drawCursor = !drawCursor;
            lastTime = now;
        }
    }

    /**
     * Returns the width in pixels of the specified string with the cur font
     * @param s The string to get the width of
     * @return The width of the string in pixels
     */
    private int getW(String s) {
        return (int)font.getStringBounds(s, frc).getWidth();
    }

    /**
     * Removes the character after the cursor; the cursor and offset stay put.
     */
    public void delete() {
        if (text.length() > cursor) {
            text = text.substring(0, cursor) + text.substring(cursor + 1);
        }
    }

    public void bkspace() {
        if (text.length() > 0 && cursor != 0) {
            text = text.substring(0, cursor - 1) + text.substring(cursor);
            cursor--;
            // If the cursor has moved left of the visible area, scroll so it sits at the left
            // edge.
            if (offset > getW(text.substring(0, cursor)))
                offset = getW(text.substring(0, cursor));
        }
    }

    public void left() {
        if (cursor > 0) {
            cursor--;
            if (offset > getW(text.substring(0, cursor)))
                offset = getW(text.substring(0, cursor));
        }
    }

    public void right() {
        if (cursor < text.length()) {
            cursor++;
            // d is how far the cursor lies past the inner width of width - 10; e.g. width 100, a
            // 95px prefix and offset 0 give d = 5, so offset becomes 5 and the cursor lands at
            // inner x 90, the right edge.
            int d = getW(text.substring(0, cursor)) - offset + 10 - width;
            if(d > 0) {
                offset += d;
            }
        }
    }

    public void finishDefault() {
        // Same scroll rule as right, for the cursor after an inserted character.
        int d = getW(text.substring(0, cursor)) - offset + 10 - width;
        if(d > 0) {
            offset += d;
        }
    }
    /**
     * render reads cursorW and textWidth, which only this method refreshes, so it must run after
     * any change to text or cursor; negative offsets are clamped to 0.
     */
    public void finishKeyPress() {
        // make sure offset is >= 0
        if (offset < 0) offset = 0;
        textWidth = getW(text);
        cursorW = getW(text.substring(0, cursor));
    }
}
