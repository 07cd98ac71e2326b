package com.dalvevan.vnd;

import com.dalvevan.vfd.ModelUpdateLogicLocal;
import com.dalvevan.vnd.rulebase.auditing.DependentEntityCascadeRobotLocal;
import com.dalvevan.vnd.rulebase.auditing.RenameRobotLocal;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.log4j.Logger;

/**
 * Starts the background work when the module is deployed, each part by its own start method: the
 * rename robot, the dependent-entity cascade robot, the library-spec update and the daily
 * maintenance (compactions and log clean-up, at MAINTENANCE_HOUR:MAINTENANCE_MINUTE).
 */
@Singleton
@Startup
public class BackgroundTimers {

    private static final Logger log = Logger.getLogger(BackgroundTimers.class);

    private static final int MAINTENANCE_HOUR = 3;
    private static final int MAINTENANCE_MINUTE = 0;

    @EJB
    private RenameRobotLocal renameRobot;

    @EJB
    private DependentEntityCascadeRobotLocal cascadeRobot;

    @EJB
    private ModelUpdateLogicLocal modelUpdateLogic;

    @EJB
    private MaintenanceLocal maintenance;

    @PostConstruct
    public void start() {
        log.info("start: background timers");
        renameRobot.startRenameBatchTimer();
        cascadeRobot.startCascadeBatchTimer();
        modelUpdateLogic.startModelUpdateTimer();
        maintenance.startMaintenanceTimer(MAINTENANCE_HOUR, MAINTENANCE_MINUTE);
    }
}
