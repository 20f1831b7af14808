package edu.talvelor;

import java.util.Random;

/**
 * Code connected to methods of the matrix, linearization of the bombs are randomized
 *
 */
public class MinesweeperMatrix
{
	
	private final int rowNumber, colNumber, numBombs;
	private int[][] matrix;
	private int moves;
	private Minesweeper parent;
	
	public MinesweeperMatrix(int rowNumber, int colNumber, int numBombs)
	{
		
		this.rowNumber = rowNumber;
		this.colNumber = colNumber;
		this.numBombs = numBombs;
		this.moves = 0;
		
		this.matrix = new int[this.rowNumber][this.colNumber];
			
		initialize();
	}
	
	public MinesweeperMatrix(int rowNumber, int colNumber, int numBombs, Minesweeper m)
	{
		this(rowNumber, colNumber, numBombs);
		this.parent = m;
	}
	
	/**
	 * Returns the current state of the matrix
	 * @return Matrix
	 */
	public int[][] getMatrix()
	{
		return matrix;
	}
	
	/**
	 * Returns the row length of the matrix
	 * @return Row Length of the matrix
	 */
	public int getRowNumber()
	{
		return rowNumber;
	}
	
	/**
	 * Returns the column length of the matrix
	 * @return Column Length of the matrix
	 */
	public int getColNumber()
	{
		return colNumber;
	}
	
	/**
	 * Returns the number of bombs in the matrix
	 * @return Number of bombs in the matrix
	 */
	public int getNumBombs()
	{
		return numBombs;
	}
	
	/**
	 * Returns the current number of moves made
	 * @return Moves variable
	 */
	public int getMoves()
	{
		return moves;
	}
	
	/**
	 * initialize this matrix
	 */
	public final void initialize()
	{
	
		// Fills every cell with -1 (covered, no mine), then places mines at random cells not yet
		// mined.
		Random r = new Random();
		int b = 0;
		int row, col;
		for (int i = 0; i < rowNumber; i++)
		{
			for (int j = 0; j < colNumber; j++)
			{
				matrix[i][j] = -1;
			}


		}
		
		// Loops until numBombs distinct cells hold mines, so numBombs above rows times columns
		// never ends.
		while(b < numBombs)
		{
			row = r.nextInt(rowNumber);
			col = r.nextInt(colNumber);
			if(matrix[row][col] == -1)
			{
				matrix[row][col] = -2;
				b++;
			}
		}
	
	}
	
	public int checkNumber(int row, int col)
	{
		return matrix[row][col];
	}
	
	/**
	 * Reveals one covered cell, stores and shows its count of neighbouring mines, and returns it;
	 * returns -3 for an out-of-range, mined or already revealed cell.
	 */
	public int checkSingle(int row, int col)
	{
		int result = 0;
		if(row >= 0 && row < rowNumber && col >= 0 && col < colNumber)
		{
			if(matrix[row][col] == -1)
			{
				// Counted only for first reveals, so checkForWin sees each safe cell once.
				moves++;
				//Check surrounding areas
				if(col < colNumber-1 && matrix[row][col+1] == -2)
				result++;
				
				if(row < rowNumber-1 && col < colNumber-1 && matrix[row+1][col+1] == -2)
				result++;
				
				if(row > 0 && col < colNumber-1 && matrix[row-1][col+1] == -2)
				result++;
				
				if(col > 0 && matrix[row][col-1] == -2)
				result++;
				
				if(row < rowNumber-1 && col > 0 && matrix[row+1][col-1] == -2)
				result++;
				
				if(row > 0 && col > 0 && matrix[row-1][col-1] == -2)
				result++;
				
				if(row < rowNumber-1 && matrix[row+1][col] == -2)
				result++;
				
				if(row > 0 && matrix[row-1][col] == -2)
				result++;
				
				matrix[row][col] = result;
				
				// Requires the four-argument constructor; parent is null otherwise.
				parent.setNumber(row, col, result);
			}
			else
				result = -3;
		}
		else
			result = -3;
		
		return result;
		
	}
	
	/**
	 * Flood fill: a zero spreads to all eight neighbours, and recursion ends at numbers, edges and
	 * revealed cells.
	 */
	public void checkAll(int row, int col)
	{
		
		int unveil = checkSingle(row, col);
		
		
		
		if(unveil == 0)
		{
			checkAll(row, col+1);
			checkAll(row, col-1);
			checkAll(row+1, col);
			checkAll(row-1, col);
			checkAll(row+1, col+1);
			checkAll(row+1, col-1);
			checkAll(row-1, col+1);
			checkAll(row-1, col-1);
		}
		
		else
			return;
		
	}
	
	public boolean checkForWin()
	{
		boolean flag = false;
		// Wins once every non-mine cell is revealed; 10 by 10 with 25 mines needs 75 reveals.
		if((rowNumber*colNumber)-numBombs == moves)
		{
			flag = true;
		}
		
		return flag;
	}
	
	
}
