/*
 * Local interface to the entity relationship cache; initializeRelationshipData must run before the
 * three lookups, which accept CGLIB proxy classes as well as entity classes.
 */
package com.dalvevan.vnd;

import com.dalvevan.vnd.vinny.EntityRelationship;

import java.util.Set;

import javax.ejb.Local;

@Local
public interface MapsEntityRelationshipsLocal {
    public void initializeRelationshipData();
    public Set<EntityRelationship> getMappedToRelationshipsFor(Class clazz);
    public Set<EntityRelationship> getMappedFromRelationshipsFor(Class clazz);
    public Set<FileStoreRelationship> getFileStoreRelationshipsFor(Class clazz);
    public Class resolveCglibEntity(Class clazz);
}
