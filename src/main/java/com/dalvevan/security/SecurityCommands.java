package com.dalvevan.security;

import com.dalvevan.api.security.dto.DetachedClassification;
import com.dalvevan.api.security.dto.DetachedSecurityObject;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevicePort;
import com.dalvevan.api.util.AlphaNumericComparator;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.Property;
import com.dalvevan.security.actions.AddAction;
import com.dalvevan.security.actions.GenericAction;
import com.dalvevan.security.actions.OpenAction;
import com.dalvevan.security.entity.Classification;
import com.dalvevan.security.entity.ClassificationFacadeLocal;
import com.dalvevan.security.entity.SecurityObject;
import com.dalvevan.security.facts.FactKeyResolver;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.DevicePort;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vnd.ElementDesignerLocal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Session bean behind the classification and permission commands. It is also the FactKeyResolver
 * for the actions it checks, so fact keys are resolved through the same element designer lookup
 * used everywhere else here.
 */
@Stateless
public class SecurityCommands implements SecurityCommandsLocal, FactKeyResolver
{
    private static final Logger log=Logger.getLogger(SecurityCommands.class);
    
    @EJB
    private ElementDesignerLocal   elementDesignerBean;
    
    @EJB
    private ClassificationFacadeLocal  classificationFacade;
    
    @EJB
    private SecurityLogicLocal securityLogic;
    
    @EJB
    private SecurityFacadeLocal securityFacade;
    
    public SecurityCommands()
    {
        super();
    }
    
    @Override
    public List<DetachedClassification> getAllClassifications()
    {
        return new ArrayList<DetachedClassification>(classificationFacade.findAll());
    }
    
    @Override
    public void deleteClassification(String name)
    {
        // Only the first match is deleted; an unknown name does nothing.
        List<Classification> classifications=classificationFacade.findByName(name, 1, true);
        if (classifications.size()>0)
            elementDesignerBean.deleteElement(classifications.get(0).getKey());
    }

    @Override
    public DetachedClassification createClassification(String name)
    {
        return (DetachedClassification )classificationFacade.findOrCreate(name);
    }

    @Override
    public void updateClassification(DetachedClassification detClassification)
    {
        Classification editClassification=classificationFacade.find(detClassification.getId());
        // Only the name is copied from the detached object; its other fields are ignored.
        editClassification.setName(detClassification.getName());
    }
    
    
    // default classification names enabled in the session, sorted for display
    public static List<String> getDefaultClassificationNames(HttpSession session)
    {
        List<String> list=new ArrayList<String>();
        Enumeration<String> names=session.getAttributeNames();
        while (names.hasMoreElements())
        {
            String name=names.nextElement();
            // Attribute names have the form "classification.<name>" and the prefix is 15
            // characters, so "classification.Red" yields "Red". Only attributes whose value equals
            // Boolean.TRUE count; any other value, including the string "true", is skipped.
            if (name.startsWith("classification."))
            {
                Object o=session.getAttribute(name);
                if (o!=null && o.equals(Boolean.TRUE))
                {
                    list.add(name.substring(15));
                }
            }
        }
        // Sorted with the same comparator as the other name lists here, so they order alike.
        Collections.sort(list, new AlphaNumericComparator(false));
        return list;
    }
    
    private SecurityObject getSecurityObject(DetachedSecurityObject dobj)
    {
        // a port has no key of its own: it is found as its device and port description
        if (dobj instanceof DetachedDevicePort)
        {
            DetachedDevicePort dp=(DetachedDevicePort)dobj;
            return new DevicePort((Device)elementDesignerBean.findEntity(dp.getDevice().getKey()),
                    (PortDescription)elementDesignerBean.findEntity(dp.getPortDescription().getKey()));
        }
        return (SecurityObject)elementDesignerBean.findEntity(dobj.getKey());
    }
    
    private SecurityObject getSecurityObject(Key key)
    {
        return (SecurityObject)elementDesignerBean.findEntity(key);
    }
    
