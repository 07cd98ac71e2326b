package com.dalvevan.api.vnd.query;

import com.dalvevan.api.dto.DetachedEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A search through the entity graph. A root query finds all entities of a type; a sub-query
 * follows a relationship from each entity its parent query found ("interfaces", dotted chains
 * such as "a.b", "mixin:name", or the trace and VLAN relationships, which take the trace and VLAN
 * parameters held here). Either kind may filter its entities with criteria and carry further
 * sub-queries.
 */
public class Query implements Serializable {

    private static final long serialVersionUID = 1L;

    private Class<? extends DetachedEntity> entityType;
    private String relationship;
    private Match criteria;
    private List<Query> subQueries = new ArrayList<Query>();
    private String traceLinkType;
    private Long traceBandwidth;
    private List<String> traceCapabilities;
    private String traceSite;
    private Integer traceNumberPaths;
    private String nodeType;
    private Integer vlanNumber;

    /**
     * A root query finding all entities of the given type.
     */
    public static Query find(Class<? extends DetachedEntity> entityType) {
        Query q = new Query();
        q.setEntityType(entityType);
        return q;
    }

    /**
     * The type of entity a root query finds.
     */
    public Class<? extends DetachedEntity> getEntityType() {
        return entityType;
    }

    public void setEntityType(Class<? extends DetachedEntity> entityType) {
        this.entityType = entityType;
    }

    /**
     * The relationship a sub-query follows from each parent entity.
     */
    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    /**
     * The criteria the entities found must meet; null keeps all.
     */
    public Match getCriteria() {
        return criteria;
    }

    public void setCriteria(Match criteria) {
        this.criteria = criteria;
    }

    /**
     * The sub-queries run from each entity this query finds.
     */
    public List<Query> getSubQueries() {
        return subQueries;
    }

    public void setSubQueries(List<Query> subQueries) {
        this.subQueries = subQueries == null ? new ArrayList<Query>() : subQueries;
    }

    /**
     * The link type (protocol) of a trace relationship.
     */
    public String getTraceLinkType() {
        return traceLinkType;
    }

    public void setTraceLinkType(String traceLinkType) {
        this.traceLinkType = traceLinkType;
    }

    /**
     * The bandwidth a trace relationship needs.
     */
    public Long getTraceBandwidth() {
        return traceBandwidth;
    }

    public void setTraceBandwidth(Long traceBandwidth) {
        this.traceBandwidth = traceBandwidth;
    }

    /**
     * The capabilities the end nodes of a trace relationship must have.
     */
    public List<String> getTraceCapabilities() {
        return traceCapabilities;
    }

    public void setTraceCapabilities(List<String> traceCapabilities) {
        this.traceCapabilities = traceCapabilities;
    }

    /**
     * The site the end nodes of a trace relationship must be in.
     */
    public String getTraceSite() {
        return traceSite;
    }

    public void setTraceSite(String traceSite) {
        this.traceSite = traceSite;
    }

    /**
     * The largest number of paths a trace relationship follows.
     */
    public Integer getTraceNumberPaths() {
        return traceNumberPaths;
    }

    public void setTraceNumberPaths(Integer traceNumberPaths) {
        this.traceNumberPaths = traceNumberPaths;
    }

    /**
     * The node type the "tracenodesbytype" relationship looks for.
     */
    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    /**
     * The VLAN number of the VLAN relationships.
     */
    public Integer getVlanNumber() {
        return vlanNumber;
    }

    public void setVlanNumber(Integer vlanNumber) {
        this.vlanNumber = vlanNumber;
    }

    @Override
    public String toString() {
        return "Query[" + (entityType != null ? entityType.getSimpleName() : relationship)
                + (criteria != null ? " where " + criteria : "") + " sub=" + subQueries + "]";
    }
}
