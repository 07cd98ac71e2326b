/*
 * Runs a one-task process that lets the user pick logical nodes for the selected physical device
 * and ties them in a single service call. finishProcess reads back the attribute names given in
 * the task descriptor: the single selection key is passed as the first argument of
 * setTiedNodesForDevice and the key list stored under devices as the second. Services come from
 * the page bean resolved through the JSF context, so this needs a live request.
 */
package com.dalvevan.vnd.automation.internal;

import com.dalvevan.api.RealmKey;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.vfd.VfdCommandsLocal;
import com.dalvevan.vnd.automation.InternalTaskInfo;
import com.dalvevan.vnd.automation.InternalTemplateInfo;
import com.dalvevan.vnd.gui.api.VfdMainPage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

import org.apache.log4j.Logger;

public class NodesForDeviceTemplateInfo extends InternalTemplateInfo {

   private static final Logger log = Logger.getLogger(NodesForDeviceTemplateInfo.class);

   public NodesForDeviceTemplateInfo() {
      super("Tie Device to Nodes",
            "Create or select logical nodes and associate them with the physical device.",
            NodesForDeviceTemplateInfo.class);

      this.tasks = new ArrayList<>();
      tasks.add(new InternalTaskInfo(null, "Select Nodes", "link-nodes-to-device;NrmSingleSelection;devices"));
   }



   @Override
   public void finishProcess(Map<String, Serializable> processAttributes) {
      VfdCommandsLocal vfdCommands = (VfdCommandsLocal) this.getVfdMainPageBean().getVfdCommands();

      @SuppressWarnings("unchecked")
      List<RealmKey> realmkeys = (List<RealmKey>) processAttributes.get("devices");

      RealmKey nodeKey = (RealmKey) processAttributes.get("NrmSingleSelection");

      List<Key> keys = new ArrayList<Key>();

      // A missing list leaves the ties untouched, while an empty list still reaches
      // setTiedNodesForDevice with no keys.
      if (realmkeys != null) {
         for (Iterator<RealmKey> iterator = realmkeys.iterator(); iterator.hasNext();) {
            RealmKey key = iterator.next();
            keys.add(Key.fromRealmKey(key));
         }

         // A service failure is printed and then shown to the user as a browser alert built from
         // the exception message passed through safe, instead of propagating to the caller.
         try {
            vfdCommands.setTiedNodesForDevice(Key.fromRealmKey(nodeKey), keys);
         } catch (Exception ex) {
            ex.printStackTrace();
            this.getVfdMainPageBean().runJavascript("alert('" + safe(ex.getMessage()) + "');");
            return;
         }
      }
   }


   /**
    * Looks up the bean by EL name on every call, which fails without a current FacesContext.
    */
   public VfdMainPage getVfdMainPageBean() {
      FacesContext context = FacesContext.getCurrentInstance();
      VfdMainPage bean = (VfdMainPage) context.getApplication().getELResolver().getValue(context.getELContext(), null, "VfdMainPageBean");
      return bean;
   }

}
