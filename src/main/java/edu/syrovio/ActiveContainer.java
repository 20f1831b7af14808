/*
 * A component that holds other components at positions relative to itself and draws them in a
 * clipped area over an optional cached background. It also forwards events to its children and
 * passes update calls on. Children are kept in one list for drawing and updating, and in key and
 * mouse lists chosen when each is added. A container is itself key- and mouse-routable, so
 * containers nest and their offsets add up.
 */
package edu.syrovio;

import java.awt.AWTEvent;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

public abstract class ActiveContainer extends ActiveComponent
{
    protected Vector<ActiveComponent> components;
    /**
     * Subsets of components that receive key or mouse events; membership is fixed at add time from
     * isKeyable and isMouseable.
     */
    protected Vector<ActiveComponent> keyE;
    protected Vector<ActiveComponent> mouseE;
    protected boolean drawBg = true;
    /**
     * Background image built on the first render at the size of that moment and reused afterwards.
     */
    protected BufferedImage bgBuffer = null;
    
    /**
     * Создает контейнер с стандартными настройками
     */
    public ActiveContainer()
    {
        this(0, 0, 100, 100);
    }
    
    /**
     * Создает контейнер с заданной позицией
     * @param x - x контейнера
     * @param y - y контейнера
     */
    public ActiveContainer(int x, int y)
    {
        this(x, y, 100, 100);
    }
    
    /**
     * Создает контейнер с полной спецификацией
     * @param xpos - х контейнера
     * @param ypos - у контейнера
     * @param width - ширина
     * @param height - высота
     */
    public ActiveContainer(int xpos, int ypos, int width, int height)
    {
        components = new Vector<ActiveComponent>();
        keyE = new Vector<ActiveComponent>();
        mouseE = new Vector<ActiveComponent>();
        
        this.xpos = xpos;
        this.ypos = ypos;
        this.width = width;
        this.height = height;
        this.eventType = KEY_EVENT | MOUSE_EVENT;
    }
    
    /**
     * Помещает компонент в контейнер
     * @param component - вещь, которую хотим поместить
     */
    public void add(ActiveComponent component)
    {
        add(component, 0, 0);
    }
    
    /**
     * Помещает компонент в контейнер с учетом относительной позиции
     * @param component - вещь, которую хотим поместить
     * @param x - х помещаемого
     * @param y - у помещаемого
     */
    public void add(ActiveComponent component, int x, int y)
    {
        synchronized (components)
        {
            if (component != null)
            {
                // The given position is relative to the container, and this container is recorded
                // as the child's parent.
                component.setXpos(x);
                component.setYpos(y);
                components.add(component);
                component.setParent(this);
                
                if (component.isKeyable())
                    keyE.add(component);
                
                if (component.isMouseable())
                    mouseE.add(component);
            }
        }
    }
    
    @Override
    public void handleEvent(AWTEvent event)
    {
        if (event instanceof MouseEvent)
        {
            synchronized (mouseE)
            {
                // Children are visited through a copy of the list, so a handler that adds or
                // removes components does not disturb this loop.
                Vector<ActiveComponent> clone = new Vector<ActiveComponent>(mouseE);
                
                // children work in coordinates relative to this container
                MouseEvent me = (MouseEvent)event;
                // E.g. a container at (100, 50) and a click at (130, 60) reach children as (30,
                // 10); the event is shifted back afterwards, so the caller sees it unchanged.
                me.translatePoint(-xpos, -ypos);
                for (ActiveComponent ac : clone)
                {
                    if (ac.isEventable())
                        ac.handleEvent(event);
                }
                me.translatePoint(xpos, ypos);
            }
        }
        else if (event instanceof KeyEvent)
        {
            synchronized (keyE)
            {
                Vector<ActiveComponent> clone = new Vector<ActiveComponent>(keyE);
                for (ActiveComponent ac : clone)
                {
                    if (ac.isEventable())
                        ac.handleEvent(event);
                }
            }
        }
    }
    
    @Override
    public void render(Graphics2D g)
    {
        synchronized (components)
        {
            if (visible)
            {
                // The created graphics is translated to the container's corner and clipped to its
                // size, so children draw in relative coordinates and cannot paint outside it; it
                // is disposed after use.
                Graphics2D clipped = (Graphics2D) g.create(xpos, ypos, width, height);

                if (drawBg)
                {
                    if (bgBuffer == null)
                    {
                        bgBuffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                        Graphics2D gBuffer = bgBuffer.createGraphics();
                        gBuffer.setColor(bgColor);
                        gBuffer.fillRect(0, 0, width, height);
                    }
                    clipped.drawImage(bgBuffer, null, 0, 0);
                }

                // Children are drawn in the order they were added, so later ones appear on top.
                for (ActiveComponent ac : components)
                {
                    if (ac.visible)
                        ac.render(clipped);
                }
                clipped.dispose();
            }
        }
    }
    
    @Override
    public void update(long time)
    {
        synchronized (components)
        {
            // A hidden container skips its children's updates as well as their drawing.
            if (visible)
            {
                for (ActiveComponent ac : components)
                {
                    if (ac.updateable)
                        ac.update(time);
                }
            }
        }
    }
    
    public boolean isDrawBg()
    {
        return drawBg;
    }

    public void setDrawBg(boolean drawBg)
    {
        this.drawBg = drawBg;
    }
    
    public void remove(ActiveComponent ac)
    {
        // Removes the component from all three lists; removing a component that is not held
        // changes nothing.
        components.remove(ac);
        mouseE.remove(ac);
        keyE.remove(ac);
    }
}
