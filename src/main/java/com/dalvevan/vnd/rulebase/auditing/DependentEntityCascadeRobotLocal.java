package com.dalvevan.vnd.rulebase.auditing;

import javax.ejb.Local;

/**
 * Responsible for batching dependent entity change messages
 *
 */
@Local
public interface DependentEntityCascadeRobotLocal
{
    /**
     * Starts or resets the one-time per 10 milliseconds timer
     *
     * Each time this method is called, any currently existing timers are stopped, so there is only ever one
     * timer running at a time.  This timer will process all the items in the batch and then add itself to run
     * once 10 milliseconds after the batch is completed.
     */
    void startCascadeBatchTimer(); 

    /**
     * Stops the batch cascade timer (if running)
     */
    void stopCascadeBatchTimer(); 
    
    /**
     * Creates a timer that will run in 10 milliseconds
     *
     * Creates a timer To run in a transaction
     */    
    void createTimer();    
}
