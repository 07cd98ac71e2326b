package com.dalvevan.vnd;
import com.dalvevan.api.vfd.dto.equipment.DetachedLifeCycleObject;
import com.dalvevan.api.vnd.EntityInfoProvider;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.Named;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.cloudelement.LinkTagFactoryApiLocal;
import com.dalvevan.api.vnd.dto.lifecycle.DetachedLifeCycleState;
import com.dalvevan.api.vnd.dto.network.DetachedProtocol;
import com.dalvevan.document.entity.Document;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.DevicePort;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.cloud.CloudFacadeLocal;
import com.dalvevan.vnd.entity.cloud.CloudMember;
import com.dalvevan.vnd.entity.graphic.GraphicElement;
import com.dalvevan.vnd.entity.graphic.Layout;
import com.dalvevan.vnd.entity.graphic.LayoutFacadeLocal;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleObject;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.LinkPath;
import com.dalvevan.vnd.entity.network.Protocol;
import com.dalvevan.vnd.entity.network.ProtocolFacadeLocal;
import com.dalvevan.vnd.entity.network.Site;
import com.dalvevan.vnd.entity.network.SiteFacadeLocal;
import com.dalvevan.vnd.entity.network.Sublink;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Answers design-time questions about entities found by key through the plugin registry. Graphic
 * elements, layouts and placements are mostly resolved to the entity they represent first.
 */
@Stateless
public class ElementDesignerBean implements ElementDesignerLocal {
    
    private static final Logger log = Logger.getLogger(ElementDesignerBean.class);
    
    @EJB
    private PluginRegistryLocal pluginRegistry;
    @EJB CloudFacadeLocal cloudFacade;
    @EJB SiteFacadeLocal siteFacade;
    @EJB LayoutFacadeLocal layoutFacade;
    @EJB LayoutUpdaterLocal layoutUpdater;
    @EJB ProtocolFacadeLocal protocolFacade;
    @EJB private VinnyLocal vinny;
    @EJB private LinkTagFactoryApiLocal linkTagFactoryApi;

