/*
 * Runs a guided process that has the user pick two chassis, then a port in each, and then create a
 * cable between them. Once the tasks have filled the process attributes, it ties that cable to the
 * selected logical link. The constructor's task descriptors are semicolon-separated strings whose
 * trailing fields name process attributes, and finishProcess reads values back under those same
 * names, so renaming one side without the other leaves values null. All services are reached
 * through the page bean resolved from the JSF context, so finishProcess needs a live FacesContext.
 */
package com.dalvevan.vnd.automation.internal;

import com.dalvevan.api.RealmKey;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.vfd.CablerCommandsLocal;
import com.dalvevan.vfd.VfdCommandsLocal;
import com.dalvevan.vfd.entity.model.PortConnector;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.automation.InternalTaskInfo;
import com.dalvevan.vnd.automation.InternalTemplateInfo;
import com.dalvevan.vnd.gui.api.VfdMainPage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

import org.apache.log4j.Logger;

public class CableForLinkTemplateInfo extends InternalTemplateInfo {

   private static final Logger log = Logger.getLogger(CableForLinkTemplateInfo.class);

   public CableForLinkTemplateInfo() {
      super("Create Cable for Link",
            "Create a physical cable and associate it with the selected logical link.",
            CableForLinkTemplateInfo.class);

      // Tasks run in list order. The port steps use the ChassisAKey and ChassisZKey names that the
      // chassis steps write. The create-cable step uses the parent and connector keys from the
      // port steps plus NrmSingleSelection, so reordering the tasks breaks these dependencies.
      this.tasks = new ArrayList<>();
      tasks.add(new InternalTaskInfo(null, "Select Chassis A", "select-item;Chassis A;Chassis;ChassisAKey"));
      tasks.add(new InternalTaskInfo(null, "Select Chassis Z", "select-item;Chassis Z;Chassis;ChassisZKey"));
      tasks.add(new InternalTaskInfo(null, "Select Port A", "select-port-in-chassis;Port A;ChassisAKey;ParentAKey;ConnectorAKey"));
      tasks.add(new InternalTaskInfo(null, "Select Port Z", "select-port-in-chassis;Port Z;ChassisZKey;ParentZKey;ConnectorZKey"));
      tasks.add(new InternalTaskInfo(null, "Connect Cable", "create-cable;ParentAKey;ConnectorAKey;ParentZKey;ConnectorZKey;CableKey;NrmSingleSelection"));
   }



   @Override
   public void finishProcess(Map<String, Serializable> processAttributes) {

      RealmKey linkKey = (RealmKey) processAttributes.get("NrmSingleSelection");
      RealmKey cableKey = (RealmKey) processAttributes.get("CableKey");

      RealmKey parentAKey = (RealmKey) processAttributes.get("ParentAKey");
      RealmKey parentZKey = (RealmKey) processAttributes.get("ParentZKey");

      RealmKey connectorAKey = (RealmKey) processAttributes.get("ConnectorAKey");
      RealmKey connectorZKey = (RealmKey) processAttributes.get("ConnectorZKey");

      // No task names "autoroute", so a missing flag means no auto-routing.
      boolean autoRoute = Boolean.TRUE.equals(processAttributes.get("autoroute"));

      // With no link selected, only the optional auto-route below runs, and the new cable stays
      // untied.
      if (linkKey != null) {
         log.debug("CreateCableAutomationDialog: Creating link-cable tie");

         getCablerCommands().tieCableToLink(Key.fromRealmKey(cableKey), Key.fromRealmKey(linkKey));

         // Each end node of the link is tied to the parent device of the port chosen on the same
         // side, A to A and Z to Z.
         NamedKey nodeA = getElementDesigner().getNodeAForLink(Key.fromRealmKey(linkKey));
         NamedKey nodeZ = getElementDesigner().getNodeZForLink(Key.fromRealmKey(linkKey));

         getElementDesigner().createNodeDeviceTie(nodeA, Key.fromRealmKey(parentAKey));
         getElementDesigner().createNodeDeviceTie(nodeZ, Key.fromRealmKey(parentZKey));

         Keyed connA = getElementDesigner().findEntity(Key.fromRealmKey(connectorAKey));
         Keyed connZ = getElementDesigner().findEntity(Key.fromRealmKey(connectorZKey));

         // interface ties only apply when both ends are port connectors
         if (connA instanceof PortConnector && connZ instanceof PortConnector) {
            NamedKey ifA = getElementDesigner().getNetworkInterfaceAForLink(Key.fromRealmKey(linkKey));
            NamedKey ifZ = getElementDesigner().getNetworkInterfaceZForLink(Key.fromRealmKey(linkKey));

            // The cable's own end ports are passed along so that each interface tie records which
            // port the cable lands on at that side.
            NamedKey pDescA = getVfdCommands().getCableAPort(Key.fromRealmKey(cableKey));
            NamedKey pDescZ = getVfdCommands().getCableZPort(Key.fromRealmKey(cableKey));

            log.debug("CreateCableAutomationDialog: Creating IfDevice Ties");

            getElementDesigner().createIfDeviceTie(ifA, Key.fromRealmKey(parentAKey), pDescA);
            getElementDesigner().createIfDeviceTie(ifZ, Key.fromRealmKey(parentZKey), pDescZ);
         }
      }

      if (autoRoute) {
         // The auto-route call takes a list, so the single new cable is wrapped in a one-element
         // list.
         List<Key> keyList = new ArrayList<Key>(1);
         keyList.add(Key.fromRealmKey(cableKey));
         getCablerCommands().autoRouteCables(keyList);
      }

   }

   /**
    * Resolves the page bean by its EL name on every call instead of caching it.
    * FacesContext.getCurrentInstance() is bound to the current request thread, so these helpers
    * only work during a JSF request.
    */
   private VfdMainPage getVfdMainPageBean() {
      FacesContext context = FacesContext.getCurrentInstance();
      VfdMainPage bean = (VfdMainPage) context.getApplication().getELResolver().getValue(context.getELContext(), null, "VfdMainPageBean");
      return bean;
   }

   /**
    * Each service getter repeats the EL lookup and casts the returned object to its local
    * interface.
    */
   private CablerCommandsLocal getCablerCommands() {
      return (CablerCommandsLocal) getVfdMainPageBean().getCablerCommands();
   }

   private VfdCommandsLocal getVfdCommands() {
      return (VfdCommandsLocal) getVfdMainPageBean().getVfdCommands();
   }

   private ElementDesignerLocal getElementDesigner() {
      return (ElementDesignerLocal) this.getVfdMainPageBean().getElementDesignerBean();
   }

}
