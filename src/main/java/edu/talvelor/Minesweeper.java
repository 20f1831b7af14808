package edu.talvelor;

import edu.syrovio.ActiveButton;
import edu.syrovio.ActiveCheckbox;
import edu.syrovio.ActiveComponentListener;
import edu.syrovio.ActiveEngine;
import edu.syrovio.ActiveEventHandler;
import edu.syrovio.ActiveMenu;
import edu.syrovio.ActivePanel;
import edu.syrovio.ActiveText;
import edu.syrovio.ActiveTextField;
import edu.syrovio.SpriteStore;
import edu.syrovio.TopDialog;
import edu.syrovio.TopWindow;

import java.awt.AWTEvent;

/**
 *  {The program implements Mines sweeper game and uses other ActiveEngine Component classed to
 *  aid in it's formulation. } 
 */
public class Minesweeper implements ActiveComponentListener
{

	//Storage for the various components of the live field
	private ActiveButton[][] field;
	
	//Cell size and field dimensions
	private int width;
	private int height;
	private int row;
	private int col;
	
	//SpriteStore used to load various images for engine usage
	private SpriteStore ss;
	/**
	 * Target frame length in nanoseconds: 20,000,000 ns is 20 ms, about 50 frames per second.
	 */
	public static final long FRAME_NSEC = 20000000L;

	private TopWindow mainWindow;
	private long lastCompletion;
	
	private int bombs;
	private MinesweeperMatrix matrix;
	private TopWindow f;
	private ActiveEngine ae;
	private ActiveEventHandler eHandler;
	private boolean cont;

	private ActiveButton newGame;

	private ActiveText bombsLeft;

	/**
	 * Display state per cell: -1 covered, -4 flagged, -5 question mark, 0 or more revealed; right
	 * clicks cycle -1, -4, -5 and back to -1.
	 */
	private int[][] fieldState;

	private ActiveMenu menu;

	private ActiveText clock;

	private long startTime;

	private int difficulty;

	private ActiveTextField text;

	private String name;

	private ActivePanel panel;

	private ActiveCheckbox checkbox;

	private boolean checked;

	private ActivePanel hofPanel;
	
	/**
	 * Creates a window, a matrix, a array button and initialize other variables based from the input.
	 * It also creates the image loader variable used to load the images to be used
	 * @param row the number of rows on the array.
	 * @param col the number of columns on the array.
	 * @param bomb the number of bombs/mines on the array.
	 */
	public Minesweeper(int row, int col, int bomb)
	{
		this.row = row;
		this.col = col;
		this.bombs = bomb;
		height = 50;
		width = 50;
		
		// create a new instance of the Minesweeper matrix class
		matrix = new MinesweeperMatrix(row, col, bomb, this);
		// Both arrays are sized from the constructor's row and col; createField sizes them again
		// for each game, since a difficulty change alters row and col.
		field = new ActiveButton[row][col];
		fieldState = new int[row][col];
		
		// Index 0 of the options is "Window"; any other result, including a dismissed dialog,
		// opens fullscreen.
		int res1 = TopDialog.modalDialog("Mode", "Choose viewing mode:", new String[]{"Window", "Fullscreen"});
		if(res1 == 0)
			f = new TopWindow("Minesweeper", false, 800, 600);
		else
			f = new TopWindow("Minesweeper", true, 800, 600);
		ae = new ActiveEngine(f);
		

		eHandler = new ActiveEventHandler();
		// Input reaches the engine only through this handler's queue, which startGame drains each
		// frame.
		eHandler.registerSelf(f);

		ss = new SpriteStore();
		ss.preLoadDir("/images");
		// The backing image is set again whenever a fresh engine replaces this one.
		ae.setBufferedWipe(ss.load("/images/backing.png"));
		cont = false;
		checked = false;
		// main's 10 by 10 field with 25 mines is the Hard layout, and scores as Hard until the
		// difficulty dialog picks another.
		difficulty = 2;
	}

