package com.dalvevan.audit;

/**
 * A changed entity whose dependents of a target type must be re-indexed: the dependents are found
 * in Solr by the ids that the named {@link DependencyListProvider} method lists for the entity.
 * Candidates are equal when they name the same entity, target type and method, so a batch holds
 * each once.
 */
public class DependentEntityUpdateCandidate
{
    private final Object entity;
    private final String targetEntityType;
    private final String dependencyListMethod;

    /**
     * @param entity the changed entity.
     * @param targetEntityType full class name of the dependents to update.
     * @param dependencyListMethod name of the DependencyListProvider method listing the ids.
     */
    public DependentEntityUpdateCandidate(Object entity, String targetEntityType, String dependencyListMethod)
    {
        this.entity = entity;
        this.targetEntityType = targetEntityType;
        this.dependencyListMethod = dependencyListMethod;
    }

    public Object getEntity()
    {
        return entity;
    }

    public String getTargetEntityType()
    {
        return targetEntityType;
    }

    public String getDependencyListMethod()
    {
        return dependencyListMethod;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((entity == null) ? 0 : entity.hashCode());
        result = prime * result + ((targetEntityType == null) ? 0 : targetEntityType.hashCode());
        result = prime * result + ((dependencyListMethod == null) ? 0 : dependencyListMethod.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof DependentEntityUpdateCandidate))
            return false;
        DependentEntityUpdateCandidate other = (DependentEntityUpdateCandidate) obj;
        return equal(entity, other.entity) && equal(targetEntityType, other.targetEntityType)
                && equal(dependencyListMethod, other.dependencyListMethod);
    }

    private static boolean equal(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString()
    {
        return "DependentEntityUpdateCandidate [" + entity + " -> " + targetEntityType + " via "
                + dependencyListMethod + "]";
    }
}
