package com.dalvevan.security.entity;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

/**
 * KeyedFacade for Classification entities
 */
@Local
public interface ClassificationFacadeLocal extends KeyedFacade {
    
    /**
     * Not supported - classifications can only be created through the findOrCreate method.
     * @throws UnsupportedOperationException always
     */
    public Classification create();

    /**
     * Find a classification by name, or create a new one if not found.
     * If more than one classification exists with the name, the first one
     * retrieved is returned.
     * @param name Name of the classification to find or create
     * @return Existing classification, or new classification if none found
     */
    public Classification findOrCreate(String name);

    /**
     * Find a classification by name, compared case-insensitively.
     * @param name Name of the classification
     * @return The classification, or null if not found
     */
    public Classification findByName( String name );

    /**
     * Edit (save) a classification
     * @param item Classification to edit
     * @return the merged classification after the edit
     */
    public Classification edit(Classification item);

    /**
     * Find a classification by id
     * @param id ID of classification to find
     * @return Classification, or null if not found
     */
    public Classification find(Object id);

    /**
     * Find all classifications
     * Results will be sorted.
     * @return All classifications
     */
    public List<Classification> findAll();

    /**
     * Find classification by name
     * @param name Name of classification to find
     * @param limit If greater than 0, limit of items to retrieve
     * @param exact If true, compare the name case-insensitively
     * @return List of matching classifications
     */
    public List<Classification> findByName( String name, int limit,
                                            boolean exact );

    /*
     * Delete the given Classification from the datastore
     * and deal with orphans
     * @param c12n the Classification to delete
     * @param replacementC12n a replacement Classification
     * to use for orphans
     */
    public void deleteClassification(Classification c12n,
                                     Classification replacementC12n);

}