    @Override
    public List<String> getAllClassificationNames()
    {
        List<String> list=new ArrayList<String>();
        for (Classification classification: classificationFacade.findAll())
            list.add((String)classification.getName());
        Collections.sort(list, new AlphaNumericComparator(false));
        return list;
    }
    
    @Override
    public List<String> getClassificationNames(Key key)
    {
        SecurityObject obj=getSecurityObject(key);
        // obj is not checked for null, so the key must name an existing security object.
        List<String> list=new ArrayList<String>(obj.getClassifications().size());
        for (Classification classification: obj.getClassifications())
            list.add((String)classification.getName());
        Collections.sort(list, new AlphaNumericComparator(false));
        return list;
    }

    @Override
    public List<String> getClassificationNames(DetachedSecurityObject dobj)
    {
        SecurityObject obj=getSecurityObject(dobj);
        List<String> list=new ArrayList<String>(obj.getClassifications().size());
        for (Classification classification: obj.getClassifications())
            list.add((String)classification.getName());
        Collections.sort(list, new AlphaNumericComparator(false));
        return list;
    }

    @Override
    public void setClassificationsByName(DetachedSecurityObject dobj, Collection<String> names)
    {
        securityLogic.setClassificationsByName(getSecurityObject(dobj), names);
    }
    
    @Override
    public void addClassificationsByName(DetachedSecurityObject dobj, Collection<String> names)
    {
        securityLogic.addClassificationsByName(getSecurityObject(dobj), names);
    }

    @Override
    public void addClassificationByName(DetachedSecurityObject dobj, String name)
    {
        securityLogic.addClassificationByName(getSecurityObject(dobj), name);
    }
    
    @Override
    public void removeClassificationsByName(DetachedSecurityObject dobj, Collection<String> names)
    {
        securityLogic.removeClassificationsByName(getSecurityObject(dobj), names);
    }
    
    @Override
    public void removeClassificationByName(DetachedSecurityObject dobj, String name)
    {
        securityLogic.removeClassificationByName(getSecurityObject(dobj), name);
    }
    
    @Override
    public void setClassificationsByName(Key key, Collection<String> names)
    {
        securityLogic.setClassificationsByName(getSecurityObject(key), names);
    }
    
    @Override
    public void addClassificationsByName(Key key, Collection<String> names)
    {
        securityLogic.addClassificationsByName(getSecurityObject(key), names);
    }

    @Override
    public void addClassificationByName(Key key, String name)
    {
        securityLogic.addClassificationByName(getSecurityObject(key), name);
    }
    
    @Override
    public void removeClassificationsByName(Key key, Collection<String> names)
    {
        securityLogic.removeClassificationsByName(getSecurityObject(key), names);
    }
    
    @Override
    public void removeClassificationByName(Key key, String name)
    {
        securityLogic.removeClassificationByName(getSecurityObject(key), name);
    }
    
    @Override
    public List<DetachedSecurityObject> getSecurityChildren(Key entityKey)
    {
        SecurityObject entity=getSecurityObject(entityKey);
        // Returns null, not an empty list, when nothing is found; getSecurityChildren also returns
        // null for parent types it has no rule for.
        if (entity==null)
            return null;
        // The double cast is unchecked: the list is handed back as is and its elements are not
        // converted.
        return (List<DetachedSecurityObject>)(List<?>)securityLogic.getSecurityChildren(entity);
    }

    @Override
    public List<DetachedSecurityObject> getSecurityChildren(DetachedSecurityObject dentity)
    {
        SecurityObject entity=getSecurityObject(dentity);
        if (entity==null)
            return null;
        return (List<DetachedSecurityObject>)(List<?>)securityLogic.getSecurityChildren(entity);
    }

    @Override
    public void deleteClassificationByName(String classification,
            String replacementClassification)
    {
        securityLogic.deleteClassificationByName(classification, replacementClassification);
    }

    /*
     * To handle ACL on the graphics/cloud relationship, the following map
     * graphic element keys to their cloud keys before checking the actions.
     */
    @Override
    public Veto isOpenViewAllowed(Key key)
    {
        key=elementDesignerBean.getCloudKeyForGraphicElement(key);
        Keyed ent=elementDesignerBean.findEntity(key);
        return securityFacade.isAllowed(new OpenAction(ent));
    }

