/*
 * Builds a titled menu: a caption over a centred column of option buttons inside one panel, which
 * this container holds directly. Picking an option fires this menu's caption plus the option's
 * index, e.g. "Test Menu!:1" for the second option.
 */
package edu.syrovio;

import java.awt.Graphics2D;

public class ActiveMenu extends ActiveContainer implements
        ActiveComponentListener {
    private ActivePanel menu;

    public ActiveMenu(String caption, String[] options) {
        super();
        eventType = MOUSE_EVENT;
        actionString = caption;
        ActiveText cap = new ActiveText(caption);
        ActiveButton opts[] = new ActiveButton[options.length];
        int maxWidth = 0, maxHeight = 0;
        for (int i = 0; i < opts.length; i++) {
            opts[i] = new ActiveButton(options[i]);
            opts[i].setActionString(Integer.toString(i));
            opts[i].addActiveComponentListener(this);
            // Each option adds its height plus a 10px gap, while maxWidth keeps the widest button.
            maxHeight += opts[i].height + 10;
            if (maxWidth < opts[i].width)
                maxWidth = opts[i].width;
        }
        if (cap.getWidth() > maxWidth)
            maxWidth = cap.getWidth();
        menu = new ActivePanel();
        components.add(menu);
        mouseE.add(menu);
        // calculate size
        menu.setWidth(maxWidth + 20);
        this.setWidth(maxWidth + 20);
        menu.setHeight(maxHeight + cap.getHeight() + 20);
        this.setHeight(maxHeight + cap.getHeight() + 20);
        menu.add(cap, menu.getWidth() / 2 - cap.getWidth() / 2, 10);
        // add all our stuff
        int th = maxHeight / opts.length;
        // Buttons start 10px below the caption, which sits at y=10, and step down by th, the
        // average slot per button, e.g. 30px for 20px buttons; options must be non-empty for that
        // division.
        int curH = 20 + cap.getHeight();
        for (ActiveButton ab : opts) {
            menu.add(ab, menu.getWidth() / 2 - ab.getWidth() / 2, curH);
            curH += th;
        }
    }

    @Override
    public void render(Graphics2D g) {
        super.render(g);
        g.drawRect(xpos, ypos, getWidth(), getHeight());
    }

    @Override
    public void actionFired(String actionString) {
        // The action string is the index set on each button.
        fireEvent(this.actionString + ":" + Integer.parseInt(actionString));
    }
}
