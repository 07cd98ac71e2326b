/*
 * Implements MixinManager as a stateless bean that hands almost every operation to a
 * MixinManagerHelper built once at startup from config-service settings. Reads pass straight
 * through. Each write (save, copy, delete) calls the helper first and only then queues the
 * affected entity ids with RenameRobot, so an exception from the helper leaves the rename queue
 * untouched. The helper field is filled only in start(), which the container calls after injection
 * and before business methods.
 */
package com.dalvevan.mixin;

import com.dalvevan.api.config.ConfigClient;
import com.dalvevan.api.mixin.Mixin;
import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.api.mixin.MixinManagerHelper;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.config.ConfigClientFactoryLocal;
import com.dalvevan.vnd.rulebase.auditing.RenameRobot;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Implementation of MixinManager interface, which delegates to the mixin database service
 * and sends rename notifications after changes.
 *
 */
@Stateless()
public class MixinManagerZeroMq implements MixinManager {

    private static final Logger log = Logger.getLogger(MixinManagerZeroMq.class);
    /**
     * Null until start() runs; every business method dereferences it.
     */
    private MixinManagerHelper mixinManagerHelper;

    @EJB
    ConfigClientFactoryLocal configFactory;

    @PostConstruct
    public void start() {
        log.debug("start");
        // Created outside the try block, so a failure here is not caught and start() itself fails.
        ConfigClient configClient = configFactory.createConfigClient("http://localhost:4567");
        String mixinDbFeUrl = "tcp://localhost:5750";
        long timeoutMillis = 10000L;
        int retries = 2;
        // Defaults are set first and overwritten one by one, so a failure part-way keeps what was
        // already read: if the URL read succeeds but the timeout read throws, the helper gets the
        // configured URL, 10000 ms and 2 retries.
        try {
            mixinDbFeUrl = configClient.getString("mixin_db.fe_url");
            timeoutMillis = configClient.getLong("mixin_db.nrm_call_timeout_milliseconds");
            // If getLong returns null, intValue() throws, the catch below logs it, and retries
            // stays at 2.
            retries = configClient.getLong("mixin_db.nrm_call_retries").intValue();
        } catch (Exception e) {
            log.warn("start: could not reach config service, using default for mixin database url, timeoutMillis and retries", e);
        }
        // Runs whether or not the config reads succeeded, so a helper always exists after start().
        this.mixinManagerHelper = new MixinManagerHelper(mixinDbFeUrl, timeoutMillis, retries);
    }

    @Override
    public Map<String, Mixin> readMixinDefinitions() {
        log.debug("readMixinDefinitions");
        try {
            // Any failure is logged and turned into a null return, so callers must handle a null
            // map; getMixinDefinitions below lets the same failure propagate instead.
            Map<String, Mixin> defs = getMixinDefinitions();
            log.debug("readMixinDefinitions: got " + defs);
            return defs;
        } catch (Exception e) {
            log.warn("readMixinDefinitions", e);
            return null;
        }
    }

    @Override
    public MixinData getMixinDataForObject(Keyed entity, String mixinName) {
        return this.mixinManagerHelper.getMixinDataForObject(entity, mixinName);
    }

    @Override
    public Set<MixinData> getAllMixinDataForObject(Keyed entity) {
        log.debug("getAllMixinDataForObject");
        return this.mixinManagerHelper.getAllMixinDataForObject(entity);
    }

    @Override
    public Set<MixinData> getAllMixinDataForObject(List<String> selectors) {
        log.debug("getAllMixinDataForObject");
        return this.mixinManagerHelper.getAllMixinDataForObject(selectors);
    }

    @Override
    public void saveMixinDataForObject(Keyed entity, MixinData data) {
        log.debug("saveMixinDataForObject");
        this.mixinManagerHelper.saveMixinDataForObject(entity, data);
        // Reached only if the save returned normally.
        sendNotificationForRename(entity);
    }

    @Override
    public void saveAllMixinDataForObject(Keyed entity, Set<MixinData> data) {
        log.debug("saveAllMixinDataForObject");
        this.mixinManagerHelper.saveAllMixinDataForObject(entity, data);
        sendNotificationForRename(entity);
    }

    @Override
    public Set<MixinData> normalizeData(Set<MixinData> dataSet) {
        log.debug("normalizeData");
        return this.mixinManagerHelper.normalizeData(dataSet);
    }

    @Override
    public void copyAllMixinDataForObject(Keyed source, Keyed target) {
        this.mixinManagerHelper.copyAllMixinDataForObject(source, target);
        // Only the target's id is queued for rename.
        sendNotificationForRename(target);
    }

    @Override
    public void deleteAllMixinDataForObject(Keyed entity) {
        this.mixinManagerHelper.deleteAllMixinDataForObject(entity);
        sendNotificationForRename(entity);
    }

    @Override
    public void deleteAllMixinDataForObjects(Collection<? extends Object> entities, boolean sendRenameNotification) {
        this.mixinManagerHelper.deleteAllMixinDataForObjects(entities);
        // Bulk callers pass false to skip queuing the ids.
        if (sendRenameNotification) {
            sendNotificationForRename(entities);
        }
    }

    @Override
    public List<String> getMixinAssignmentsForSelectors(List<String> selectors) {
        log.debug("getMixinAssignmentsForSelectors");
        return this.mixinManagerHelper.getMixinAssignmentsForSelectors(selectors);

    }

    @Override
    public void compactDb() {
        // Only logs; no maintenance work is done.
        log.debug("compactDb");
    }

    /**
     * For unit-test purposes only.
     */
    void setDatabase(Object tc, String configUrl, String pad) {
        // The mixin database connection is set up in start(); nothing to do here.
    }

    // For unit-test purposes, should never be exposed through interface
    void deleteAll() {
        mixinManagerHelper.deleteAll();
    }

    // For unit-test purposes
    Map<String, Object> getRawMixinData(long entityId, String mixinName) {
        return mixinManagerHelper.getRawMixinData(entityId, mixinName);
    }

    @Override
    public void dumpMixinData(String msg, Keyed entity) {
        Map<String, Object> mixinData;
        if (entity == null) {
            // With no entity, null is passed in place of an id.
            mixinData = mixinManagerHelper.getAllRawMixinData(null);
        } else {
            // Requires the entity to have a non-null key.
            mixinData = mixinManagerHelper.getAllRawMixinData(entity.getKey().getId());
        }
        mixinManagerHelper.dumpMixinData(msg, mixinData);
    }

    public Map<String, Mixin> getMixinDefinitions() {
        return this.mixinManagerHelper.getMixinDefinitionsFromService();
    }
    
    private void sendNotificationForRename(Keyed entity) {
        Map<Long, Boolean> renameMap = new HashMap<>(1);
        // A one-entry map; every id this class queues carries the value false.
        renameMap.put(entity.getKey().getId(), false);
        RenameRobot.addToBatch(renameMap);
    }

    private void sendNotificationForRename(Collection<? extends Object> entities) {
        Map<Long, Boolean> renameMap = new HashMap<>(entities.size());
        for (Object entity : entities) {
            // Entries that are not Keyed are skipped, and duplicate ids collapse into a single map
            // entry.
            if (entity instanceof Keyed) {
                renameMap.put(((Keyed) entity).getKey().getId(), false);
            }
        }
        RenameRobot.addToBatch(renameMap);
    }
}
