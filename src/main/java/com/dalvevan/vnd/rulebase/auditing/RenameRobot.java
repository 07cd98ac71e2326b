/*
 * Re-applies naming rules to items whose ids are queued, and also to the items they contain when
 * the rules call for it. The static addToBatch merges pairs of id and name-changed flag into a
 * shared map and signals the condition. A one-shot timer's handleTimeout calls pullRenameBatch
 * through the EJB reference; it waits up to a minute for work, takes a snapshot of the map and
 * clears it, and then autonames each item that is found. For each item it decides whether the name
 * changed, looks up the NamingDependency for the item's class, and then autonames the related
 * contents. After each pull handleTimeout creates the next timer, and startRenameBatchTimer begins
 * the cycle.
 */
package com.dalvevan.vnd.rulebase.auditing;

import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.rulebase.RenameRulebaseLocal;
import com.dalvevan.vnd.rulebase.services.NamingDependency;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;

@Stateless
public class RenameRobot implements RenameRobotLocal
{
    /**
     * Info object that stopRenameBatchTimer uses to pick out this bean's timers.
     */
    private static final String NRM_RENAME_BATCH_TIMER = "nrmRenameBatchTimer";
    
    private static final long RENAME_INTERVAL_MILLIS = 10;

    private static final Logger log = Logger.getLogger(RenameRobot.class);


    /**
     * Merges each entry so that once a flag is true for an id it stays true. For example, a batch
     * {5: true} merged with {5: false, 6: false} becomes {5: true, 6: false}.
     */
    public static void addToBatch(Map<Long, Boolean> items)
    {
        if (items == null || items.isEmpty())
            return;

        if (log.isDebugEnabled())
            log.debug("addToBatch: " + items);

        lock.lock();
        try
        {
            synchronized (batch)
            {
                for (Map.Entry<Long, Boolean> e : items.entrySet())
                {
                    Boolean nameChanged = batch.get(e.getKey());
                    if (nameChanged == null || !nameChanged)
                        nameChanged = e.getValue();
                    batch.put(e.getKey(), nameChanged);
                }
            }

            // Wakes at most one pull waiting on notEmpty; this has to happen while the lock is
            // held.
            notEmpty.signal();
        } finally
        {
            lock.unlock();
        }
    }

    /**
     * Reference to this bean through the container; handleTimeout uses it so the container applies
     * the REQUIRES_NEW attributes of pullRenameBatch and createTimer.
     */
    @EJB
    private RenameRobotLocal renameRobotLocal;

    @PersistenceContext
    private EntityManager em;

    @Resource
    private SessionContext ctx;

    @EJB
    private RenameRulebaseLocal rules;

    /**
     * Pending work keyed by item id; the value is true when the caller already knew the item's
     * name changed. It is static, so every instance shares it.
     */
    private static Map<Long, Boolean> batch = new HashMap<Long, Boolean>();

    /**
     * Static so that the static addToBatch and a pull in any instance coordinate on the same lock
     * and condition.
     */
    private static final Lock lock = new ReentrantLock();
    private static final Condition notEmpty = lock.newCondition();



    @Timeout
    public void handleTimeout(Timer timer)
    {
        try
        {
            // Through the EJB reference, so the pull has its own REQUIRES_NEW transaction: a
            // failure rolls back only the pull, not this timeout, which the container would retry.
            renameRobotLocal.pullRenameBatch();
        } catch (RuntimeException e)
        {
            // The error is logged and not rethrown, so the code below still creates the next timer
            // and the cycle keeps going.
            log.error("handleTimeout: rename batch failed", e);
        }

        /*
         * pullRenameBatch waits (up to a minute) for data in the queue.
         * The one-time timer is recreated only after the queue has been pulled,
         * so there is only ever one pending timer.
         */
        log.debug("handleTimeout: restart timer");
        renameRobotLocal.createTimer();
    }



