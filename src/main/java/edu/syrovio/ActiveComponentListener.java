/*
 * Callback that receives the action string a component fires.
 */
package edu.syrovio;

public interface ActiveComponentListener
{
    public void actionFired(String action);
}
