/*
 * Opens the frame that the engine draws into. It runs either full screen at the requested display
 * mode or as a fixed-size window whose inner area matches the requested size. Any unsupported
 * feature or exception falls back to windowed mode and clears fullscreen. In windowed mode the
 * border insets are added to the frame size and recorded as xstart and ystart, the offset of the
 * drawable area. Closing the window exits the program.
 */
package edu.syrovio;

import java.awt.Color;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * 
 * top level window, created to run the engine.

 * 
 *
 */

public class TopWindow extends Frame {
	static final long serialVersionUID = -9128795691486171469L;

	
	private boolean fullscreen;
	
	protected int width;
	protected int height;
	
	
	protected int xstart=0;
	protected int ystart=0;

	private Color background;
	
	protected int drawWidth;
	protected int drawHeight;


	public TopWindow(String title,boolean fullscreen,int dwidth,int dheight) {
		this(fullscreen,dwidth,dheight);
		this.setTitle(title);
	}

	public TopWindow(boolean fullscreen, int dwidth, int dheight) {
		setResizable(false);
		this.fullscreen = fullscreen;
		GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();

		try {
			if (fullscreen) {

				setUndecorated(true);
				if (gd.isFullScreenSupported()) {

					gd.setFullScreenWindow(this);

					if (gd.isDisplayChangeSupported()) {
						gd.setDisplayMode(
								new DisplayMode(dwidth, dheight, gd.getDisplayMode().getBitDepth(), DisplayMode.REFRESH_RATE_UNKNOWN));
					} else {
						gd.setFullScreenWindow(null);
						// The frame is displayable now and must be disposed before its decoration
						// can change.
						dispose();
						setUndecorated(false);
						setSize(dwidth, dheight);
						this.fullscreen = false;
					}
				} else {
					setUndecorated(false);
					setSize(dwidth, dheight);
					this.fullscreen = false;
				}

			}

		} catch (Exception e) {
			// A failure anywhere in full-screen setup leaves full-screen mode and rebuilds the
			// frame as a plain window.
			gd.setFullScreenWindow(null);
			dispose();
			setUndecorated(false);
			setSize(dwidth, dheight);
			this.fullscreen = false;

		}
				
		// The frame is shown first because AWT reports real insets only once the frame is
		// displayable. It is then hidden, enlarged and shown again. E.g. 800 by 600 with insets of
		// 8, 8, 31 and 8 becomes 816 by 639, with xstart 8 and ystart 31.
		setVisible(true);
		this.drawHeight=dheight;
		this.drawWidth=dwidth;
		
		if(!this.fullscreen){

			setVisible(false);
			dwidth+=this.getInsets().left+this.getInsets().right;
			dheight+=this.getInsets().top+this.getInsets().bottom;
			
			xstart = getInsets().left;
			ystart = getInsets().top;

			setSize(dwidth,dheight);
			setVisible(true);
		}
		

		setIgnoreRepaint(true);

		width = dwidth;
		height = dheight;

		
		background = Color.BLACK;
		setBackground(background);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});

	}

	private TopWindow(){
		
	}
	
	public boolean isFullscreen() {
		return fullscreen;
	}

	/**
	 * Only changes the flag; the display mode and window stay as they are.
	 */
	public void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
	}

	
	/**
	 * Returns the stored outer size, which includes insets in windowed mode, rather than the
	 * frame's live size.
	 */
	public int getHeight(){
		return height;
	}
	
	public int getWidth(){
		return width;
	}

	public Color getBackground() {
		return background;
	}

	/**
	 * Final, so the call in the constructor cannot run a subclass override.
	 */
	public final void setBackground(Color background){
		super.setBackground(background);
		this.background=background;
	}

	

}
