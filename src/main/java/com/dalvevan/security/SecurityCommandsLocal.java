package com.dalvevan.security;

import com.dalvevan.api.security.dto.DetachedClassification;
import com.dalvevan.api.security.dto.DetachedSecurityObject;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Property;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.Local;

/**
 * Local view of SecurityCommands. The Key and DetachedSecurityObject overloads behave alike; both
 * look the object up through the element designer.
 */
@Local
public interface SecurityCommandsLocal
{
    List<DetachedClassification> getAllClassifications();
    DetachedClassification createClassification(String name);
    void updateClassification(DetachedClassification detClassification);
    /**
     * Deletes only the first classification found with that name; an unknown name is ignored.
     */
    void deleteClassification(String name);
    
    /**
     * Add and set create any classification name that does not exist yet; remove skips unknown
     * names and never creates one.
     */
    void addClassificationByName(DetachedSecurityObject dobj, String name);
    void addClassificationsByName(DetachedSecurityObject dobj, Collection<String> classificationNames);
    List<String> getAllClassificationNames();
    List<String> getClassificationNames(DetachedSecurityObject dobj);
    void removeClassificationByName(DetachedSecurityObject dobj, String name);
    void removeClassificationsByName(DetachedSecurityObject dobj, Collection<String> classificationNames);
    void setClassificationsByName(DetachedSecurityObject dobj, Collection<String> classificationNames);
    void addClassificationByName(Key key, String name);
    void addClassificationsByName(Key key, Collection<String> classificationNames);
    List<String> getClassificationNames(Key key);
    void removeClassificationByName(Key key, String name);
    void removeClassificationsByName(Key key, Collection<String> classificationNames);
    void setClassificationsByName(Key key, Collection<String> classificationNames);
    
    List<DetachedSecurityObject> getSecurityChildren(DetachedSecurityObject dentity);
    List<DetachedSecurityObject> getSecurityChildren(Key entityKey);
    
    /**
     * An unknown classification returns silently. A null or empty replacement means no
     * replacement, and an unknown replacement throws RuntimeException before anything is deleted.
     */
    void deleteClassificationByName(String classification, String replacementClassification);

    /*
     * To handle ACL on the graphics/cloud relationship, the following map
     * graphic element keys to their cloud keys before checking the actions.
     */
    Veto isOpenViewAllowed(Key key);
    /**
     * The result is keyed by the keys passed in, not by their cloud keys.
     */
    Map<Key,Veto> areOpenViewsAllowed(Collection<Key> keys);
    Veto isAddAllowed(Key spec, Key container, Collection<Property> props);
    Veto isAddAllowed(String spec, Key container, Collection<Property> props);
    Veto isCreateAllowed(String spec);
    /**
     * Removes denied links from linkKeys, so the collection must be mutable; a denying veto comes
     * back only when all links are denied.
     */
    Veto isSplitLinksAllowed(Key nodeKey, Collection<Key> linkKeys);

    /**
     * Returns whether the {@link Who} will be
     * permitted to perform the {@link Action} on the {@link Object}.
     * @param action An Action to perform on the {@link Object}.
     * @return The veto for the action.
     */
    public abstract Veto isAllowed(Action action);

    /**
     * Returns whether the {@link Who} will be
     * permitted to perform each of the {@link Action}s on the {@link Object}.
     * @param actions A list of {@link Action}s to perform on the {@link Object}.
     * @return The veto for each action.
     */
    public abstract Map<Action, Veto> areAllowed(Collection<Action> actions);

    /**
     * Returns whether the {@link Who} will be
     * permitted to perform all of the {@link Action}s on the {@link Object}.
     * @param actions A list of {@link Action}s to perform on the {@link Object}.
     * @return The first denying veto, or an allowing veto if all are permitted.
     */
    public abstract Veto areAllAllowed(Collection<Action> actions);

    /**
     * Returns whether a client will be permitted to
     * perform each {@link Action} on an {@link Object}.
     * @param who {@link Who} determines if an action is allowed based on the ACLs.
     * @param actions A list of {@link Action}s to perform on an {@link Object}.
     * @return The veto for each action.
     */
    public abstract Map<Action, Veto> areAllowed(Who who, Collection<Action> actions);

    /**
     * Returns whether {@link Who} will be
     * permitted to perform all of the {@link Action}s on the {@link Object}.
     * @param who {@link Who} determines if an action is allowed based on the ACLs.
     * @param actions A list of {@link Action}s to perform on the {@link Object}.
     * @return The first denying veto, or an allowing veto if all are permitted.
     */
    public abstract Veto areAllAllowed(Who who, Collection<Action> actions);

}