	/**
	 * This method creates the visual representation of the matrix and the bombs.
	 * Adds the labels and controls of the window first before building the buttons of the array.
	 * Creates an array of buttons which represent each cell on the array and build on the array.
	 */
	public void createField()
	{
		
		//Add the main menu button
		ActiveButton newb = new ActiveButton("Main Menu");
		newb.setXpos(600);
		newb.setYpos(40);
		newb.addActiveComponentListener(this);
		newb.setActionString("menu:");
		ae.add(newb);
		
		//Add the name to the field
		ActiveText nameD = new ActiveText(name);
		nameD.setXpos(5);
		nameD.setYpos(10);
		ae.add(nameD);
		
		//Add the Mines left to field
		bombsLeft = new ActiveText(bombs + " mines");
		bombsLeft.setXpos(5);
		bombsLeft.setYpos(40);
		ae.add(bombsLeft);
		
		//Add the smiley face button to the field
		newGame = new ActiveButton("");
		newGame.setActionString("newgame:");
		newGame.setSprite(ss.load("/images/smile.png"));
		newGame.addActiveComponentListener(this);
		newGame.setXpos(375);
		newGame.setYpos(10);
		newGame.setWidth(75);
		newGame.setHeight(75);
		ae.add(newGame);
		
		//Add the clock to the field
		startTime = System.nanoTime();
		clock = new ActiveText("0");
		clock.setXpos(600);
		clock.setYpos(10);
		ae.add(clock);
		// Lets the main loop start updating the clock from startTime.
		cont = true;
		
		
		//Add the array of buttons for Minesweeper to the field
		field = new ActiveButton[row][col];
		fieldState = new int[row][col];
		for (int i = 0; i < row; i++)
		{
			for (int j = 0; j < col; j++)
			{
					
				ActiveButton btn = new ActiveButton("");
				btn.setActionString("mine:" + i + ":" + j);
				btn.addActiveComponentListener(this);
				// Each cell is 50 pixels with a 1 pixel gap, left edge 20 and top edge 100; cell
				// (2,3) sits at x 170, y 200.
				btn.setXpos((width * j) + 20);
				btn.setYpos((height * i) + 100);
				btn.setWidth(width - 1);
				btn.setHeight(height - 1);
				btn.setAllowRightClick(true);
				field[i][j] = btn;
				// Every cell starts covered so the flag count in setNumber starts at zero.
				fieldState[i][j] = -1;
				ae.add(btn);
			}
		}
	
	}

	/**
	 * Returns the button at the current row and column position declared in the matrix
	 * 
	 * @param row the number of rows on the array.
	 * @param col the number of columns on the array.
	 * @return The button that is placed on the declared position of the array
	 */
	public ActiveButton getButton(int row, int col)
	{
		return field[row][col];
	}
	
	/**
	 * ActionFired method from active listener used for buttons used to set function of various buttons on the field
	 * 
	 * @param command The ActionString assigned to the button, used to determine which button was pressed
	 */
	@Override
	public void actionFired(String command)
	{
		// Commands take the form "kind:arg:arg"; a right click is told apart by "right" anywhere
		// in the full string.
		String[] actionString = command.split(":");
		String fullCommand = command;
		command = actionString[0];


		//Method used to direct the user into the game
		if (command.compareTo("newgame") == 0)
		{
			// A new engine drops every component of the previous screen, since nothing is removed
			// one by one.
			ae = new ActiveEngine(f);
			ae.setBufferedWipe(ss.load("/images/backing.png"));
			matrix = new MinesweeperMatrix(row, col, bombs, this);
			
			createField();
			
		
		}
		
		
		//Method used to determine if a cell clicked was a bomb; once the game has ended (the clock
		//stopped) the cells take no more clicks
		if (command.compareTo("mine") == 0 && cont)
		{
			
			int r =Integer.parseInt(actionString[1]);
			int c =Integer.parseInt(actionString[2]);
			
			//Statements checking for either a left or right click
			if(!fullCommand.contains("right"))
			{
				// -2 marks a mine in the matrix; revealing one ends the game as a loss.
				if(matrix.checkNumber(r, c) == -2)
				{
					field[r][c].setSprite(ss.load("/images/mine.png"));
					endgame(false);
					
				}
				else
				{
					// Reveals the cell and, for a zero, its neighbours; the win check counts the
					// reveals made so far.
					matrix.checkAll(r, c);
					if(matrix.checkForWin() == true)
					{
						endgame(true);
					}
					
					
				}
			}
			else
			{
				// Any state other than -1 or -4, such as -5, goes back to covered.
				if(fieldState[r][c] == -1)
				{
					setNumber(r, c, -4);
					fieldState[r][c] = -4;
				}
				else if(fieldState[r][c] == -4)
				{
				
					setNumber(r, c, -5);
					fieldState[r][c] = -5;
				}
				else
				{
					setNumber(r, c, -1);
					fieldState[r][c] = -1;
				}
			}
				
				
			
		}
		
		//Method used for buttons on the option menu
		if(command.contains("Minesweeper"))
		{
			
			
			int val = Integer.parseInt(actionString[1]);
			//New Game
			if(val == 0)
			{
				ae = new ActiveEngine(f);
				ae.setBufferedWipe(ss.load("/images/backing.png"));
				matrix = new MinesweeperMatrix(row, col, bombs, this);
				createField();
			}
			
			//Difficulty Options
			if(val == 1)
			{
				
				// Only stores new sizes; they apply to the next game, and the score in endgame
				// uses this value.
				difficulty = TopDialog.modalDialog("Difficulty", "Difficulty Level:", new String[]{"Easy", "Medium", "Hard", "Tobin"});
				if(difficulty == 0)
				{
					row = 5;
					col = 5;
					bombs = 5;
				}
				else if( difficulty == 1)
				{
					row = 7;
					col = 7;
					bombs = 15;
				}
				else if(difficulty == 2)
				{
					row = 10;
					col = 10;
					bombs = 25;
				}
				else
				{
					row = 10;
					col = 10;
					bombs = 50;
				}
			}
			
			//Exit Option
			if(val == 2)
			{
				System.exit(0);
			}
			
			//Hall of Fame Option
			if(val == 3)
			{
				hof();
			}
			
			
		}
		
		// Uses contains, so this also fires on any command holding "name".
		if(command.contains("name"))
		{
			name = text.getText();
			// Removes the name panel before the menu is shown on the same engine.
			ae.remove(panel);
			addMenu();
		}
		
		if(command.contains("bounce"))
		{
			checked = checkbox.isChecked();
		}
		
		//Direct the user to the main menu of the game
		if(command.contains("menu"))
		{
			ae = new ActiveEngine(f);
			ae.setBufferedWipe(ss.load("/images/backing.png"));
			
			addMenu();
		}
		
		//Option to return to menu
		if(command.contains("hof"))
		{
			ae.remove(hofPanel);
			addMenu();
		}
	}
	
