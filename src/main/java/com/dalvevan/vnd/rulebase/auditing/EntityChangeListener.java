package com.dalvevan.vnd.rulebase.auditing;

import com.dalvevan.audit.AuditLog;
import com.dalvevan.audit.DependentEntityUpdateCandidate;
import com.dalvevan.audit.config.DependentEntityUpdateHandlerModel;
import com.dalvevan.audit.config.DependentEntityUpdateHandlerProviderImpl;
import com.dalvevan.vfd.entity.facility.VfdItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.event.spi.PostCommitUpdateEventListener;
import org.hibernate.event.spi.PostUpdateEvent;
import org.hibernate.persister.entity.EntityPersister;

/**
 * Hands every updated entity to the robots of this package. The persistence unit registers it for
 * Hibernate's post-commit updates (hibernate.event.listener.post-commit-update), so it runs only
 * after the transaction has committed: the robots read the entities in their own transactions and
 * see the change.
 */
public class EntityChangeListener implements PostCommitUpdateEventListener
{
    private static final long serialVersionUID = 1L;

    /**
     * The properties holding an item's display name (name) and partial name.
     */
    private static final List<String> NAME_PROPERTIES = Arrays.asList("name", "userPartialName", "autoPartialName");

    private static final DependentEntityUpdateHandlerProviderImpl handlers = new DependentEntityUpdateHandlerProviderImpl();

    /**
     * An item whose name changed goes to the rename robot flagged true; each configured dependent
     * type whose relevant properties include a changed one goes to the cascade robot.
     */
    @Override
    public void onPostUpdate(PostUpdateEvent event)
    {
        Set<String> changed = new HashSet<String>();
        boolean renamed = false;
        for (int i : event.getDirtyProperties()) {
            String property = event.getPersister().getPropertyNames()[i];
            changed.add(property);
            // An item's first name is no change of name: nothing has taken it up yet.
            renamed |= NAME_PROPERTIES.contains(property) && (event.getOldState() == null || event.getOldState()[i] != null);
        }

        Object entity = event.getEntity();
        if (entity instanceof VfdItem && renamed)
            RenameRobot.addToBatch(Collections.singletonMap(((VfdItem) entity).getId(), true));

        Set<DependentEntityUpdateCandidate> candidates = new HashSet<DependentEntityUpdateCandidate>();
        for (DependentEntityUpdateHandlerModel h : handlers.getDependentEntityUpdateHandlers(entity, AuditLog.ChangeType.UPDATE))
            if (!Collections.disjoint(changed, h.getRelevantProperties()))
                candidates.add(new DependentEntityUpdateCandidate(entity, h.getTargetEntityClass(), h.getDependentEntitiesMethodName()));
        DependentEntityCascadeRobot.addToBatch(candidates);
    }

    @Override
    public void onPostUpdateCommitFailed(PostUpdateEvent event)
    {
    }

    @Override
    public boolean requiresPostCommitHanding(EntityPersister persister)
    {
        return true;
    }
}
