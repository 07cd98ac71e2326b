package com.dalvevan.vnd;

import com.dalvevan.mixin.MixinManager;
import com.dalvevan.vfd.library.LibraryLocal;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.Timeout;
import javax.ejb.Timer;

import org.apache.log4j.Logger;

/**
 * Stateless bean that runs the compactions and log cleanup either on request or from a repeating
 * EJB timer tagged NRM_MAINTENANCE_TIMER.
 */
@Stateless
public class MaintenanceBean implements MaintenanceLocal
{
    private static final String NRM_MAINTENANCE_TIMER = "nrmMaintenanceTimer";
    private static final Logger log = Logger.getLogger(MaintenanceBean.class);

    @Resource
    private SessionContext ctx;

    @EJB
    private LibraryLocal library;

    @EJB
    private MixinManager mixinManager;

    /**
     * Requests various library and database compactions be done now.
     */
    @Override
    public void doMaintenanceNow()
    {
        // Steps run in this order. An exception from one compaction skips every later step,
        // including the log cleanup.
        log.info("doMaintenanceNow");

        // VFD Library
        log.debug("doMaintenanceNow: compacting library databases");
        library.compactDb();

        // MIXIN Database
        log.debug("doMaintenanceNow: compacting mixin database");
        mixinManager.compactDb();

        // Glassfish logs
        log.debug("doMaintenanceNow: cleaning up old glassfish logs");
        cleanupGlassfishLogs();
    }

    /**
     * Sets up a timer to periodically compact libraries and the mixin database.
     * Compaction is scheduled to begin at the given time and take place at the same
     * time each day.
     * 
     * @param startHour is the hour of day to start compactions in the NRM's time zone.
     * @param startMinute is the minute of the hour to start compactions.
     */
    @Override
    public void startMaintenanceTimer(
            int startHour,
            int startMinute)
    {
        log.info(String.format("startMaintenanceTimer: %d:%02d", startHour, startMinute)); //NON-NLS
        // Cancelling first keeps at most one maintenance timer, so repeated calls reschedule
        // instead of stacking.
        stopMaintenanceTimer(); // remove current timer
        Calendar cal = GregorianCalendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, startHour);
        cal.set(Calendar.MINUTE, startMinute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // A time already past today moves to tomorrow. For example, a call at 14:00 for 03:30
        // first runs tomorrow at 03:30. An exactly equal time starts now.
        if (cal.before(GregorianCalendar.getInstance()))
            cal.add(Calendar.DAY_OF_YEAR, 1); // start tomorrow

        Date startTime = cal.getTime();
        // This is 86,400,000 ms of elapsed time, so runs stay at the same clock time only while
        // the zone offset is unchanged.
        long intervalMillis = 1000L * 60 * 60 * 24; // 1 day interval
        // With trace logging on, the timer starts immediately and repeats every 300,000 ms,
        // ignoring the requested hour.
        if (log.isTraceEnabled())
        {
            startTime = GregorianCalendar.getInstance().getTime(); // start now
            intervalMillis = 1000L * 60 * 5; // 5 minute interval
        }
        log.info("startMaintenanceTimer: startTime " + startTime + ", interval " + intervalMillis); //NON-NLS
        ctx.getTimerService().createTimer(
                startTime, 
                intervalMillis,
                NRM_MAINTENANCE_TIMER);
    }

    /**
     * Terminates the timed maintenance.
     */
    @Override
    public void stopMaintenanceTimer()
    {
        log.info("stopMaintenanceTimer"); //NON-NLS

        // Only timers of this bean tagged with NRM_MAINTENANCE_TIMER are cancelled.
        Iterator<Timer> iter = ctx.getTimerService().getTimers().iterator();
        while (iter.hasNext())
        {
            Timer timer = iter.next();
            if (timer.getInfo().equals(NRM_MAINTENANCE_TIMER))
            {
                log.debug("stopMaintenanceTimer: found and cancelled timer: " + timer.getInfo()); //NON-NLS
                timer.cancel();
            }
        }
    }

    /**
     * Compacts the embedded databases and libraries.
     * 
     * @param timer is the timer that expired.
     */
    @Timeout
    public void handleTimeout(Timer timer)
    {
        // Every expiry runs the full maintenance, whatever the timer's info.
        log.info("handleTimeout: " + timer.getInfo()); //NON-NLS
        doMaintenanceNow();
    }

    private void cleanupGlassfishLogs()
    {
        String installationDir = System.getProperty("NRM-SCRIPTS-DIR");
        File logDir = new File(installationDir + "/var/log/dalvevan");
        FileFilter filter = new FileFilter()
        {
            @Override
            public boolean accept(File f)
            {
                return f.getName().startsWith("glassfish.log_");
            }
        };

        log.debug("Determining if glassfish logs need cleanup");
        // Keeps the two files whose paths sort last (the newest) and deletes the rest. With two or fewer
        // matches, nothing is deleted. A file that cannot be deleted is left in place.
        if (logDir.exists() && logDir.isDirectory())
        {
            File[] files = logDir.listFiles(filter);
            if (files != null && files.length > 2)
            {
                log.debug("cleaning up " + (files.length-2) + " files.");
                Arrays.sort(files);
                for (int x=0; x < files.length-2; x++)
                {
                    log.debug("deleting " + files[x].getName());
                    files[x].delete();
                }
            }
        }
    }
}