	/**
	 * Replaces the menu with a fixed ten-entry score panel whose OK button sends "hof:".
	 */
	public void hof()
	{
		ae.remove(menu);
		hofPanel = new ActivePanel(150, 50, 400, 500);
		
		ActiveText top1 = new ActiveText("Tobin                 1270");
		ActiveText top2 = new ActiveText("Elwyn                  935");
		ActiveText top3 = new ActiveText("Wren                   880");
		ActiveText top4 = new ActiveText("Cornelius              830");
		ActiveText top5 = new ActiveText("Ned                    795");
		ActiveText top6 = new ActiveText("Posie                  670");
		ActiveText top7 = new ActiveText("Rolfe                  540");
		ActiveText top8 = new ActiveText("Tobin                 410");
		ActiveText top9 = new ActiveText("Kit                    320");
		ActiveText top10 = new ActiveText("Zane                     5");
		
		hofPanel.add(top1, 5, 20);
		hofPanel.add(top2, 5, 40);
		hofPanel.add(top3, 5, 60);
		hofPanel.add(top4, 5, 80);
		hofPanel.add(top5, 5, 100);
		hofPanel.add(top6, 5, 120);
		hofPanel.add(top7, 5, 140);
		hofPanel.add(top8, 5, 160);
		hofPanel.add(top9, 5, 180);
		hofPanel.add(top10, 5, 200);
		
		ActiveButton done = new ActiveButton("OK");
		done.addActiveComponentListener(this);
		done.setActionString("hof:");
		hofPanel.add(done, 5, 240);
		
		ae.add(hofPanel);
	}
	