    @Override
    public NamedKey getCloudKeyForGraphicElement(Key key) {
        // Resolution order: a layout maps to its cloud, a graphic element to its cloud element, a
        // placement to its item. If the target is null, the key falls through to a NamedKey with
        // the name from getElementName.
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent == null) return null;
        if (ent instanceof Layout) {
            Cloud c = ((Layout)ent).getCloud();
            if (c != null) return new NamedKey(c.getKey(), c.getName());
        }
        if (ent instanceof GraphicElement) {
            CloudElement ce = ((GraphicElement)ent).getCloudElement();
            if (ce != null) return new NamedKey(ce.getKey(), ce.getName());
        }
        if (ent instanceof VfdItemPlacement) {
            VfdItem ce = ((VfdItemPlacement)ent).getItem();
            if (ce != null) return new NamedKey(ce.getKey(), ce.getName());
        }
        if (ent instanceof Named) {
            new NamedKey(key, ((Named)ent).getName());
        }
        return new NamedKey(key, getElementName(key));
    }

    @Override
    public List<NamedKey> getLifeCycleKeys(List<Key> source) {
        List<NamedKey> result = new ArrayList<>();
        for (Key key : source) {
            // Keys with no entity are skipped silently. The result can be shorter than the source
            // list.
            Keyed ent = pluginRegistry.findEntity(key);
            if (ent == null) continue;
            if (ent instanceof Layout) {
                Cloud c = ((Layout)ent).getCloud();
                if (c != null && c instanceof LifeCycleObject) {
                    result.add(new NamedKey(c.getKey(), c.getName()));
                }
            }
            if (ent instanceof GraphicElement) {
                CloudElement ce = ((GraphicElement)ent).getCloudElement();
                if (ce != null && ce instanceof LifeCycleObject) {
                    result.add(new NamedKey(ce.getKey(), ce.getName()));
                }
            }
            if (ent instanceof VfdItemPlacement) {
                VfdItem item = ((VfdItemPlacement)ent).getItem();
                if (item != null && item instanceof LifeCycleObject) {
                    result.add(new NamedKey(item.getKey(), item.getName()));
                }
            }
            // These checks are independent, not else-if. One key can add more than one entry, and
            // the result is not deduplicated.
            if (ent instanceof LifeCycleObject) {
                result.add(new NamedKey(key, ((Named)ent).getName()));
            }
        }
        return result;
    }
    
    @Override
    public Cloud getCloud(Key cloudKey) {
        Cloud c = null;
        try {
            Keyed ent = pluginRegistry.findEntity(cloudKey);
            // A layout key is answered with the layout's cloud. Any other non-cloud entity makes
            // the cast fail, which gives null.
            if (ent instanceof Layout)
                ent = ((Layout)ent).getCloud();
            return (Cloud)ent;
        } catch (ClassCastException cce) {
            return c;
        }
    }

    @Override
    public List<NamedKey> getCarriedPaths(Key key) {
        List<NamedKey> list = new ArrayList<>();
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent instanceof GraphicElement) {
            ent = ((GraphicElement)ent).getCloudElement();
        }
        // A path is replaced by its link, so a path key lists the same carried paths as its link.
        if (ent instanceof LinkPath) {
            ent = ((LinkPath)ent).getLink();
        }
        if (ent instanceof Link) {
            Link link = (Link) ent;
            for (Sublink sl : link.getCarriedSublinks()) {
                list.add(new NamedKey(sl.getLinkPath().getKey(), sl.getLinkPath().getName()));
            }
        }
        return list;
    }

    @Override
    public List<NamedKey> getCarryingPaths(Key key) {
        List<NamedKey> list = new ArrayList<>();
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent instanceof GraphicElement) {
            ent = ((GraphicElement)ent).getCloudElement();
        }
        if (ent instanceof Link) {
            Link link = (Link) ent;
            for (LinkPath path : link.getPaths()) {
                list.add(new NamedKey(path.getKey(), path.getName()));
            }
        }
        return list;
    }

    @Override
    public List<NamedKey> getCarryingPathsWithPurpose(Key key) {
        List<NamedKey> list = new ArrayList<>();
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent instanceof GraphicElement) {
            ent = ((GraphicElement)ent).getCloudElement();
        }
        if (ent instanceof Link) {
            Link link = (Link) ent;
            for (LinkPath path : link.getPaths()) {
                // The second field holds the path's purpose, not its name.
                list.add(new NamedKey(path.getKey(), path.getPurpose()));
            }
        }
        return list;
    }

    @Override
    public List<NamedKey> getLinksInPath(Key key) {
        List<NamedKey> list = new ArrayList<>();
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent instanceof LinkPath) {
            LinkPath path = (LinkPath) ent;
            // Order the sublinks by their position in the path.
            List <Sublink> subLinks = path.getSublinks();
            // The sublinks are ordered by path position before reading them, so the result follows
            // the path from start to end.
            Collections.sort(subLinks, new Comparator<Sublink>() {
                @Override
                public int compare(Sublink i, Sublink j) {
                    return (i.getPathPosition() - j.getPathPosition());
                }
            });
            for (Sublink sl : subLinks) {
                // Each sublink reports the link of its A tie if that tie has one, otherwise the
                // link of its Z tie. A sublink with neither is left out.
                if (sl.getATie() != null && sl.getATie().getLink() != null) {
                    Link l = sl.getATie().getLink();
                    list.add(new NamedKey (l.getKey(), l.getName()));
                } else if (sl.getZTie() != null && sl.getZTie().getLink() != null) {
                    Link l = sl.getZTie().getLink();
                    list.add(new NamedKey (l.getKey(), l.getName()));
                }
            }
        }
        return list;
    }

    @Override
    public NamedKey getLinkForPath(Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent instanceof LinkPath) {
            Link link = ((LinkPath)ent).getLink();
            return new NamedKey(link.getKey(), link.getName());
        }
        return null;
    }

    @Override
    public String getElementName(Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        // This method never returns null. A missing entity or a missing name gives "".
        if (ent == null) return "";
        if (ent instanceof GraphicElement) {
            ent = ((GraphicElement)ent).getCloudElement();
        }
        if (ent instanceof VfdItemPlacement) {
            ent = ((VfdItemPlacement)ent).getItem();
        }
        if (ent instanceof Named) {
            String name = ((Named) ent).getName();
            return name == null ? "" : name;
        }
        if (ent instanceof Document) {
            String name = ((Document) ent).getFilename();
            return name == null ? "" : name;
        }
        // This reflective fallback covers entities that are neither Named nor Document. Any
        // failure, including a missing getName, ends in the empty string.
        try {
            String name = ent.getClass().getMethod("getName").invoke(ent).toString();
            return name == null ? "" : name;
        } catch (Exception ex) {
            // Ignore if entity does not have getName
        }
        return "";
    }
    
    @Override
    public DetachedLifeCycleState getElementLifeCycleState(Key key) {
        // Graphic elements and placements are resolved to the element they represent
        try {
            Keyed ent = pluginRegistry.findEntity(key);
            if (ent == null) return null;
            if (ent instanceof GraphicElement) {
                ent = ((GraphicElement)ent).getCloudElement();
            }
            if (ent instanceof VfdItemPlacement) {
                ent = ((VfdItemPlacement)ent).getItem();
            }
            // The check runs after unwrapping, so a graphic element or placement reports the state
            // of the element it stands for. Anything else gives null.
            if (!(ent instanceof DetachedLifeCycleObject)) return null;
            return ((DetachedLifeCycleObject)ent).getLifeCycleState();
        } catch (Exception ex) {
            // handles several exceptions
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean isElementOutOfService(Key key) {
        try {
            Keyed ent = pluginRegistry.findEntity(key);
            // The key is not unwrapped here. A graphic element or placement key gives false unless
            // that entity is itself a DetachedLifeCycleObject.
            if (ent == null || !(ent instanceof DetachedLifeCycleObject)) return false;
            return ((DetachedLifeCycleObject)ent).isOutOfService();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    @Override
    public DetachedLifeCycleState getPortLifeCycleState(Key deviceKey, Key portDescKey) {
        try {
            // A key of the wrong type throws ClassCastException on this cast. The catch below
            // turns that into null.
            Device dev = (Device)pluginRegistry.findEntity(deviceKey);
            if (dev == null) return null;
            PortDescription pd = (PortDescription)pluginRegistry.findEntity(portDescKey);
            if (pd == null) return null;
            // The port is built from the device and the port description pair rather than looked
            // up, and its state is read from it.
            DevicePort dp = new DevicePort(dev, pd);
            return dp.getLifeCycleState();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    @Override
    public boolean isPortOutOfService(Key deviceKey, Key portDescKey) {
        try {
            // As above, a wrong entity type or a missing entity yields false.
            Device dev = (Device)pluginRegistry.findEntity(deviceKey);
            if (dev == null) return false;
            PortDescription pd = (PortDescription)pluginRegistry.findEntity(portDescKey);
            if (pd == null) return false;
            DevicePort dp = new DevicePort(dev, pd);
            return dp.isOutOfService();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    @Override
    public EntityInfoProvider.Module getElementOpenableModule(Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent == null) return null;
        
        // The first provider that returns a module wins, so the order of the registry's
        // implementations decides ties.
        for (EntityInfoProvider provider : pluginRegistry.getImplementationsFor(null, EntityInfoProvider.class)) {
            EntityInfoProvider.Module m = provider.getOpenableModule(ent);
            if (m != null) return m;
        }
        return null;
    }
    
    @Override
    public Long getCloudElementId(Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent instanceof GraphicElement) {
            ent = ((GraphicElement)ent).getCloudElement();
        }
        if (ent instanceof CloudElement) {
            return ((CloudElement)ent).getId();
        }
        return null;
    }
    
    @Override
    public boolean renameElement(Key key, String name) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent instanceof GraphicElement) {
            ent = ((GraphicElement)ent).getCloudElement();
        }
        if (ent instanceof Site) {
            // A site is renamed only if no other use of the name is reported. On a clash nothing
            // changes and false is returned.
            if (siteFacade.isNameUsed(name, ((Site) ent).getId())) {
                log.warn("renameElement failed for " + ent.getClass().getCanonicalName() + ": site name in use");
                return false;
            }
            ((Site) ent).setName(name);
            ((Site) ent).setNameAutoGenerated(false);
        } else if (ent instanceof CloudElement) {
            ((CloudElement) ent).setName(name);
            ((CloudElement) ent).setNameAutoGenerated(false);
        } else {
            try {
                // Entities without a known type are renamed through a reflective setName(String).
                // If that fails, the error is logged and false is returned.
                ent.getClass().getMethod("setName", String.class).invoke(ent, name);
            } catch (Exception ex) {
                log.error("renameElement failed for " + ent.getClass().getCanonicalName(), ex);
                return false;
            }
        }
        return true;
    }

    @Override
    public Set<NamedKey> getSubClouds(Key key) {
        Set<NamedKey> list = new HashSet<>();
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent instanceof Layout) {
            Cloud c = ((Layout) ent).getCloud();
            if (c != null) ent = c;
        }
        if (ent instanceof GraphicElement) {
            ent = ((GraphicElement)ent).getCloudElement();
        }
        if (ent instanceof Cloud) {
            // Only rule-based members that are themselves clouds are reported. Plain elements are
            // left out.
            for (CloudMember ce : cloudFacade.getRuleBasedCloudMembers((Cloud) ent, null)) {
                if (ce instanceof Cloud) {
                    list.add(new NamedKey(ce.getKey(), ce.getName()));
                }
            }
        }
        return list;
    }

    @Override
    public NamedKey getImmediateParent(Key key) {
        NamedKey nK=null;
         Keyed recvdObj = pluginRegistry.findEntity(key);
         if (recvdObj instanceof com.dalvevan.vfd.entity.facility.VfdItem){

              Set <com.dalvevan.vfd.entity.placement.VfdItemPlacement>c=((com.dalvevan.vfd.entity.facility.VfdItem)recvdObj).getContainers();
               if(c!= null && !c.isEmpty()) {
                   // Only one container is reported. With several, which one depends on the set's
                   // iteration order.
                   com.dalvevan.vfd.entity.placement.VfdItemPlacement vfdItemPlac = c.iterator().next() ;
                   return new NamedKey(vfdItemPlac.getContainer().getKey() , vfdItemPlac.getContainer().getName());
               }
         }
   return nK;
    }
    
    @Override
    public Set<NamedKey> getParentClouds(Key key) {
        Set<NamedKey> list = new HashSet<>();
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent instanceof Layout) {
            Cloud c = ((Layout) ent).getCloud();
            if (c != null) ent = c;
        }
        if (ent instanceof GraphicElement) {
            ent = ((GraphicElement)ent).getCloudElement();
        }
        if (ent instanceof Cloud) {
            for (Cloud c : ((Cloud)ent).getClouds()) {
                list.add(new NamedKey(c.getKey(), c.getName()));
            }
        }
        return list;
    }
    
    @Override
    public List<String> getProtocolNames() {
        List<String> list = new ArrayList<>();
        List<Protocol> ps = protocolFacade.findAll();
        for (Protocol p : ps) {
            list.add(p.getName());
        }
        // Names are sorted without regard to case.
        Collections.sort(list, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return o1.toString().compareToIgnoreCase(o2.toString());
            }
        });
        return list;
    }

    @Override
    public List<String> getUserCreatableProtocolNames() {
        List<String> list = new ArrayList<>();
        List<Protocol> ps = protocolFacade.findAll();
        for (Protocol p : ps) {
            String name = p.getName();
            // Only protocols the link tag factory allows users to create are listed.
            if (linkTagFactoryApi.isUserCreatable(name))
                list.add(name);
        }
        Collections.sort(list, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return o1.toString().compareToIgnoreCase(o2.toString());
            }
        });
        return list;
    }

    @Override
    public void createProtocol(String name) {
        Protocol p = protocolFacade.findByName(name);
        if (p == null) {
            // A protocol is created only when its name is not yet in use, so a duplicate request
            // does nothing.
            protocolFacade.create().with(name);
        }
    }

    @Override
    public void deleteProtocol(String name) {
        Protocol p = protocolFacade.findByName(name);
        if (p == null) return;
        
        // Every link to this protocol is removed from its neighbours' carries and carriedBy sets
        // before it is deleted. Afterwards no remaining protocol holds a reference to it.
        for (Protocol pro : p.getCarriedBy()) {
            pro.getCarries().remove(p);
        }
        for (Protocol pro : p.getCarries()) {
            pro.getCarriedBy().remove(p);
        }
        vinny.whack(p);
    }

    @Override
    public List<DetachedProtocol> getProtocols() {
        return new ArrayList<DetachedProtocol>(protocolFacade.findAll());
    }

    @Override
    public Set<String> getCarriedByForProtocol(String protocol) {
        Protocol p = protocolFacade.findByName(protocol);
        Set<String> retVal = new HashSet<>();
        if (p == null) return retVal;

        Set<Protocol> cb = p.getCarriedBy();
        // A null carriedBy set is treated as empty.
        if (cb == null) return retVal;
        for (Protocol carriedBy : cb) {
            retVal.add(carriedBy.getName());
        }
        return retVal;
    }

    @Override
    public Set<String> getCarriesForProtocol(String protocol) {
        Protocol p = protocolFacade.findByName(protocol);
        Set<String> carries = new HashSet<>();
        if (p == null) return carries;

        Set<Protocol> cs = p.getCarries();
        for (Protocol pro : cs) {
            carries.add(pro.getName());
        }
        return carries;
    }
    
    @Override
    public void addCarriedByProtocol(String protocolName, String carriedByName) {
        Protocol protocol = protocolFacade.findByName(protocolName);
        Protocol carriedBy = protocolFacade.findByName(carriedByName);
        if (protocol != null && carriedBy != null) {
            // carriedBy and carries mirror each other, so both sides are updated together.
            // Changing only one would leave the relationship one-sided.
            protocol.addToCarriedBy(carriedBy);
            // Establish the reverse relationship as well
            carriedBy.addToCarries(protocol);
        }
    }

    @Override
    public void removeCarriedByProtocol(String protocolName, String carriedByName) {
        Protocol protocol = protocolFacade.findByName(protocolName);
        Protocol carriedBy = protocolFacade.findByName(carriedByName);
        if (protocol != null && carriedBy != null) {
            // Remove the relationship.
            protocol.removeFromCarriedBy(carriedBy);
            // Now remove the reverse relationship as well
            carriedBy.removeFromCarries(protocol);
        }
    }

    @Override
    public void setProtocolCabled(String protocolName, boolean isCabled) {
        Protocol protocol = protocolFacade.findByName(protocolName);
        if (protocol != null) {
            protocol.setCanBeCabled(isCabled);
        }
    }

    @Override
    public Boolean getProtocolCabled(String protocolName) {
        Protocol protocol = protocolFacade.findByName(protocolName);
        if (protocol != null) {
            // The result is null when no protocol has this name. That lets callers tell "unknown"
            // from false.
            return Boolean.valueOf(protocol.isCanBeCabled());
        }
        return null;
    }

    @Override
    public void setProtocolMultiPoint(String protocolName, boolean multiPoint) {
        Protocol protocol = protocolFacade.findByName(protocolName);
        if(protocol != null) {
            protocol.setMultiPoint(multiPoint);
        }
    }

    @Override
    public Boolean getProtocolMultiPoint(String protocolName) {
        return protocolFacade.isProtocolMultiPoint(protocolName);
    }

    @Override
    public void setProtocolDefaultBandwidth(String protocolName, long defaultBandwidth) {
        Protocol protocol = protocolFacade.findByName(protocolName);
        if(protocol != null) {
            protocol.setDefaultBandwidth(defaultBandwidth);
        }
    }

    @Override
    public Long getProtocolDefaultBandwidth(String protocolName) {
        Protocol protocol = protocolFacade.findByName(protocolName);
        if (protocol != null) {
            // Null means no protocol with this name exists.
            return protocol.getDefaultBandwidth();
        }
        return null;
    }

    @Override
    public Key addDroppedCloudMember(Key parentCloudKey, Key layoutKey, double dropX, double dropY, Key key) {
        Cloud parentCloud = cloudFacade.find(parentCloudKey.getId());
        
        CloudMember childCloudMember;
        Keyed keyedChildCloudMember = pluginRegistry.findEntity(key);
        if( keyedChildCloudMember instanceof GraphicElement ) {
            // A graphic element is replaced by the entity behind it, found through
            // getCloudKeyForGraphicElement, so the membership is made for the element itself.
            keyedChildCloudMember = pluginRegistry.findEntity(getCloudKeyForGraphicElement(keyedChildCloudMember.getKey()));
            childCloudMember = (CloudMember)keyedChildCloudMember;
        }
        else if (keyedChildCloudMember instanceof CloudMember ) {
            childCloudMember = (CloudMember)keyedChildCloudMember;
        }
        else {
            log.warn("addDroppedCloudMember: Keyed entity found is not an instance of CloudMember");
            return null;
        }
        
        // Membership is recorded on both sides, child to parent and parent to child, so each
        // entity's collection agrees with the other in memory.
        childCloudMember.addToClouds(parentCloud);
        parentCloud.addToCloudMembers(childCloudMember);
        
        boolean pin;
        // Coordinates at or below -999999 on either axis count as "no drop position". The member
        // is then placed at 0,0 and not pinned. Otherwise it is pinned at the given point.
        if ( dropX > -999999 && dropY > -999999 ) {
            log.debug("addDroppedCloudMember: Valid coordinates(pix): "+dropX+", "+dropY);
            log.debug("addDroppedCloudMember: Valid coordinates(in) : "+dropX+", "+dropY);
            pin = true;
        }
        else {
            log.debug("addDroppedCloudMember: Invalid coordinates: "+dropX+", "+dropY);
            // The position is reset so that unpinned graphics start from the origin.
            dropX  = 0;
            dropY = 0;
            pin = false;
        }
        
        // A missing layout does not undo the membership added above. The key of the child member
        // is still returned; only the graphics are skipped.
        Layout layout = layoutFacade.find(layoutKey.getId());
        if ( layout != null ) {
            log.debug("createChildCloudMember Graphics: adding graphics for CloudMember "+childCloudMember.getId());
        	layoutUpdater.addGraphicsForCloudMember(layout, childCloudMember, pin, dropX, dropY);
        }
        else {
            log.warn("createChildCloudMember: Unable to find layout "+layoutKey.toString());
        }
        return childCloudMember.getKey();
    }
    
}
