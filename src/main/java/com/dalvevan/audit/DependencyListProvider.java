package com.dalvevan.audit;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Keyed;

import java.util.ArrayList;
import java.util.List;

/**
 * Static methods, each taking the changed entity, that list the ids under which dependent
 * documents name that entity in their Solr "dependencies" field. The update configuration names
 * the method to call; the cascade robot finds it by reflection.
 */
public final class DependencyListProvider
{
    private DependencyListProvider()
    {
    }

    /**
     * Dependents that name the entity by its own id, e.g. a device model with id 7 gives ["7"].
     *
     * @param entity the changed entity.
     * @return its id, or an empty list when it has none.
     */
    public static List<String> entityId(Object entity)
    {
        List<String> ids = new ArrayList<String>(1);
        Long id = null;
        if (entity instanceof Keyed && ((Keyed) entity).getKey() != null)
            id = ((Keyed) entity).getKey().getId();
        else if (entity instanceof DetachedEntity)
            id = ((DetachedEntity) entity).getId();
        if (id != null && id.longValue() != 0)
            ids.add(id.toString());
        return ids;
    }
}
