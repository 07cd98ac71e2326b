/*
 * Runs a one-task process that lets the user pick devices for the selected logical node and then
 * sets the node's device ties in a single service call. The task descriptor names the
 * NrmSingleSelection and devices attributes that finishProcess reads back. Services come from the
 * page bean resolved through the JSF context, so finishProcess must run inside a JSF request.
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

public class DevicesForNodeTemplateInfo extends InternalTemplateInfo {

   private static final Logger log = Logger.getLogger(DevicesForNodeTemplateInfo.class);

   public DevicesForNodeTemplateInfo() {
      super("Tie Node to Devices",
            "Create or select physical devices and associate them with the logical node.",
      DevicesForNodeTemplateInfo.class);

      this.tasks = new ArrayList<>();
      tasks.add(new InternalTaskInfo(null, "Select Devices", "link-devices-to-node;NrmSingleSelection;devices"));
   }



   @Override
   public void finishProcess(Map<String, Serializable> processAttributes) {
      VfdCommandsLocal vfdCommands = (VfdCommandsLocal) this.getVfdMainPageBean().getVfdCommands();

      @SuppressWarnings("unchecked")
      List<RealmKey> realmkeys = (List<RealmKey>) processAttributes.get("devices");

      RealmKey nodeKey = (RealmKey) processAttributes.get("NrmSingleSelection");

      List<Key> keys = new ArrayList<Key>();

      // A missing device list leaves the ties untouched, while an empty list still reaches
      // setTiedDevicesForNode with no keys.
      if (realmkeys != null) {
         for (Iterator<RealmKey> iterator = realmkeys.iterator(); iterator.hasNext();) {
            RealmKey key = iterator.next();
            keys.add(Key.fromRealmKey(key));
         }

         // A service failure is printed and then shown to the user as a browser alert built from
         // the exception message passed through safe, instead of propagating to the caller.
         try {
            vfdCommands.setTiedDevicesForNode(Key.fromRealmKey(nodeKey), keys);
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
