/*
 * Base for drawable widgets that hold a position, size, colors and font, take input through
 * handleEvent, draw through render and advance through update. Listeners registered with
 * addActiveComponentListener receive an action string whenever a subclass calls fireEvent. The
 * eventType bits decide whether a container routes key or mouse events to a component.
 */
package edu.syrovio;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

public abstract class ActiveComponent
{
    /**
     * Flags combined into eventType; EVENT_DISABLED switches off key and mouse routing while
     * isEventable stays true.
     */
    protected static final int NO_EVENT = 0;
    protected static final int EVENT_DISABLED = 1;
    protected static final int KEY_EVENT = 2;
    protected static final int MOUSE_EVENT = 4;
    
    protected int xpos;
    protected int ypos;
    protected int width;
    protected int height;
    protected ActiveContainer parent;
    protected long lastTime;
    
    protected Color fgColor = SystemColor.controlText;
    protected Color bgColor = SystemColor.control;
    protected Font font = new Font("Times", Font.PLAIN, 12);
    protected FontMetrics fontMetrics;
    
    protected boolean visible = true;
    /**
     * Containers call update only on children with this flag set.
     */
    protected boolean updateable = false;
    /**
     * Passed to listeners by fireEvent() with no argument.
     */
    protected String actionString = "";
    
    protected List<ActiveComponentListener> aclList = null;
    
    protected int eventType = NO_EVENT;
    
    public void handleEvent(AWTEvent event)
    {
    }
   
    public void render(Graphics2D g)
    {
        // Default look only: a fixed 100 by 100 square in bgColor at the component position,
        // whatever width and height are.
        g.setColor(bgColor);
        g.fillRect(xpos, ypos, 100, 100);
    }
    
    public void update(long time)
    {
        
    }
    
    /* ======================= FIELDS ============================= */
    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public long getLastTime()
    {
        return lastTime;
    }

    public void setLastTime(long lastTime)
    {
        this.lastTime = lastTime;
    }

    public ActiveContainer getParent()
    {
        return parent;
    }

    public void setParent(ActiveContainer parent)
    {
        this.parent = parent;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getXpos()
    {
        return xpos;
    }

    public void setXpos(int xpos)
    {
        this.xpos = xpos;
    }

    public int getYpos()
    {
        return ypos;
    }

    public void setYpos(int ypos)
    {
        this.ypos = ypos;
    }

    public Color getBgColor()
    {
        return bgColor;
    }

    public void setBgColor(Color bgColor)
    {
        this.bgColor = bgColor;
    }

    public Color getFgColor()
    {
        return fgColor;
    }

    public void setFgColor(Color fgColor)
    {
        this.fgColor = fgColor;
    }

    protected boolean overMe(int x, int y)
    {
        // Bounds are inclusive on both ends, so a 50 pixel wide component at x 10 answers true for
        // x from 10 to 60.
        return x >= xpos
                && y >= ypos
                && x <= (xpos + width)
                && y <= (ypos + height);
    }
    
    protected boolean overMe(MouseEvent event)
    {
        return overMe(event.getX(), event.getY());
    }
    
    /**
     * Добавляет листнер события
     * @param listener - листнер события
     */
    public void addActiveComponentListener(ActiveComponentListener listener)
    {
        // The list is created on first use; a null listener is ignored, and the same listener
        // added twice is called twice.
        if (aclList == null)
            aclList = new Vector<ActiveComponentListener>();
        
        if (listener != null)
            aclList.add(listener);
    }
    
    /**
     * Вызывает слушатели, говоря о событии с предустановленной строкой
     */
    protected void fireEvent()
    {
        fireEvent(actionString);
    }
    
    /**
     * Вызывает слушатели, говоря о событии с указанной строкой
     * @param action - аргумент события
     */
    protected void fireEvent(String action)
    {
        // With no listener registered nothing happens; otherwise listeners are called in the order
        // they were added.
        if (aclList != null)
            for (ActiveComponentListener acl : aclList)
                acl.actionFired(action);
    }
    
    /**
     * Позволяет получить строку, назначенную на событие
     * @return строка с возвращаемым значением события
     */
    public String getActionString()
    {
        return actionString;
    }

    /**
     * Позволяет переназначить строку для события
     * @param actionString - строка возвращаемого события
     */
    public void setActionString(String actionString)
    {
        this.actionString = actionString;
    }
    
    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    protected boolean isEventable()
    {
        // Any of the three low bits counts, including EVENT_DISABLED alone.
        return (eventType & 0x7) != NO_EVENT;
    }
    
    protected boolean isKeyable()
    {
        // Needs KEY_EVENT set and EVENT_DISABLED clear: KEY_EVENT | MOUSE_EVENT = 6 gives 6 & 3 =
        // 2, true, while 7 gives 3, false.
        return (eventType & 0x3) == KEY_EVENT;
    }
    
    protected boolean isMouseable()
    {
        // Likewise 6 & 5 = 4 is mouseable, while 7 & 5 = 5 is not.
        return (eventType & 0x5) == MOUSE_EVENT;
    }
    
    public Font getFont()
    {
        return font;
    }

    public void setFont(Font font)
    {
        this.font = font;
    }
}