	/**
	 * Displays the value on the current cell determined by the position.
	 * 
	 * @param row the number of rows on the array.
	 * @param col the number of columns on the array.
	 * @param num The value of the cells equivalent string value
	 */
	public void setNumber(int row, int col, int num)
	{
		
		
		// Lets callers pass neighbour positions outside the field with no bounds check of their
		// own.
		if (row < 0 || row >= field.length || col < 0 || col >= field[row].length)
		{
			//Out of range: nothing to display
		} 
		else
		{
			if (num == 0)
			{
				field[row][col].setSprite(null);
				field[row][col].setEnabled(false);
				fieldState[row][col] = num;
	
			}
			else if (num == -4)
			{
				field[row][col].setSprite(ss.load("/images/flag.png"));
				fieldState[row][col] = num;
				
			}
			else if(num == -5)
			{
				field[row][col].setSprite(ss.load("/images/maybe.png"));
				fieldState[row][col] = num;
			}
			else if(num == -1)
			{
				field[row][col].setSprite(null);
				fieldState[row][col] = -1;
			}
			else if (num > 0 )
			{
				// The bounce choice is read when the number is drawn, so it applies only to cells
				// revealed afterward.
				if(checked)
					field[row][col].setSprite(ss.loadBouncing("/images/" + num + ".png"));
				else
					field[row][col].setSprite(ss.load("/images/" + num + ".png"));
				// Revealed numbers are disabled and recorded, so a flag the flood uncovers stops
				// counting.
				field[row][col].setEnabled(false);
				fieldState[row][col] = num;
				
			}
			
			// Counts flags and question marks together; "mines left" is bombs minus both and can
			// go negative.
			int count = 0;
			for(int r = 0; r < this.row; r++)
				for(int c = 0; c < this.col; c++)
					if(fieldState[r][c] == -4 || fieldState[r][c] == -5)
						count++;
			bombsLeft.setText(Integer.toString(bombs-count) + " mines");
			
			
		}
	}

	/**
	 * Modifies the main button, and on a win shows the player's score.
	 * 
	 * @param win if the outcome of the game is a victory or a defeat.
	 */
	public void endgame(boolean win)
	{
		cont = false;
		if(win)
		{
			newGame.setSprite(ss.loadBouncing("/images/happy.png"));
			
			String[] buttons = { "OK" };

			int maxScore;
			if(difficulty == 0)
				maxScore = 500;
			else if(difficulty == 1)
				maxScore = 700;
			else if(difficulty == 2)
				maxScore = 900;
			else
				maxScore = 1100;
			// The score is the top score for the difficulty minus the seconds shown; Easy after
			// 120 s gives 500 - 120 = 380.
			int score = maxScore - (Integer.parseInt(clock.getText()));

			TopDialog.modalDialog("High Score", "Your score: " + score, buttons);
		}
		
		else
		{
			newGame.setSprite(ss.load("/images/meat.png"));
		}
		
	}
	
	/**
	 * The beginning of the game, showing the option screen,
	 * and the game's main loop.
	 */
	public void startGame()
	{
		ae.setShowFps(true); 
		ae.setPrintFPS(false); 
		
		long deltaTime = System.nanoTime();
		panel = new ActivePanel(275, 100, 250, 200);
		text = new ActiveTextField("Enter Name");
		ActiveButton done = new ActiveButton("OK");
		checkbox = new ActiveCheckbox("Bouncing Images?");
		checkbox.addActiveComponentListener(this);
		checkbox.setActionString("bounce:");
		done.addActiveComponentListener(this);
		done.setActionString("name:");
		panel.add(checkbox, 5, 75);
		panel.add(text, 5, 10);
		panel.add(done, 100, 10);
		ae.add(panel);
		
		while(true)
		{
			if(eHandler.hasEvent())
			{
				for(AWTEvent evt : eHandler.getEventQ())
				{
					
					ae.handleEvent(evt);
				}
				
				
			}
			
			if(cont)
			{
				// Whole seconds since createField; integer division drops any fraction.
				int totalTime = (int)((System.nanoTime()-startTime)/1000000000);
				
				clock.setText(Integer.toString(totalTime));
			}
			
			ae.update();
			
			ae.render();
			
			
			// Time spent on this frame's work, in nanoseconds.
			deltaTime = System.nanoTime()-deltaTime;
			
			try
			{
				if(deltaTime < Minesweeper.FRAME_NSEC) {
					// Sleeps the rest of the 20 ms frame in milliseconds; a frame that ran over
					// gets no sleep.
					Thread.sleep((Minesweeper.FRAME_NSEC - deltaTime) / 1000000L);
				}
			} catch (Exception ex){}
			// Marks the start of the next frame for the next delta.
			deltaTime = System.nanoTime();
		}
	}
	
	public void addMenu()
	{
		String[] items =
		{ "New Game", "Options", "Quit", "Hall of Fame" };

		menu = new ActiveMenu("Minesweeper", items);
		menu.addActiveComponentListener(this);
		// Centres the menu in the window.
		ae.add(menu, (f.getWidth() / 2) - (menu.getWidth() / 2), (f.getHeight() / 2) - (menu.getHeight() / 2));
	}
	
	
	public static void main(String[] args)
	{
		Minesweeper mw = new Minesweeper(10, 10, 25);
		mw.startGame();
	}
	
}