    /** {@inheritDoc} */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW) //TODO: do we need a transaction to set a timer?
    public void createTimer()
    {
        log.debug("createTimer - Creating one time timer "+NRM_RENAME_BATCH_TIMER+" at "+RENAME_INTERVAL_MILLIS+" milliseconds");
        // One-shot timer that carries NRM_RENAME_BATCH_TIMER as its info.
        ctx.getTimerService().createTimer(RENAME_INTERVAL_MILLIS, NRM_RENAME_BATCH_TIMER);
        log.debug("createTimer - Created one time timer "+NRM_RENAME_BATCH_TIMER+" at "+RENAME_INTERVAL_MILLIS+" milliseconds");
    }


    /** {@inheritDoc} */
    @Override
    public void startRenameBatchTimer() {
        log.info(String.format("startRenameBatchTimer"));
        //first off, cancel all current timers
        stopRenameBatchTimer();
        createTimer();
    }

    /** {@inheritDoc} */
    @Override
    public void stopRenameBatchTimer() {
        log.info("stopRenameBatchTimer");
        for (Iterator<Timer> iter = ctx.getTimerService().getTimers().iterator(); iter.hasNext(); )
        {
            Timer timer = iter.next();
            if (timer.getInfo().equals(NRM_RENAME_BATCH_TIMER))
            {
                log.debug("stopRenameBatchTimer: found and cancelled timer: " + timer.getInfo());
                timer.cancel();
            }
        }
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void pullRenameBatch()
    {
        log.debug("doRenameBatch");

        Map<Long, Boolean> changedIds;
        lock.lock();
        try
        {
            // The pull waits only when the batch is empty. A signal, the 60-second timeout, a
            // spurious wakeup or an ignored interrupt all lead on to the snapshot, which may be
            // empty.
            if (batch.isEmpty())
            {
                // wait for work
                try
                {
                    log.debug("doRenameBatch: waiting");
                    notEmpty.await(60, TimeUnit.SECONDS); // wake up at least once a minute
                } catch (InterruptedException e)
                {
                    // ignore
                }
            }
            log.debug("doRenameBatch: done waiting, size = " + batch.size());

            // snag all the pending work
            changedIds = new HashMap<Long, Boolean>(batch);
            batch.clear();
        } finally
        {
            lock.unlock();
        }

        // drop null ids
        changedIds.remove(null);

        // Lives for one pull and is keyed by the item's runtime class, so the rules are asked for
        // a class's naming dependencies once per batch.
        Map<Class< ? extends Object>, NamingDependency> memo = new HashMap<Class< ? extends Object>, NamingDependency>();

        for (Long id : changedIds.keySet())
        {
            // em.find returns null for an id with no row, and such an id is skipped.
            VfdItem item = em.find(VfdItem.class, id); //TODO: use SQL to figure out the item type quickly rather than traverse inheritance ex.: select #DISCRIMINATOR# from #ITEM# where ID = #ID#
            boolean nameChanged = changedIds.get(id);
            if (item != null)
            {
                String oldName = item.getPartialName();
                rules.autoName(item);
                String newName = item.getPartialName();
                // The name counts as changed if the caller said so or if autoName changed the
                // partial name. For example, "A1" to "A2" gives true, null to "X" gives true, "X"
                // to null gives true, and null to null keeps the caller's flag.
                nameChanged = nameChanged || (newName != null && !item.getPartialName().equals(oldName)) || (newName == null && oldName != null);

                NamingDependency namingDependency = findNamingDependency(item, memo);

                if (log.isDebugEnabled())
                {
                    log.debug("pullRename: autonamed " + item);
                    log.debug("\tonlyAffectsIfNameChanged    = " + namingDependency.getOnlyAffectsIfNameChanged());
                    log.debug("\tonlyAffectsDirectDecendents = " + namingDependency.getOnlyAffectsDirectDecendents());
                    log.debug("\tnameChanged = " + nameChanged);
                }

                // When the rules say dependents matter only on a name change and none happened,
                // the item's contents are left alone.
                if (namingDependency.getOnlyAffectsIfNameChanged() && !nameChanged)
                    continue;

                Set< ? extends VfdItem> relatedItems = getRelatedItems(item, namingDependency.getOnlyAffectsDirectDecendents()); //TODO: consider sending out only one Renaming message

                if (log.isDebugEnabled())
                {
                    log.debug("pullRename: relatedItems");
                    for (VfdItem dep : relatedItems)
                        log.debug("\t" + dep);
                }

                // Related items are only autonamed; this loop does not look up their own naming
                // dependencies or the items they contain.
                for (VfdItem dep : relatedItems)
                    rules.autoName(dep);
            }
        }
    }

    private NamingDependency findNamingDependency(VfdItem item, Map<Class< ? extends Object>, NamingDependency> memo)
    {
        // Cached per runtime class of the item.
        NamingDependency namingDependencies = memo.get(item.getClass());
        if (namingDependencies == null)
        {
            log.debug("findNamingDependency: calling rules for " + item);
            namingDependencies = rules.getNamingDependencies(item);
            log.debug("findNamingDependency: storing " + item.getClass().getSimpleName() + " => "
                + namingDependencies);
            memo.put(item.getClass(), namingDependencies);
        }
        else
            log.debug("findNamingDependency: found " + item.getClass().getSimpleName() + " => "
        + namingDependencies);
        return namingDependencies;
    }

    /**
     * Children of the container and, unless only direct descendents are wanted,
     * all further descendents, populated using recursion.
     *
     * @param item
     *            the item whose contents are collected
     * @param onlyApplyToDirectDescendents
     *            whether to stop at the direct children
     */
    private Set< ? extends VfdItem> getRelatedItems(VfdItem item, boolean onlyApplyToDirectDescendents)
    {
        Set<VfdItem> relatedItems = new HashSet<VfdItem>();
        // An item that is not a container has no contents, so it yields an empty set.
        if (item instanceof VfdContainer)
        {
            for (VfdItemPlacement p : ((VfdContainer) item).getContent())
            {
                VfdItem child = p.getItem();
                // The set holds each child once even if it is reached through more than one
                // placement; with descendents included, the recursion goes as deep as the
                // containers are nested.
                relatedItems.add(child);
                if (!onlyApplyToDirectDescendents)
                    relatedItems.addAll(getRelatedItems(child, onlyApplyToDirectDescendents));
            }
        }
        return relatedItems;
    }

}