    @Override
    public Map<Key, Veto> areOpenViewsAllowed(Collection<Key> keys)
    {
        // Actions are stored under the caller's key, not the cloud key, so the result uses the
        // keys passed in. Duplicate keys collapse to one entry.
        Map<Key, Action> actions=new HashMap<Key, Action>();
        for (Key key: keys)
        {
            Key ckey=elementDesignerBean.getCloudKeyForGraphicElement(key);
            Keyed ent=elementDesignerBean.findEntity(ckey);
            actions.put(key, new OpenAction(ent));
        }
        // One batched check; each veto is found again by looking up its action in the result map.
        Map<Action, Veto> actionVetos=securityFacade.areAllowed(actions.values());
        Map<Key, Veto> vetos=new HashMap<Key,Veto>();
        for (Key key: keys)
            vetos.put(key, actionVetos.get(actions.get(key)));
        return vetos;
    }

    @Override
    public Veto isAddAllowed(String spec, Key container, Collection<Property> props)
    {
        container=elementDesignerBean.getCloudKeyForGraphicElement(container);
        Keyed cont=elementDesignerBean.findEntity(container);
        GenericAction action=new AddAction(spec).to(cont);
        // A null props adds no properties to the check.
        if (props!=null)
            action.properties(props);
        return securityFacade.isAllowed(action);
    }

    @Override
    public Veto isAddAllowed(Key spec, Key container, Collection<Property> props)
    {
        // The spec key is mapped to its cloud key too, the same as the container.
        spec=elementDesignerBean.getCloudKeyForGraphicElement(spec);
        Keyed specEnt=elementDesignerBean.findEntity(spec);
        container=elementDesignerBean.getCloudKeyForGraphicElement(container);
        Keyed cont=elementDesignerBean.findEntity(container);
        GenericAction action=new AddAction(specEnt).to(cont);
        if (props!=null)
            action.properties(props);
        return securityFacade.isAllowed(action);
    }

    @Override
    public Veto isSplitLinksAllowed(Key nodeKey, Collection<Key> linkKeys)
    {
        // No links means nothing can be denied, so an allowing veto is returned.
        if (linkKeys.isEmpty())
            return new Veto(null);
        Keyed node = elementDesignerBean.findEntity(elementDesignerBean.getCloudKeyForGraphicElement(nodeKey));
        Map<Key, Action> actions=new HashMap<Key, Action>();
        for (Key key: linkKeys)
        {
            Key ckey=elementDesignerBean.getCloudKeyForGraphicElement(key);
            Keyed ent=elementDesignerBean.findEntity(ckey);
            // Each check asks whether the node may be added to that link.
            actions.put(key, new AddAction(node).to(ent));
        }
        Veto ret=null;
        Map<Action, Veto> actionVetos=securityFacade.areAllowed(actions.values());
        // Iterates over an array copy because denied keys are removed from linkKeys inside the
        // loop; removing while iterating the collection itself would throw
        // ConcurrentModificationException.
        for (Key key: (Key[])linkKeys.toArray(new Key[0]))
        {
            Veto veto = actionVetos.get(actions.get(key));
            if (!veto.isAllowed())
            {
                // Denied links are removed from the caller's collection, which must therefore be
                // mutable; afterwards it holds only the permitted links.
                linkKeys.remove(key);
                ret=veto;
            }
        }
        // A denying veto is returned only when every link was denied, and it is the last denial
        // met. Example: three links with one denied leave two in linkKeys and return an allowing
        // veto.
        return linkKeys.isEmpty() ? ret : new Veto(null);
    }

    @Override
    public Veto isCreateAllowed(String spec)
    {
        // No container: this checks creating the spec on its own.
        return securityFacade.isAllowed(new AddAction(spec));
    }
    
    // FactKeyResolver
    
    public Keyed findEntity(Key key)
    {
       Keyed resolvedObj = elementDesignerBean.findEntity(key);
       
       return resolvedObj;
    }

