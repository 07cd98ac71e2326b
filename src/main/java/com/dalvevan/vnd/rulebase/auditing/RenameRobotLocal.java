package com.dalvevan.vnd.rulebase.auditing;

import javax.ejb.Local;

/**
 * handleTimeout calls pullRenameBatch and createTimer through this local view, so the container
 * applies their REQUIRES_NEW transaction attribute.
 */
@Local
public interface RenameRobotLocal
{
    /**
     * Starts or resets the one-time per 10 milliseconds timer
     *
     * Each time this method is called, any currently existing timers are stopped, so there is only ever one
     * timer running at a time.  This timer will call rename for all the items in the batch and then add itself to run
     * once 10 milliseconds after the rename rules are completed.
     */
    void startRenameBatchTimer(); 

    /**
     * Stops the batch rename timer (if running)
     */
    void stopRenameBatchTimer(); 
    
    /**
     * Creates a timer that will run in 10 milliseconds
     *
     * Creates a timer To run in a transaction
     */    
    void createTimer();    

    /**
     * Renames the items of the pending batch, waiting up to a minute for one
     */
    void pullRenameBatch();
}
