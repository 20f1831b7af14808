/*
 * Declares a Checkers class whose only member, an instance main method, has an empty body and so
 * does nothing when called.
 */
package edu.talvelor;

public class Checkers
{
	public void main(String[] args)
	{
		
	}
}
