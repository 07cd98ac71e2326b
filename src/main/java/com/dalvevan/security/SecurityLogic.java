/*
 * Stores classification sets on security objects, with special handling for device ports. A device
 * port holds no set of its own; its set is kept as PortClassification override entities on the
 * owning device. A port with no overrides takes the device's classifications, and an override with
 * no classification marks a port that explicitly has none. For devices and ports, add and remove
 * build the new full set and pass it to setClassifications, so overrides are always rebuilt. The
 * by-name methods resolve names through the classification facade before delegating.
 * getSecurityChildren lists the child objects of a node, interface or container, sorted.
 */
package com.dalvevan.security;

import com.dalvevan.security.entity.Classification;
import com.dalvevan.security.entity.ClassificationFacadeLocal;
import com.dalvevan.security.entity.SecurityObject;
import com.dalvevan.security.entity.SecurityObjectComparator;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.DevicePort;
import com.dalvevan.vfd.entity.equipment.PortClassification;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.facility.PortClassificationFacadeLocal;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class SecurityLogic implements SecurityLogicLocal
{
    private static final Logger log=Logger.getLogger(SecurityLogic.class);
    
    @EJB
    private ClassificationFacadeLocal classificationFacade;
    
    @EJB
    private PortClassificationFacadeLocal portClassificationFacade;

    @EJB
    private VinnyLocal vinny;   // used for whacking port classification entities

    public SecurityLogic()
    {
    }
    
    // set classifications
    @Override
    public void setClassifications(SecurityObject obj, Collection<Classification> classifications)
    {
        // A null collection is treated as empty, so passing null clears the classifications.
        if (classifications==null)
            classifications=new ArrayList<Classification>(0);
        if (obj instanceof DevicePort)
        {
            DevicePort dp=(DevicePort)obj;
            // prs may be null when the device has no overrides for this port, so each use below is
            // guarded.
            Set<PortClassification> prs=dp.getDevice().getPortClassificationOverrides(dp.getPortDescription());
            // When the requested set equals the device's own classifications, the port can simply
            // inherit them, so every override for it is deleted.
            if (dp.getDevice().getClassifications().equals(classifications))
            {
                if (prs!=null)
                {
                    for (PortClassification pr : prs)
                        vinny.whack(pr);
                }
            }
            else
            {
                if (classifications.isEmpty())
                {
                    // An empty set is stored as one override with no classification. An existing
                    // marker of that kind is kept, and all other overrides are deleted.
                    boolean foundNull=false;
                    if (prs!=null)
                    {
                        for (PortClassification pr : prs)
                        {
                            if (pr.getClassification()==null)
                                foundNull=true;
                            else
                                vinny.whack(pr);
                        }
                    }
                    if (!foundNull)
                    {
                        // Only created when no marker already exists, so repeated clears leave a
                        // single marker.
                        PortClassification pr=portClassificationFacade.create().with(dp.getDevice(), dp.getPortDescription());
                        dp.getDevice().addToPortClassifications(pr);
                    }
                }
                else
                {
                    // The copy keeps the caller's collection unchanged and lets matched entries be
                    // removed. After the loop it holds only the classifications that still need an
                    // override. Example: wanted {A,B}, existing overrides {A,C}: A is kept, C is
                    // whacked, and B is created.
                    classifications=new HashSet<Classification>(classifications);
                    if (prs!=null)
                    {
                        for (PortClassification pr : prs)
                        {
                            // An override with no classification is never in this set, so a "none"
                            // marker is whacked here.
                            if (classifications.contains(pr.getClassification()))
                                classifications.remove(pr.getClassification());
                            else
                                vinny.whack(pr);
                        }
                    }
                    for (Classification r : classifications)
                    {
                        PortClassification pr=portClassificationFacade.create().with(dp.getDevice(), dp.getPortDescription()).
                                with(r);
                        dp.getDevice().addToPortClassifications(pr);
                    }
                }
            }
        }
        else if (obj instanceof Device && !(obj instanceof Stack))
        {
            // Stacks skip this branch and fall through to the plain replace at the end.
            Device dev=(Device)obj;
            DeviceModel model=(DeviceModel)dev.getModel();
            
            // Captures each port's override set before the device set changes, because each
            // override is judged against the device's set. Without this capture, changing the
            // device would silently change what overriding ports mean.
            Map<PortDescription, Set<Classification>> prevPClassifications = new HashMap<PortDescription, Set<Classification>>();
            if (model!=null)
            for (PortDescription port : model.getPorts())
            {
                Set<PortClassification> prs=dev.getPortClassificationOverrides(port);
                Set<Classification> pClassifications = new HashSet<Classification>();
                if (prs!=null)
                {
                    for (PortClassification pr : prs)
                    {
                        // Clearing instead of returning means that wherever the marker appears in
                        // the set's order, the port is recorded with an empty set.
                        if (pr.getClassification()==null)       // when we get one that is null, we're done
                        {
                            pClassifications.clear();
                            break;
                        }
                        else
                            pClassifications.add(pr.getClassification());
                    }
                }
                // Only ports that had overrides are recorded. Ports without overrides keep
                // inheriting, so they take the new device set.
                if (prs!=null && !prs.isEmpty())
                    prevPClassifications.put(port, pClassifications);
            }
            obj.getClassifications().clear();
            obj.getClassifications().addAll(classifications);
            
            // Ports with overrides are reapplied after the device change so each keeps its captured
            // classifications under the new device set.
            if (model!=null)
            for (PortDescription port : model.getPorts())
            {
                // Reapplying goes through the DevicePort branch. Example: a port overriding with
                // {A}, on a device changed from {B} to {A}, now equals the device set and loses
                // its overrides.
                DevicePort dp=new DevicePort(dev, port);
                if (prevPClassifications.containsKey(port))
                    setClassifications(dp, prevPClassifications.get(port));
            }
        }
        else
        {
            // Objects other than devices and ports hold their set directly, so it is replaced in
            // place.
            obj.getClassifications().clear();
            obj.getClassifications().addAll(classifications);
        }
    }

    // add classifications
    @Override
    public void addClassifications(SecurityObject obj, Collection<Classification> classifications)
    {
        // Devices and ports go through setClassifications so that the device-port override rules
        // are applied. The HashSet copy also drops any duplicates.
        if (obj instanceof DevicePort || obj instanceof Device)
        {
            HashSet<Classification> set=new HashSet<Classification>(obj.getClassifications());
            set.addAll(classifications);
            setClassifications(obj, set);
        }
        else
        {
            // Other objects are changed one entry at a time, without building a full replacement
            // set.
            for (Classification r : classifications)
                obj.addToClassifications(r);
        }
    }
    
    @Override
    public void addClassification(SecurityObject obj, Classification classification)
    {
        // Same route as addClassifications, for a single classification.
        if (obj instanceof DevicePort || obj instanceof Device)
        {
            HashSet<Classification> set=new HashSet<Classification>(obj.getClassifications());
            set.add(classification);
            setClassifications(obj, set);
        }
        else
        {
            obj.addToClassifications(classification);
        }
    }
    
    // remove classifications
    @Override
    public void removeClassifications(SecurityObject obj, Collection<Classification> classifications)
    {
        if (obj instanceof DevicePort || obj instanceof Device)
        {
            // Removing from a copy and then setting it means a port's overrides are rebuilt, not
            // edited directly.
            HashSet<Classification> set=new HashSet<Classification>(obj.getClassifications());
            set.removeAll(classifications);
            setClassifications(obj, set);
        }
        else
        {
            for (Classification r : classifications)
                obj.removeFromClassifications(r);
        }
    }
    
    @Override
    public void removeClassification(SecurityObject obj, Classification classification) {
        // Mirrors removeClassifications for a single classification.
        if (obj instanceof DevicePort || obj instanceof Device) {
            HashSet<Classification> set = new HashSet<Classification>(obj.getClassifications());
            set.remove(classification);
            setClassifications(obj, set);
        }
        else
        {
            obj.removeFromClassifications(classification);
        }
    }

    // helper for the by-name methods
    @Override
    public Set<Classification> findOrCreateClassifications(Collection<String> names)
    {
        Set<Classification> classifications=new HashSet<Classification>();
        // Null names yield an empty set. Names that resolve to the same classification collapse
        // into one entry.
        if (names!=null)
            for (String name : names)
                classifications.add(classificationFacade.findOrCreate(name));
        return classifications;
    }

    @Override
    public void setClassificationsByName(SecurityObject obj, Collection<String> names)
    {
        // Because names can be null, which yields an empty set, this also works as a clear.
        setClassifications(obj,findOrCreateClassifications(names));
    }

    @Override
    public void addClassificationsByName(SecurityObject obj, Collection<String> names)
    {
        addClassifications(obj, findOrCreateClassifications(names));
    }

    @Override
    public void addClassificationByName(SecurityObject obj, String name) {
        Classification classification = classificationFacade.findOrCreate(name);
        addClassification(obj, classification);
    }

    @Override
    public void removeClassificationsByName(SecurityObject obj, Collection<String> names)
    {
        Set<Classification> classifications=new HashSet<Classification>();
        if (names!=null)
        {
            for (String name : names)
            {
                // Removal uses findByName, not findOrCreate, so unknown names are skipped and
                // nothing new is created.
                Classification r=classificationFacade.findByName(name);
                if (r!=null)
                    classifications.add(r);
            }
        }
        removeClassifications(obj, classifications);
    }
    
    @Override
    public void removeClassificationByName(SecurityObject obj, String name) {
        // An unknown name makes this call do nothing.
        Classification r=classificationFacade.findByName(name);
        if (r!=null)
            removeClassification(obj, r);
    }
    
    @Override
    public List<SecurityObject> getSecurityChildren(SecurityObject parent)
    {
        // Nodes list their top-level interfaces, and interfaces list their sub-interfaces. Both
        // are sorted with SecurityObjectComparator.
        if (parent instanceof Node)
        {
            Node node=(Node)parent;
            List<SecurityObject> children=new ArrayList<SecurityObject>(node.getTopLevelInterfaces());
            Collections.sort(children, new SecurityObjectComparator());
            return children;
        }
        else if (parent instanceof NetworkInterface)
        {
            NetworkInterface nif=(NetworkInterface)parent;
            List<SecurityObject> children=new ArrayList<SecurityObject>(nif.getSubInterfaces());
            Collections.sort(children, new SecurityObjectComparator());
            return children;
        }
        else if (parent instanceof VfdContainer)
        {
            VfdContainer container=(VfdContainer)parent;
            List<SecurityObject> children= new ArrayList<SecurityObject>();
            for (VfdItemPlacement ip : container.getContent())
            {
                // Placed items that are not security objects are left out of the children.
                if (ip.getItem() instanceof SecurityObject)
                    children.add((SecurityObject)ip.getItem());
            }
            // A device reached through this container branch also gets one DevicePort per port of
            // its model. These are built on the fly, so they are not stored entities.
            if (parent instanceof Device)
            {
                DeviceModel model=(DeviceModel)((Device)parent).getModel();
                if (model!=null)
                {
                    for (PortDescription port : model.getPorts())
                    {
                        DevicePort dp=new DevicePort((Device)parent, port);
                        children.add(dp);
                    }
                }
            }
            Collections.sort(children, new SecurityObjectComparator());
            return children;
        }
        // Any other type returns null, not an empty list, and the callers in SecurityCommands pass
        // that null on.
        return null;
    }

    @Override
    public void deleteClassification(Classification classification,
            Classification replacementClassification)
    {
        classificationFacade.deleteClassification(classification, replacementClassification);
    }

    @Override
    public void deleteClassificationByName(String name,
            String replacementName)
    {
        Classification classification=classificationFacade.findByName(name);
        // A name that does not exist makes the delete a no-op, with no error.
        if (classification==null)
            return; // just return silently
        Classification replacementClassification=null;
        // A null or empty replacement name deletes the classification with a null replacement. A
        // name that is given but not found is logged and thrown instead.
        if (replacementName!=null && !replacementName.isEmpty())
        {
            replacementClassification=classificationFacade.findByName(replacementName);
            if (replacementClassification==null)
            {
                String m="Unable to find replacement classification ("+replacementName+")";
                log.error(m);
                throw new RuntimeException(m);
            }
        }
        classificationFacade.deleteClassification(classification, replacementClassification);
    }
}