    /**
     * Looks the entity up again by key, so the passed instance is used only for its key.
     */
    public Keyed findEntity(Keyed entity)
    {
       Key key = entity.getKey();

       Keyed resolvedObj = elementDesignerBean.findEntity(key);
       
       if (resolvedObj instanceof SecurityObject)
       {
           log.debug("findEntity - resolving classifications for " + resolvedObj);
           // The loop runs at any log level, so the classification collection is always read
           // before the entity is returned.
           for (final Classification c : ((SecurityObject)resolvedObj).getClassifications())
           {
               log.debug("findEntity - resolving classifications for " + resolvedObj + " got classification " + c);
           }
           log.debug("findEntity - completed resolving classifications for " + resolvedObj);
       }
       
       return resolvedObj;
    }
    
    // resolve the fact keys of the action against this resolver
    private Action resolveFactKeys(Action action)
    {
        // Resolution changes the action in place; the same instance is returned.
        action.resolveFactKeys(this);
        return action;
    }

    // resolve the fact keys of each action against this resolver
    private Collection<Action> resolveFactKeys(Collection<Action> actions)
    {
        // Each action is changed in place and the same collection is returned.
        for (Action action : actions)
            action.resolveFactKeys(this);
        return actions;
    }

    @Override
    /**
     * Returns whether the {@link Who} will be
     * permitted to perform the {@link Action} on the {@link Object}.
     * @param action An Action to perform on the {@link Object}.
     * @return The veto for the action.
     */
    public Veto isAllowed(Action action)
    {
        Action resolvedAction = resolveFactKeys(action);
        return securityFacade.isAllowed(resolveFactKeys(resolvedAction));
    }

    @Override
    /**
     * Returns whether the {@link Who} will be
     * permitted to perform each of the {@link Action}s on the {@link Object}.
     * @param actions A list of {@link Action}s to perform on the {@link Object}.
     * @return The veto for each action.
     */
    public Map<Action, Veto> areAllowed(Collection<Action> actions)
    {
        Collection<Action> resolvedActions = resolveFactKeys(actions);
        return securityFacade.areAllowed(resolvedActions);
    }

    @Override
    /**
     * Returns whether the {@link Who} will be
     * permitted to perform all of the {@link Action}s on the {@link Object}.
     * @param actions A list of {@link Action}s to perform on the {@link Object}.
     * @return The first denying veto, or an allowing veto if all are permitted.
     */
    public Veto areAllAllowed(Collection<Action> actions)
    {
        Map<Action, Veto> vetos = securityFacade.areAllowed(resolveFactKeys(actions));
        // If several actions are denied, the veto returned depends on the map's iteration order.
        // An empty collection of actions gives an allowing veto.
        for (Veto veto : vetos.values())
        {
            if (!veto.isAllowed())
            {
                return veto;
            }
        }
        return new Veto(null);
    }

    @Override
    /**
     * Returns whether a client will be permitted to
     * perform each {@link Action} on an {@link Object}.
     * @param who {@link Who} determines if an action is allowed based on the ACLs.
     * @param actions A list of {@link Action}s to perform on an {@link Object}.
     * @return The veto for each action.
     */
    public Map<Action, Veto> areAllowed(Who who, Collection<Action> actions)
    {
        Collection<Action> resolvedActions = resolveFactKeys(actions);
        return securityFacade.areAllowed(who, resolvedActions);
    }

    @Override
    /**
     * Returns whether {@link Who} will be
     * permitted to perform all of the {@link Action}s on the {@link Object}.
     * @param who {@link Who} determines if an action is allowed based on the ACLs.
     * @param actions A list of {@link Action}s to perform on an {@link Object}.
     * @return The first denying veto, or an allowing veto if all are permitted.
     */
    public Veto areAllAllowed(Who who, Collection<Action> actions)
    {
        Collection<Action> resolvedActions = resolveFactKeys(actions);
        Map<Action, Veto> vetos = securityFacade.areAllowed(who, resolvedActions);
        for (Veto veto : vetos.values())
        {
            if (!veto.isAllowed())
            {
                return veto;
            }
        }
        return new Veto(null);
    }
}
