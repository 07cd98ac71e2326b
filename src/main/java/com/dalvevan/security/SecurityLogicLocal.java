package com.dalvevan.security;

import com.dalvevan.security.entity.Classification;
import com.dalvevan.security.entity.SecurityObject;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.ejb.Local;

/**
 * Local business interface for security-related logic on security objects and classifications.
 */
@Local
public interface SecurityLogicLocal {

    /**
     * Each change has an entity form and a by-name form; both take the SecurityObject whose
     * classifications are changed.
     */
    public void addClassification(SecurityObject so, Classification class1);

    public void addClassificationByName(SecurityObject so, String name);

    public void addClassifications(SecurityObject so, Collection<Classification> classes);

    public void addClassificationsByName(SecurityObject so, Collection<String> names);

    public void removeClassification(SecurityObject so, Classification class1);

    public void removeClassificationByName(SecurityObject so, String name);

    public void removeClassifications(SecurityObject so, Collection<Classification> classes);

    public void removeClassificationsByName(SecurityObject so, Collection<String> names);

    /**
     * Replaces the object's classifications with the given collection, where the add and remove
     * methods change only the listed ones.
     */
    public void setClassifications(SecurityObject so, Collection<Classification> classes);

    public void setClassificationsByName(SecurityObject so, Collection<String> names);

    /**
     * The result is a Set, so it can have fewer entries than the names passed in.
     */
    public Set<Classification> findOrCreateClassifications(Collection<String> names);

    public List<SecurityObject> getSecurityChildren(SecurityObject so);

    /**
     * Delete a {@link com.dalvevan.security.entity.Classification}.
     *
     * @param toDelete - the classification which is being deleted
     * @param toReplace - the classification which replaces the deleted classification
     */
    public void deleteClassification(Classification toDelete, Classification toReplace);

    /**
     * Name-based variant of {@link #deleteClassification(Classification, Classification)}.
     *
     * @param deleteName - name of the classification which is being deleted
     * @param replaceName - name of the classification which replaces the deleted classification
     */
    public void deleteClassificationByName(String deleteName, String replaceName);

}
