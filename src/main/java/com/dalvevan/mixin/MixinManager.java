package com.dalvevan.mixin;

import com.dalvevan.api.mixin.Mixin;
import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.api.vnd.Keyed;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

/**
 * This interface defines a mixin database management abstraction. The two most
 * commonly used methods are getMixinData and saveMixinData, which operate on a
 * single Keyed object.
 *
 * <p/>Mixin data can be deleted by setting the mixin data fields to null
 * and saving. If one wants to ensure that all data for an object belonging
 * to a specific mixin are removed, one should call normalizeData on the set
 * containing that object's mixin data, and only after that call (if at all)
 * either saveMixinDataForObject or saveAllMixinDataForObject
 * 
 */
@Local
public interface MixinManager {

    // ================= Basic methods operating on individual mixin(s) and objects

    /** Retrieves all data for the given mixin name associated with the given object.
     *
     * @param obj Object for which the mixin data is sought
     * @param mixinName The mixin-name for which the data is sought.
     * @return The retrieved data.
     */
    MixinData getMixinDataForObject(Keyed obj, String mixinName);

    /**
     * Saves the given mixin data for the given object.
     * The input mixin-data can contain more than one "pages" of actual data,
     * those are extracted and saved separately.
     * Data separation is based on the "data type".
     *
     * @param obj Object for which the mixin data should be saved
     * @param data For the mixin data should be saved
     *          NOTE: even in case of error the api will process all data pages and throw
     *          only once at the end, after it processed all the data pages.
     */
    void saveMixinDataForObject(Keyed obj, MixinData data);

    // =========== Batch methods for operating on multiple mixins and/or objects

    /** Get all mixin data currently related to the entity.
     *
     * @param obj Object for which the mixin data is sought.
     */
    Set<MixinData> getAllMixinDataForObject(Keyed obj);

    /**
     * Saves all mixin related to the given object from one data set
     * 
     * @param obj
     * @param dataSet
     *          NOTE: even in case of error the api will process all data pages and throw
     *          only once at the end, after it processed all the data pages.
     */
    void saveAllMixinDataForObject(Keyed obj, Set<MixinData> dataSet);

   /**
     * Copy all mixin data from the the source to the target object, overwriting target data.
     *
     * @param source Source object
     * @param target Target object
     *          NOTE: even in case of error the api will process all data pages and throw
     *          only once at the end, after it processed all the data pages.
     */
    void copyAllMixinDataForObject(Keyed source, Keyed target);

    /** Use to delete any and all mixin data associated with the entity.
     *
     * @param obj Object for which all mixin data has to be deleted.
     */
    void deleteAllMixinDataForObject(Keyed obj);
    
    /** Use to delete any and all mixin data associated with the entities in the collection.
     *
     * @param objects Collection of entitites for which all mixin data has to be deleted.
     * @param sendNotification Set to false for bulk delete.
     */
    void deleteAllMixinDataForObjects(Collection<? extends Object> objects, boolean sendNotification);

    /** Read mixin definitions from the definitions database.
     *
     * @return A map where each mixin definition is accessible by its name.
     */
    Map<String, Mixin> readMixinDefinitions();


    /**
     * Perform database maintance.
     */
    void compactDb();

    /**
     * Lookup by selectors rather than by a Keyed object. Nothing about the order of the returned
     * list is defined here.
     */
    List<String> getMixinAssignmentsForSelectors(List<String> selectors);

    /**
     * Debug output of raw stored data labelled with msg. MixinManagerZeroMq passes a null id to
     * its helper when entity is null.
     */
    void dumpMixinData(String msg, Keyed entity);

    // =========== Methods for performing operations on a set of {@link MixinData} objects.
    // Specifically 1 object with multiple {@link MixinDataSection} objects.

    /**
     * Normalizes all mixin page values in the input data set from their raw external representation
     * according to the implicit type and explicit size definitions in the mixin field definitions.
     *
     * @return the input set with all mixin values normalized
     */
    public Set<MixinData> normalizeData(Set<MixinData> dataSet);

    /**
     * Selector-based overload of getAllMixinDataForObject(Keyed). Callers without an entity can
     * use it.
     */
    Set<MixinData> getAllMixinDataForObject(List<String> selectors);
}
