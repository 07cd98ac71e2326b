/*
 * Local interface to run maintenance now, or to start or stop its timer.
 */
package com.dalvevan.vnd;

import javax.ejb.Local;

@Local
public interface MaintenanceLocal
{
    public void doMaintenanceNow();

    public void startMaintenanceTimer(int startHour, int startMinute);

    public void stopMaintenanceTimer();
}
