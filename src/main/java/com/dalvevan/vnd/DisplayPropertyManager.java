/*
 * Builds the list of properties the UI shows and edits for an entity, writes edited values back,
 * and expands `${Category:name}` macros in display text. The first scan of a class reads its bean
 * getters for `@DisplayProperty`, `@DisplayRelation` and `@DisplayEmbed` and caches the results in
 * three class-keyed maps; relation and embed lookups only see a class after that scan.
 * `getDisplayProperties` merges cloud template values, annotated bean properties, internal
 * read-only entries, mixin attributes, discovered device attributes and the properties of embedded
 * objects, then asks the security facade which of them may be edited. `updateDisplayProperties`
 * sends each modified property to one destination: template rows, a bean property, an embedded
 * target or mixin data. `getDisplayPropertyValues` is the single value lookup behind macro
 * expansion, and `getMacroDisplayText` adds Textile HTML rendering and removal of `$?` segments
 * whose macros came out empty.
 */
package com.dalvevan.vnd;

import com.dalvevan.api.mixin.AttrDef;
import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.api.service.ListServiceClient;
import com.dalvevan.api.service.ListServiceClientImpl;
import com.dalvevan.api.vnd.DisplayEmbed;
import com.dalvevan.api.vnd.DisplayProperty;
import com.dalvevan.api.vnd.DisplayRelation;
import com.dalvevan.api.vnd.DisplayRelationProvider;
import com.dalvevan.api.vnd.EntityFacadeProvider;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.Property;
import com.dalvevan.api.vnd.PropertyConstants;
import com.dalvevan.api.vnd.TemplateProvider;
import com.dalvevan.api.vnd.impl.BasicProperty;
import com.dalvevan.api.vnd.mirror.MirrorDevice;
import com.dalvevan.mixin.MixinManager;
import com.dalvevan.security.Action;
import com.dalvevan.security.SecurityFacadeLocal;
import com.dalvevan.security.Veto;
import com.dalvevan.security.actions.EditAction;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.model.VfdModel;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.cloud.PropertyFacadeLocal;
import com.dalvevan.vnd.entity.cloud.Template;
import com.dalvevan.vnd.entity.cloud.TemplateFacadeLocal;
import com.dalvevan.vnd.entity.cloud.TemplateProperty;
import com.dalvevan.vnd.entity.graphic.GraphicElement;
import com.dalvevan.vnd.entity.graphic.Layout;
import com.dalvevan.vnd.entity.graphic.Text;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.gui.api.PageSource;
import com.dalvevan.vnd.mirror.DiscoveredAttributesManager;
import com.dalvevan.vnd.mirror.MirrorReconLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.Entity;

import net.sf.textile4j.Textile;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * All caches below are instance fields, so each pooled instance of this stateless bean fills its
 * own copies on first use and keeps them for its lifetime.
 */
@Stateless
public class DisplayPropertyManager implements DisplayPropertyManagerLocal {

   private static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(DisplayPropertyManager.class);

   private @EJB
   PluginRegistryLocal pluginRegistry;
   @EJB
   EntityHelperManagerLocal entityHelperManager;
   private @EJB
   PropertyFacadeLocal propertyFacade;
   private @EJB
   TemplateFacadeLocal templateFacade;
   private @EJB
   VinnyLocal vinny;
   private @EJB
   MixinManager mixinManager;
   private @EJB
   SecurityFacadeLocal securityFacade;
   private @EJB
   MirrorReconLocal mirrorRecon;
   /**
    * Supplies, per entity type name (`"Chassis"`, `"Node"` or `"Card"`), the attribute names read
    * from a mirror device when building discovered attributes.
    */
   private DiscoveredAttributesManager discoveredAttributesManager = new DiscoveredAttributesManager();
   /**
    * Filled lazily by `addTemplateProperty` or `emptyTemplateProperty` on first need; providers
    * are then asked in list order for template property labels.
    */
   private List<TemplateProvider> templateProviders;

   /* Textile does a decent job of converting textmarks to html */
   private Textile textile = new Textile();
   /**
    * A null value means the pre-scan has not started. The map doubles as the lock guarding itself,
    * `relationGetters` and `embedGetters`.
    */
   private Map<Class, List<PropertyInfo>> propInfoCache = null;
   /**
    * Built on first call from every `PropertyEditorProvider`; keys are lower-cased so lookups
    * ignore case, and a later provider replaces an earlier one's entry for the same key.
    */
   private Map<String, PropertyEditorSource> editorSources = null;
   /**
    * Built the same way as `editorSources`, from `PageSourceProvider` plugins, with lower-cased
    * keys.
    */
   private Map<String, Class<? extends PageSource>> pageSources = null;
   private Map<Class, Map<String, Method>> relationGetters = new HashMap<Class, Map<String, Method>>();
   private Map<Class, List<Method>> embedGetters = new HashMap<Class, List<Method>>();

   private void initializePropertyInfo() {
      if (propInfoCache != null) {
         return;
      }

      // The map is assigned before it is filled, so the nested `getPropertyInfo` calls see a
      // non-null cache and do not re-enter this method.
      propInfoCache = new HashMap<Class, List<PropertyInfo>>();
      // `getPropertyInfo` locks the same map. Java monitors are reentrant, so the nested calls
      // from this thread do not block.
      synchronized (propInfoCache) {
         for (EntityFacadeProvider provider : pluginRegistry.getImplementationsFor(null, EntityFacadeProvider.class)) {
            if (provider == null) {
               continue;
            }
            for (Class entityClass : provider.getFacadeMap().keySet()) {
               // Only JPA entities are scanned. Each needs a public no-argument constructor
               // because the scan works on a throwaway instance.
               if (!entityClass.isAnnotationPresent(Entity.class)) {
                  continue;
               }

               try {
                  // The returned list is ignored; the call is made only to fill the three caches
                  // for this class.
                  getPropertyInfo(entityClass.newInstance());
               } catch (Exception ex) {
                  /* Entities that cannot be instantiated are skipped. */
                  log.debug("initializePropertyInfo: exception thrown");
                  continue;
               }
            }
         }
      }
   }

   /**
    * Returns the cached `PropertyInfo` list for the runtime class of `ent`, scanning the class on
    * first use. `ent` must be non-null. On a cache hit every caller receives the same list
    * instance, so changes to it are seen by all later callers.
    */
   @Override
   public List<PropertyInfo> getPropertyInfo(Object ent) {
      if (propInfoCache == null) {
         initializePropertyInfo();
      }

      List<PropertyInfo> list;
      List<PropertyInfo> rv;
      synchronized (propInfoCache) {
         log.debug("getPropertyInfo: propInfoCache=" + (propInfoCache == null ? "null" : propInfoCache.size() + " items") + " ent=" + ent);
         list = propInfoCache.get(ent.getClass());
         if (list != null) {
            return list;
         }

         log.debug("scanning " + ent.getClass().getCanonicalName());
         BeanInfo beanInfo;
         try {
            beanInfo = Introspector.getBeanInfo(ent.getClass());
         } catch (IntrospectionException ex) {
            log.error("Unable to get bean info for " + ent.getClass().getCanonicalName(), ex);
            // `list` is still null here, so introspection failure returns null and caches nothing;
            // the next call for this class tries again.
            return list;
         }

         Map<String, Method> relMap = new LinkedHashMap<String, Method>();
         Map<Integer, Map<String, Method>> orderedRelMap = new HashMap<Integer, Map<String, Method>>();
         List<Method> embedList = new ArrayList<Method>();

         list = new ArrayList<PropertyInfo>();
         for (PropertyDescriptor p : beanInfo.getPropertyDescriptors()) {
            // Properties without a getter are ignored, since all three annotations are read from
            // the getter.
            if (p.getReadMethod() == null) {
               continue;
            }

            // One getter may carry any mix of the three annotations and is then recorded in each
            // matching structure.
            DisplayProperty annot = p.getReadMethod().getAnnotation(DisplayProperty.class);
            if (annot != null) {
               log.debug("-- property " + p.getName() + " has @DisplayProperty");
               PropertyInfo pi = new PropertyInfo(ent.getClass(), p, annot, entityHelperManager, pluginRegistry);
               log.debug("-- generated " + pi);
               list.add(pi);
            }

            DisplayRelation dr = p.getReadMethod().getAnnotation(DisplayRelation.class);
            if (dr != null) {
               log.debug("-- property " + p.getName() + " has @DisplayRelation: " + dr.value());
               // Relations are grouped by their order value. Within one order the LinkedHashMap
               // keeps getter discovery order.
               Map<String, Method> rel = orderedRelMap.get(dr.order());
               if (rel == null) {
                  rel = new LinkedHashMap<String, Method>();
                  orderedRelMap.put(new Integer(dr.order()), rel);
               }
               rel.put(dr.value(), p.getReadMethod());
            }

            DisplayEmbed de = p.getReadMethod().getAnnotation(DisplayEmbed.class);
            if (de != null) {
               log.debug("-- property " + p.getName() + " has @DisplayEmbed");
               embedList.add(p.getReadMethod());
            }
         }

         if (!orderedRelMap.isEmpty()) {
            //Check that the entity currently being rendered has a DisplayRelation
            int entOrder = -1;
            // A class-level `@DisplayRelation` puts the entity itself into the ordering under its
            // own name. The put replaces any getter relations already grouped at that order; for
            // example, getters at orders 1 and 2 plus a class annotation at order 1 leave only the
            // class entry and the order 2 getter.
            DisplayRelation dr = ent.getClass().getAnnotation(DisplayRelation.class);
            if (dr != null) {
               entOrder = dr.order();
               Map<String, Method> rel = new HashMap<String, Method>();
               rel.put(dr.value(), null);
               orderedRelMap.put(entOrder, rel);
            }

            //Order the relationships based on the specified order value.
            List<Integer> arrayList = new ArrayList<Integer>(orderedRelMap.keySet());
            // Orders sort ascending; for example, keys 2, 0, 1 are copied into `relMap` as 0, 1,
            // 2. A name repeated at a later order overwrites the getter but keeps its first
            // position in the LinkedHashMap.
            Collections.sort(arrayList);

            log.debug("" + arrayList.size() + " relationships --");
            for (Integer order : arrayList) {
               Map<String, Method> map = orderedRelMap.get(order);
               // Safe to take the first key because a group is only created when an entry is about
               // to be added to it.
               log.debug("-- " + order + ": " + map.keySet().iterator().next());
               for (Map.Entry<String, Method> relEntry : map.entrySet()) {
                  relMap.put(relEntry.getKey(), relEntry.getValue());
               }
            }
         }

         log.debug("found " + list.size() + " props, " + relMap.size() + " relations for " + ent.getClass().getCanonicalName());

         // All three caches are written together under the lock, so a scanned class has entries in
         // all of them or, after an introspection failure, in none.
         propInfoCache.put(ent.getClass(), list);
         relationGetters.put(ent.getClass(), relMap);
         embedGetters.put(ent.getClass(), embedList);

         rv = list;
      }
      return rv;
   }

   @Override
   public Map<String, Method> getRelationMap(Object ent) {
      if (propInfoCache == null) {
         initializePropertyInfo();
      }

      Map<String, Method> map;
      synchronized (propInfoCache) {
         map = relationGetters.get(ent.getClass());
      }
      return map;
   }

   @Override
   public PropertyEditorSource getEditorSource(String type) {
      if (editorSources == null) {
         editorSources = new HashMap<String, PropertyEditorSource>();
         for (PropertyEditorProvider provider : pluginRegistry.getImplementationsFor(null, PropertyEditorProvider.class)) {
            for (Map.Entry<String, PropertyEditorSource> ent : provider.getEditors().entrySet()) {
               editorSources.put(ent.getKey().toLowerCase(), ent.getValue());
            }
         }
      }

      return editorSources.get(type.toLowerCase());
   }

   @Override
   public Class<? extends PageSource> getPageSource(String type) {
      if (pageSources == null) {
         pageSources = new HashMap<String, Class<? extends PageSource>>();
         for (PageSourceProvider provider : pluginRegistry.getImplementationsFor(null, PageSourceProvider.class)) {
            for (Map.Entry<String, Class<? extends PageSource>> ent : provider.getPageSources().entrySet()) {
               pageSources.put(ent.getKey().toLowerCase(), ent.getValue());
            }
         }
      }

      return pageSources.get(type.toLowerCase());
   }

   @Override
   public boolean hasDisplayProperties(Object ent) {
      if (ent instanceof Key) {
         ent = pluginRegistry.findEntity((Key) ent);
      }

      List<PropertyInfo> propInfoList = getPropertyInfo(ent);
      for (PropertyInfo pi : propInfoList) {
         if (!pi.isAdvanced()) {
            return true;
         }
      }
      return false;
   }

   @Override
   public boolean hasAdvancedDisplayProperties(Object ent) {
      if (ent instanceof Key) {
         ent = pluginRegistry.findEntity((Key) ent);
      }

      List<PropertyInfo> propInfoList = getPropertyInfo(ent);
      return !propInfoList.isEmpty();
   }

   @Override
   public Collection<Property> getDisplayProperties(Object ent) {
      return getDisplayProperties(ent, false, false);
   }

   @Override
   public Collection<Property> getAdvancedDisplayProperties(Object ent) {
      return getDisplayProperties(ent, false, true);
   }

   @Override
   public Collection<Property> getAdvancedDisplayProperties(Object ent, boolean withEditors) {
      return getDisplayProperties(ent, withEditors, true);
   }

   @Override
   public Collection<Property> getDisplayProperties(Object ent, boolean withEditors, boolean advanced) {
      if (ent == null) {
         // The throwaway exception only records the caller's stack trace in the debug log.
         log.debug("**** getDisplayProperties for null!", new RuntimeException("dummy"));
         return null;
      }

      if (ent instanceof Key) {
         ent = pluginRegistry.findEntity((Key) ent);
         if (ent == null) {
            log.debug("**** getDisplayProperties for key returned null!", new RuntimeException("dummy"));
            return null;
         }
      }

      log.debug("**** getDisplayProperties for " + ent + " advanced=" + advanced + " editors=" + withEditors);

      Collection<Property> properties;
      Collection<Property> excluded;
      properties = new ArrayList<Property>();
      excluded = new ArrayList<Property>();

      // Repeated rows of the same template property are merged by `addTemplateProperty` into one
      // multi-valued property.
      if (ent instanceof CloudElement) {
         for (com.dalvevan.vnd.entity.cloud.Property np : ((CloudElement) ent).getProperties()) {
            addTemplateProperty(np, properties);
         }
      }

      log.debug("**** calling getPropertyInfo " + ent);

      List<PropertyInfo> propInfoList = getPropertyInfo(ent);
      for (PropertyInfo pi : propInfoList) {
         // `getProperty` may return null for a property that has nothing to show for this
         // instance; such properties are skipped.
         BasicProperty p = pi.getProperty(ent);
         if (p == null) {
            continue;
         }

         // Hidden advanced properties are remembered in `excluded` so that an embedded object
         // cannot bring back a property of the same category and name.
         if (pi.isAdvanced() && !advanced) {
            excluded.add(p);
            continue;
         }

         properties.add(p);
      }

      /* Add special, read-only properties. */
      if (advanced) {
         // Advanced mode adds read-only entries for the class's simple name and, for keyed
         // entities, the key string, in the internal category.
         BasicProperty p;

         p = new BasicProperty(PropertyConstants.CATEGORY_INTERNAL, PropertyConstants.TYPE_NAME, new String[]{ent.getClass().getSimpleName()});
         p.setEditable(false);
         p.setAdvanced(true);
         p.setMinCount(1);
         properties.add(p);

         if (ent instanceof Keyed) {
            p = new BasicProperty(PropertyConstants.CATEGORY_INTERNAL, PropertyConstants.KEY_NAME, new String[]{((Keyed) ent).getKey().toString()});
            p.setEditable(false);
            p.setAdvanced(true);
            p.setMinCount(1);
            properties.add(p);
         }


      }

      // Each mixin attribute becomes one single-valued property in a category named after the
      // mixin.
      if (ent instanceof Keyed) { // no mixins unless it can have them.
         for (MixinData data : mixinManager.getAllMixinDataForObject((Keyed) ent)) {
            log.debug("-- add mixin props for " + data.getName());

            for (String name : data.keySet()) {
               log.debug("-- add mixin prop " + data.getName() + ":" + name);

               Object val = data.get(name);

               String str;
               if (val == null) {
                  str = "";
               } else if (val instanceof Date) {
                  // Dates are shown as `MM/dd/yyyy HH:mm`, the first pattern
                  // `updateDisplayProperties` tries when parsing an edited date back.
                  DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                  str = sdf.format(val);
               } else {
                  str = val.toString();
               }
               BasicProperty p = new BasicProperty(data.getName(), name, new String[]{str});

               // Mixin values on `VfdModel` entities are read-only here; the security veto further
               // down can only narrow editability further.
               if (ent instanceof VfdModel) {
                  p.setEditable(false);
               } else {
                  p.setEditable(true);
               }

               p.setMinCount(1);
               List<String> values = new ArrayList<String>();

               // Every key in the mixin data is expected to have an attribute definition, since
               // `ad` is dereferenced without a check.
               AttrDef ad = data.getAttrDef(name);
               List<Object> pickList = ad.getPickList();
               String svcListTemplate = ad.getSvcList();

               // Pick-list choices are ordered as a blank if null is allowed, then the current
               // value, then pick-list entries not yet present. Example: `allowNull` set, current
               // value "B", pick list [A, B, C] gives ["", "B", "A", "C"].
               if (pickList != null && !pickList.isEmpty()) {
                  p.setSelectSourceClassName("com.dalvevan.vnd.gui.propertyinspector.ValuesSelectSource");

                  if (ad.getAllowNull()) {
                     values.add("");
                  }

                  if (val != null) {
                     values.add(val.toString());
                  }

                  for (Object pVal : pickList) {
                     // Pick-list entries are cast to String, so a non-String entry throws a
                     // ClassCastException here.
                     if (!values.contains((String) pVal)) {
                        values.add((String) pVal);
                     }

                  }
               } else if (svcListTemplate != null) {

                  // A service list is fetched on every call that builds this property. The URL
                  // template is expanded with the entity's fully qualified class name and key id
                  // before the request is made.
                  Keyed entKeyed = (Keyed) ent;
                  String entityType = entKeyed.getClass().getName();
                  String entityId = String.valueOf(entKeyed.getKey().getId());

                  String svcList = substituteMacrosInServiceUrl(svcListTemplate, entityType, entityId);

                  log.debug("Service list url after macro substitution: " + svcList);

                  ListServiceClient client = new ListServiceClientImpl(svcList);
                  List<Object> list = client.getList();

                  log.debug("Result list from service: " + list.toArray());

                  p.setSelectSourceClassName("com.dalvevan.vnd.gui.propertyinspector.ValuesSelectSource");

                  if (ad.getAllowNull()) {
                     values.add("");
                  }

                  // if val is not null/empty/already in the list - add it
                  if (val != null && !"".equals(String.valueOf(val)) && !values.contains(val)) {
                     // Unlike the pick-list branch, an empty current value is not added here, and
                     // the current value is skipped when the service list already contains it.
                     values.add(val.toString());
                  }

                  for (Object listElem : list) {
                     if (!values.contains((String) listElem)) {
                        values.add((String) listElem);
                     }
                  }

               } else if (ad.getType() == AttrDef.Type.BOOL) {
                  // A boolean attribute without a list gets a boolean select source and SELECT
                  // input; `values` stays empty, so no explicit select values are set.
                  if (ad.getAllowNull()) {
                     p.setSelectSourceClassName("com.dalvevan.vnd.gui.propertyinspector.BooleanWithNullSelectSource");
                  } else {
                     p.setSelectSourceClassName("com.dalvevan.vnd.gui.propertyinspector.BooleanSelectSource");
                  }

                  p.setInputType("SELECT");

               }

               // Any non-empty choice list turns the property into a SELECT with exactly these
               // values in this order.
               if (!values.isEmpty()) {
                  String[] vals = new String[values.size()];
                  int i = 0;

                  for (String pVal : values) {
                     vals[i] = pVal;
                     i++;
                  }

                  p.setSelectValues(vals);
                  p.setInputType("SELECT");
               }

               properties.add(p);
            }
         }

      }

      //Discovered attributes are added only if the entity's NCM key is present
      if (ent instanceof Chassis) {
         // Discovered attributes are read-only values taken from the mirror device found by the
         // entity's NCM key. A Chassis needs a non-empty key, while a Node or Card only needs a
         // non-null one.
         String ncmKey = ((Chassis)ent).getNcmKey();
         if (ncmKey != null && !ncmKey.isEmpty()) {
            // A null attribute list or a missing mirror device means no discovered properties are
            // added for this entity.
            List<String> discoveredAttrForDisplay = discoveredAttributesManager.getDiscoveredAttributes("Chassis"); //We need to do it generically
            log.debug("Loading Discovered Attributes for Chassis with NcmDeviceKey as:: " + ncmKey);
            if (discoveredAttrForDisplay != null) {
               MirrorDevice md = mirrorRecon.getMirrorDeviceForNaturalKey(ncmKey);
               if (md != null) {
                  for (String attr : discoveredAttrForDisplay) {
                     Object attrVal = md.getValue(attr);
                     // An attribute the device lacks shows as an empty string rather than being
                     // skipped.
                     String attrValStr = attrVal == null? "" : attrVal.toString();
                     BasicProperty basicProperty = new BasicProperty("DiscoveredAttributes", attr, new String[] {attrValStr}); //category name is hard-coded as of now
                     basicProperty.setEditable(false);
                     properties.add(basicProperty);
                  }
               }
            }
         }
      } else if (ent instanceof Node){
          if ( ((Node) ent).getNcmDeviceKey() != null) {
            List<String> discoveredAttrForDisplay = discoveredAttributesManager.getDiscoveredAttributes("Node"); //We need to do it generically
            log.debug("Loading Discovered Attributes for Node with NcmDeviceKey as:: " + ((Node)ent).getNcmDeviceKey().toString());
            if (discoveredAttrForDisplay != null) {
               MirrorDevice md = mirrorRecon.getMirrorDeviceForNaturalKey((((Node)ent).getNcmDeviceKey().toString()));
               if (md != null) {
                  for (String attr : discoveredAttrForDisplay) {
                     Object attrVal = md.getValue(attr);
                     String attrValStr = attrVal == null? "" : attrVal.toString();
                     BasicProperty basicProperty = new BasicProperty("DiscoveredAttributes", attr, new String[] {attrValStr}); //category name is hard-coded as of now
                     basicProperty.setEditable(false);
                     properties.add(basicProperty);
                  }
               }
            }
         }
      } else if (ent instanceof Card){
         if (((Card)ent).getNcmElementKey() != null) {
            List<String> discoveredAttrForDisplay = discoveredAttributesManager.getDiscoveredAttributes("Card"); //We need to do it generically
            log.debug("Loading Discovered Attributes for Node with NcmDeviceKey as:: " + ((Card)ent).getNcmElementKey().toString());
            if (discoveredAttrForDisplay != null) {
               MirrorDevice md = mirrorRecon.getMirrorDeviceForNaturalKey((((Card)ent).getNcmElementKey().toString()));
               if (md != null) {
                  for (String attr : discoveredAttrForDisplay) {
                     Object attrVal = md.getValue(attr);
                     String attrValStr = attrVal == null? "" : attrVal.toString();
                     BasicProperty basicProperty = new BasicProperty("DiscoveredAttributes", attr, new String[] {attrValStr}); //category name is hard-coded as of now
                     basicProperty.setEditable(false);
                     properties.add(basicProperty);
                  }
               }
            }
         }
      }

      Map<Action, Veto> actionVetos;
      Map<String, Action> actions;
      actions = new HashMap<String, Action>();
      for (final Property p : properties) {
         // One edit action per category:name pair. Two properties with the same pair share one map
         // entry, the later action replacing the earlier, so both get the same veto below.
         actions.put(p.getCategory() + ":" + p.getName(), new EditAction(ent, "property").before(p));
      }

      // Relies on `embedGetters` having been filled by the `getPropertyInfo` call above for this
      // class.
      List<Method> embedList = embedGetters.get(ent.getClass());
      if (embedList != null) {
         for (Method em : embedList) {

            Object tgt = null;
            try {
               // A getter that throws leaves `tgt` null, so that embedded object is skipped.
               tgt = em.invoke(ent);
            } catch (Exception ex) {
               /* we don't really care why we couldn't call the method. See ya! */

            }

            if (tgt == null) {
               continue;
            }
            if (tgt instanceof Collection) {
               if (((Collection) tgt).isEmpty()) {
                  continue;
               }
               // For a collection only the first element supplies properties; an empty collection
               // contributes nothing.
               tgt = ((Collection) tgt).iterator().next();
            }
            Collection<Property> tgtProps = getDisplayProperties(tgt, withEditors, advanced);
            for (Property prop : tgtProps) {
               /* The first property found with a given category and name wins. */
               if (!prop.isTemplateProperty()
                  && BasicProperty.findProperty(properties, prop.getCategory(), prop.getName(), false) == null
                  && BasicProperty.findProperty(excluded, prop.getCategory(), prop.getName(), false) == null) {
                  // Embedded template properties are never merged, and a pair already shown or
                  // hidden as advanced is not added again. The edit action targets the embedded
                  // object, so its security check is made against that object.
                  properties.add(prop);
                  actions.put(prop.getCategory() + ":" + prop.getName(),new EditAction(tgt, "property").before(prop));
               }
            }
         }
      }

      // A single batched security check covers every property; the returned map is keyed by
      // action.
      actionVetos = securityFacade.areAllowed(actions.values());

      for (final Property p : properties) {
         Veto veto = actionVetos.get(actions.get(p.getCategory() + ":" + p.getName()));
         // A missing veto leaves the property's editability unchanged; a denial makes it read-only
         // and records the reason for display.
         if (veto != null && !veto.isAllowed()) {
            p.setEditable(false);
            p.setDisabledReason(veto.getReason());
         }
      }
      return properties;
   }

   @Override
   public String[] getDisplayPropertyValues(Object ent, String category, String name) {
      if (ent instanceof Key) {
         ent = pluginRegistry.findEntity((Key) ent);
      }

      if (category.equalsIgnoreCase(PropertyConstants.CATEGORY_INTERNAL)) {
         if (name.equalsIgnoreCase(PropertyConstants.TYPE_NAME)) {
            String typeName = ent.getClass().getSimpleName();
            // Inserts a space before each capital that is not preceded by a space and not followed
            // by another capital. Example: "CPUCard" becomes "CPU Card", while "VfdModel" becomes
            // " Vfd Model" with a leading space, since the first letter also matches.
            typeName = typeName.replaceAll("(?<!\\ )[A-Z](?![A-Z])", " $0");
            return new String[]{typeName};
         }
         if (name.equalsIgnoreCase(PropertyConstants.KEY_NAME)) {
            // Assumes a key was asked for only on a `Keyed` entity; anything else fails the cast.
            return new String[]{((Keyed) ent).getKey().toString()};
         }
      }

      {
         // This call also makes sure the embed getters used further down are cached for this
         // class.
         List<PropertyInfo> propInfoList = getPropertyInfo(ent);
         for (PropertyInfo pi : propInfoList) {
            if (pi.getCategory().equalsIgnoreCase(category) && pi.getName().equalsIgnoreCase(name)) {
               BasicProperty p = pi.getProperty(ent);
               if (p != null) {
                  // The first matching annotated property with a non-null value wins, even over
                  // template or mixin data of the same category and name.
                  return p.getValues().toArray(new String[0]);
               }
            }
         }
      }

      if (ent instanceof CloudElement) {
         List<String> values = null;
         for (com.dalvevan.vnd.entity.cloud.Property np : ((CloudElement) ent).getProperties()) {
            TemplateProperty tp = np.getTemplateProperty();
            // All stored rows of the matching template property are collected in stored order; a
            // null value becomes an empty string.
            if (tp.getTemplate().getName().equalsIgnoreCase(category) && tp.getName().equalsIgnoreCase(name)) {
               if (values == null) {
                  values = new ArrayList<String>();
               }
               values.add(np.getVal() == null ? "" : np.getVal());
            }
         }

         if (values != null) {
            return values.toArray(new String[0]);
         }
      }

      if (ent instanceof Keyed) {
         // Mixins are looked up by category as the mixin name, and the attribute must be present
         // in that data.
         MixinData data = mixinManager.getMixinDataForObject((Keyed) ent, category);
         if (data != null && data.containsKey(name)) {
            Object val = data.get(name);

            String[] values = new String[1];
            if (val == null) {
               values[0] = "";
            } else if (val instanceof Date) {
               DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
               values[0] = sdf.format(val);
            } else {
               values[0] = val.toString();
            }
            return values;
         }
      }

      {
         // Embedded objects are searched in getter order; the first one whose recursive lookup
         // returns non-null supplies the result.
         List<Method> embedList = embedGetters.get(ent.getClass());
         if (embedList != null) {
            for (Method em : embedList) {

               Object tgt = null;
               try {
                  tgt = em.invoke(ent);
               } catch (Exception ex) {
                  /* we don't really care why we couldn't call the method. See ya! */
                  continue;
               }

               if (tgt == null) {
                  continue;
               }
               if (tgt instanceof Collection) {
                  if (((Collection) tgt).isEmpty()) {
                     continue;
                  }
                  tgt = ((Collection) tgt).iterator().next();
               }

               // The recursion resolves keys and checks the embedded object's own embeds, so
               // nested embeds are searched depth-first.
               String[] values = getDisplayPropertyValues(tgt, category, name);
               if (values != null) {
                  return values;
               }
            }
         }
      }

      log.debug("getDisplayPropertyValues(" + category + "." + name + ") property not found");
      return null;
   }

   @Override
   public boolean updateDisplayProperties(Object ent, Collection<Property> properties) {
      return updateDisplayProperties(ent, properties, false);
   }

   @Override
   public boolean updateDisplayProperties(Object ent, Collection<Property> properties, boolean updateDisplayOnly) {
      if (ent instanceof Key) {
         ent = pluginRegistry.findEntity((Key) ent);
      }

      List<PropertyInfo> propInfoList = getPropertyInfo(ent);
      // Property infos of each embedded target are gathered up front, keyed by getter, so the loop
      // below can search them without scanning again.
      Map<Method, List<PropertyInfo>> embedPropInfos = new HashMap<Method, List<PropertyInfo>>();

      List<Method> embedList = embedGetters.get(ent.getClass());
      if (embedList != null) {
         for (Method em : embedList) {
            Object tgt = null;
            try {
               tgt = em.invoke(ent);
            } catch (Exception ex) {
               /* we don't really care why we couldn't call the method. See ya! */
               continue;
            }

            if (tgt == null) {
               continue;
            }
            if (tgt instanceof Collection) {
               if (((Collection) tgt).isEmpty()) {
                  continue;
               }
               tgt = ((Collection) tgt).iterator().next();
            }

            embedPropInfos.put(em, getPropertyInfo(tgt));
         }
      }

      boolean mod = false;
      for (Property prop : properties) {
         // Untouched or non-editable properties are ignored, so a caller can pass back the whole
         // list from `getDisplayProperties`.
         if (!prop.isEditable() || !prop.isModified()) {
            continue;
         }

         if (prop.isTemplateProperty()) {
            log.debug("UpdateProperties: This IS a Template Property");
            if (ent instanceof CloudElement && !updateDisplayOnly) {
               CloudElement ce = (CloudElement) ent;
               // The template is found by the property's category, and the template property by
               // its name; if either is missing, the edit is silently skipped.
               Template template = templateFacade.findByName(prop.getCategory());
               if (template == null) {
                  continue;
               }
               TemplateProperty tp = template.getPropertyWithName(prop.getName());
               if (tp == null) {
                  continue;
               }

               List<com.dalvevan.vnd.entity.cloud.Property> props;
               props = ce.getPropertyList(tp);
               List<Property> temp = new ArrayList<Property>(1);
               for (com.dalvevan.vnd.entity.cloud.Property np : props) {
                  addTemplateProperty(np, temp);
               }

               // A disabled reason of "OVERRIDE" skips the security check for this edit.
               if (prop.getDisabledReason() == null || !prop.getDisabledReason().equals("OVERRIDE")) {
                  // The before-state for the security check is built from the stored rows, or from
                  // a blank property when none exist.
                  Property before = temp.isEmpty() ? emptyTemplateProperty(tp) : temp.get(0);
                  Veto veto = securityFacade.isAllowed(new EditAction(ent, "property").before(before).after(prop));
                  if (!veto.isAllowed()) {
                     log.warn("User cannot set the property " + prop.getCategory() + ":" + prop.getName() + " : " + veto.getReason());
                     continue;
                  }
               }

               // Reconciles stored rows with the new values. A stored value still wanted is kept
               // and removed from the incoming list; anything else is deleted. Example: stored [a,
               // b] and new [b, c] keeps b, deletes a and creates c; stored [b, b] with new [b]
               // keeps one b and deletes the other. The incoming property's value list is changed
               // by this.
               for (com.dalvevan.vnd.entity.cloud.Property _prop : props) {
                  if (_prop.getVal() != null && !_prop.getVal().isEmpty() && prop.getValues().contains(_prop.getVal())) {
                     prop.getValues().remove(_prop.getVal());
                  } else {
                     vinny.whack(_prop);
                  }
               }

               for (String val : prop.getValues()) {
                  if (val != null && !val.isEmpty()) {
                     propertyFacade.create().with(val, tp, ce);
                  }
               }
               // At least one row always remains; if every value was removed, a single
               // empty-string row is stored.
               if (ce.getPropertyList(tp).isEmpty()) {
                  propertyFacade.create().with("", tp, ce);
               }
            }
            // Template properties never fall through to the bean, embed or mixin paths.
            continue;
         } else {
            log.debug("UpdateProperties: ELSE \"Not a template Property\"");
         }

         boolean found = false;
         {
            // Bean properties match on exact, case-sensitive name and category, unlike the
            // case-insensitive value lookup.
            for (PropertyInfo pi : propInfoList) {

               if (!pi.getName().equals(prop.getName()) || !pi.getCategory().equals(prop.getCategory())) {
                  continue;
               }
               found = true;

               // A read-only match still counts as found, so the embed and mixin paths are not
               // tried for it.
               if (pi.isReadonly()) {
                  break;
               }
               log.debug("UpdateProperties: pi is not readonly, Trying to update the property");
               Veto veto = null;
               if (prop.getDisabledReason() == null || !prop.getDisabledReason().equals("OVERRIDE")) {
                  // The before-state is the entity's current value for this property, read just
                  // before the write.
                  veto = securityFacade.isAllowed(new EditAction(ent, "property").before(pi.getProperty(ent)).after(prop));
               }
               if (veto != null && !veto.isAllowed()) {
                  log.warn("User cannot set the property " + prop.getCategory() + ":" + prop.getName() + " : " + veto.getReason());
               } else {
                  pi.updateProperty(ent, prop);
               }
               mod = true;
               break;
            }

         }

         if (!found) {

            // The getter is invoked again here so that the write goes to the live embedded object
            // and not to the target captured during the pre-scan.
            for (Method m : embedPropInfos.keySet()) {

               List<PropertyInfo> tgtPropInfoList = embedPropInfos.get(m);
               for (PropertyInfo pi : tgtPropInfoList) {
                  log.debug("UpdateProperties: checking name(" + pi.getName() + ", " + prop.getName() + ")");
                  log.debug("UpdateProperties: checking category(" + pi.getCategory() + ", " + prop.getCategory() + ")");
                  if (!pi.getName().equals(prop.getName()) || !pi.getCategory().equals(prop.getCategory())) {
                     continue;
                  }
                  found = true;
                  if (pi.isReadonly()) {
                     break;
                  }

                  log.debug("UpdateProperties: pi is not read only, invoking set method");
                  Object tgt = null;
                  try {
                     tgt = m.invoke(ent);
                  } catch (Exception ex) {
                     log.debug("UpdateProperties: Could not invoke set method!.");
                     /* we don't really care why we couldn't call the method. See ya! */

                  }
                  if (tgt == null) {
                     log.debug("UpdateProperties: skipping " + m.getName() + " because tgt is null.");
                     continue;
                  }

                  // For a collection target the edit is applied to every element, each with its
                  // own security check, although the action names the collection as its target.
                  if (tgt instanceof Collection) {
                     log.debug("UpdateProperties: tgt is collection... trying to update property.");
                     for (Object elem : (Collection) tgt) {

                        Veto veto = null;
                        if (prop.getDisabledReason() == null || !prop.getDisabledReason().equals("OVERRIDE")) {
                           veto = securityFacade.isAllowed(new EditAction(tgt, "property").before(pi.getProperty(elem)).after(prop));
                        }
                        if (veto != null && !veto.isAllowed()) {
                           log.warn("User cannot set the property " + prop.getCategory() + ":" + prop.getName() + " : " + veto.getReason());
                        } else {
                           pi.updateProperty(elem, prop);
                        }
                     }

                  } else {
                     log.debug("UpdateProperties: tgt is not a collection. Updating property.");
                     Veto veto = null;
                     if (prop.getDisabledReason() == null || !prop.getDisabledReason().equals("OVERRIDE")) {
                        veto = securityFacade.isAllowed(new EditAction(tgt, "property").before(pi.getProperty(tgt)).after(prop));
                     }
                     if (veto != null && !veto.isAllowed()) {
                        log.warn("User cannot set the property " + prop.getCategory() + ":" + prop.getName() + " : " + veto.getReason());
                     } else {
                        pi.updateProperty(tgt, prop);
                     }
                  }
                  mod = true;
                  break;

               }

               // Only the first embedded getter with a matching property is used.
               if (found) {
                  break;
               }
            }
         }

         // Mixin fallback: only keyed entities qualify, and the category must name a mixin that
         // defines this attribute.
         if (!found) {
            if (ent instanceof Keyed) {
               try {
                  MixinData data = mixinManager.getMixinDataForObject((Keyed) ent, prop.getCategory());
                  Object val = null;
                  AttrDef ad = null;
                  if (data != null) {
                     ad = data.getAttrDef(prop.getName());
                  }
                  if (ad != null) {
                     val = data.get(prop.getName());
                     String str = "";
                     if (val == null) {
                        str = "";
                     } else if (val instanceof Date) {
                        DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                        str = sdf.format(val);
                     } else {
                        str = val.toString();
                     }
                     // The before-state is formatted exactly as `getDisplayProperties` shows mixin
                     // values, so both sides of the security check compare like for like.
                     BasicProperty before = new BasicProperty(prop.getCategory(), prop.getName(), new String[]{str});
                     before.setEditable(true);
                     before.setMinCount(1);
                     Veto veto = null;
                     if (prop.getDisabledReason() == null || !prop.getDisabledReason().equals("OVERRIDE")) {
                        veto = securityFacade.isAllowed(new EditAction(ent, "property").before(before).after(prop));
                     }
                     if (veto != null && !veto.isAllowed()) {
                        log.warn("User cannot set the property " + prop.getCategory() + ":" + prop.getName() + " : " + veto.getReason());
                     } else {
                        // Only the first submitted value is used. It is converted by attribute
                        // type; for example, INT "42" becomes Long 42, and an empty string becomes
                        // null for every type except STRING.
                        String propVal = (String) prop.getValues().get(0);
                        switch (ad.getType()) {
                           case STRING:
                              val = propVal;
                              found = true;
                              break;
                           case FLOAT:
                              if (!propVal.isEmpty()) {
                                 val = Double.parseDouble(propVal);
                              } else {
                                 val = null;
                              }
                              found = true;
                              break;
                           case INT:
                              if (!propVal.isEmpty()) {
                                 val = Long.parseLong(propVal);
                              } else {
                                 val = null;
                              }
                              found = true;
                              break;
                           case BOOL:
                              if (!propVal.isEmpty()) {
                                 val = Boolean.parseBoolean(propVal);
                              } else {
                                 val = null;
                              }
                              found = true;
                              break;
                           // Dates are parsed with time first and then as date only; if both fail,
                           // null is stored and the error is logged.
                           case DATETIME:
                              if (!propVal.isEmpty()) {
                                 try {
                                    DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                                    val = sdf.parse(propVal);
                                 } catch (Exception e) {
                                    try {
                                       DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                                       val = sdf.parse(propVal);
                                    } catch (Exception e2) {
                                       log.error("Unable to parse date (" + propVal + "): " + e2.getMessage());
                                       val = null;
                                    }
                                 }
                              } else {
                                 val = null;
                              }
                              found = true;
                              break;
                           // Attribute types not listed above are not saved.
                           default:
                              found = false;
                              break;
                        }
                        if (found) {
                           // The whole mixin data object is saved with the new value in place.
                           data.put(prop.getName(), val);
                           mixinManager.saveMixinDataForObject((Keyed) ent, data);
                        }
                     }
                  }

               } catch (Exception e) {
                  // Any exception, such as a number that fails to parse, is printed and the loop
                  // continues with the next property; the mixin is not saved.
                  e.printStackTrace();
               }

            }

         }
      }

      return mod;
   }

   /**
    * Adds a stored template row to `props`. A row whose template and property name already have an
    * entry becomes another value of that entry; otherwise a new multi-valued template property is
    * created with the arity, validation, label and editor of its template property.
    */
   private void addTemplateProperty(com.dalvevan.vnd.entity.cloud.Property np, Collection<Property> props) {
      TemplateProperty tp = np.getTemplateProperty();
      Property p = BasicProperty.findProperty(props, tp.getTemplate().getName(), tp.getName(), true);
      if (p == null) {
         BasicProperty bp = new BasicProperty(tp.getTemplate().getName(), tp.getName(), new String[]{np.getVal() == null ? "" : np.getVal()});
         bp.setMinCount(tp.getMinimumArity());
         bp.setMaxCount(tp.getMaximumArity());
         bp.setTemplateProperty(true);
         bp.setUnordered(true);
         String str = tp.getValidation() == null ? "" : tp.getValidation();
         bp.setCustomValidator(str);
         if (templateProviders == null) {
            templateProviders = pluginRegistry.getImplementationsFor(
               null, TemplateProvider.class);
         }
         String label = "";
         // The first provider returning a non-empty label wins; an empty string means no label,
         // and the property name is used instead.
         for (TemplateProvider prov : templateProviders) {
            label = prov.getLabelForTemplateProperty(tp.getName());
            if (!label.equals("")) {
               break;
            }
         }

         if (label.equals("")) {
            bp.setLabel(tp.getName());
         } else {
            bp.setLabel(label);
         }
         bp.setInputType("TEXT");

         if (bp.getMaxCount() > 1) {
            // Properties allowing more than one value use the multi-line text editor.
            bp.setEditorClassName("com.dalvevan.vnd.gui.propertyinspector.MultiTextEditor");
         }

         props.add(bp);
      } else {
         p.getValues().add(np.getVal() == null ? "" : np.getVal());
         // Appending a loaded value is not an edit, so the modified flag is cleared.
         p.setModified(false);
      }
   }

   /**
    * Builds a blank single-valued property set up like `addTemplateProperty`; it serves as the
    * before-state when an entity has no stored rows for a template property.
    */
   private Property emptyTemplateProperty(TemplateProperty tp) {
      BasicProperty bp = new BasicProperty(tp.getTemplate().getName(), tp.getName(), new String[]{""});
      bp.setMinCount(tp.getMinimumArity());
      bp.setMaxCount(tp.getMaximumArity());
      bp.setTemplateProperty(true);
      bp.setUnordered(true);
      String str = tp.getValidation() == null ? "" : tp.getValidation();
      bp.setCustomValidator(str);
      if (templateProviders == null) {
         templateProviders = pluginRegistry.getImplementationsFor(
            null, TemplateProvider.class);
      }
      String label = "";
      for (TemplateProvider prov : templateProviders) {
         label = prov.getLabelForTemplateProperty(tp.getName());
         if (!label.equals("")) {
            break;
         }
      }
      if (label.equals("")) {
         bp.setLabel(tp.getName());
      } else {
         bp.setLabel(label);
      }
      bp.setInputType("TEXT");

      if (bp.getMaxCount() > 1) {
         bp.setEditorClassName("com.dalvevan.vnd.gui.propertyinspector.MultiTextEditor");
      }
      return bp;
   }

   @Override
   public List<NameKeyedPair> getRelatedElements(Key key) {
      // The key is resolved through the plugin registry and the result is passed on as is.
      return getRelatedElements(pluginRegistry.findEntity(key));
   }

   @Override
   public List<NameKeyedPair> getRelatedElements(Keyed ent) {
      log.debug("getRelatedElements(" + ent.getKey() + " - " + ent.getClass().getSimpleName() + ")");
      List<NameKeyedPair> elements = new ArrayList<NameKeyedPair>();


      if (ent instanceof Layout) {
         if (hasDisplayProperties(ent)) {
            elements.add(new NameKeyedPair(ent.getClass().getSimpleName(), ent));
         }
         ent = ((Layout) ent).getCloud();
         if (ent == null) {
            return elements;
         }
         if (hasDisplayProperties(ent)) {
            elements.add(new NameKeyedPair(ent.getClass().getSimpleName(), ent));
         }
      } else if (ent instanceof Text) {
         elements.add(new NameKeyedPair(ent.getClass().getSimpleName(), ent));
         return elements;
      } else if (ent instanceof GraphicElement) {
         if (hasDisplayProperties(ent)) {
            elements.add(new NameKeyedPair(ent.getClass().getSimpleName(), ent));
         }
         ent = ((GraphicElement) ent).getCloudElement();
         if (ent == null) {
            return elements;
         }
         if (hasDisplayProperties(ent)) {
            // A cloud element with declared relations is not added here; the relation pass below
            // places it under its relation name instead.
            if (getRelationMap(ent) == null || getRelationMap(ent).isEmpty()) {
               elements.add(new NameKeyedPair(ent.getClass().getSimpleName(), ent));
            }
         }
      } else if (ent instanceof VfdItemPlacement) {
         if (hasDisplayProperties(ent)) {
            elements.add(new NameKeyedPair(ent.getClass().getSimpleName(), ent));
         }
         ent = ((VfdItemPlacement) ent).getItem();
         if (ent == null) {
            return elements;
         }

         if (hasDisplayProperties(ent)) {
            elements.add(new NameKeyedPair(ent.getClass().getSimpleName(), ent));
         }
      }
      // The probe pair with an empty name checks whether this entity is already listed before
      // adding it under its simple class name.
      if (hasDisplayProperties(ent) && !elements.contains(new NameKeyedPair("", ent))) {
         elements.add(new NameKeyedPair(ent.getClass().getSimpleName(), ent));
      }
      Map<String, Method> relMap = getRelationMap(ent);
      if (relMap != null && !relMap.isEmpty()) {
         for (String name : relMap.keySet()) {
            Object target;
            try {
               // A null getter is the class-level relation for the entity itself. The entry is
               // removed and appended again so that it sits at this relation's position under this
               // relation's name.
               if (relMap.get(name) == null) {
                  elements.remove(new NameKeyedPair(name, ent));
                  elements.add(new NameKeyedPair(name, ent));
               } else {
                  target = relMap.get(name).invoke(ent);
                  if (target == null) {
                     continue;
                  }

                  // A collection target is added as a list entry even when empty. A keyed target
                  // is added only when it has displayable properties.
                  if (target instanceof Collection) {
                     NameKeyedListPair nklp = new NameKeyedListPair(name, (Collection) target);
                     elements.add(nklp);
                  }
                  if (target instanceof Keyed && hasDisplayProperties((Keyed) target)) {
                     elements.add(new NameKeyedPair(name, (Keyed) target));
                  }
               }
            } catch (Exception ex) {
               /* We dont actually care why we cant find the property. */
               log.debug("getRelatedElements: exception thrown");
               continue;
            }
         }
      }

      // Plugin providers can add relations that annotations do not express; their results follow
      // the annotated ones.
      for (DisplayRelationProvider provider : pluginRegistry.getImplementationsFor(null, DisplayRelationProvider.class)) {
         List<DisplayRelationProvider.Relation> list = provider.getDisplayRelations(ent);
         if (list == null || list.isEmpty()) {
            continue;
         }

         for (DisplayRelationProvider.Relation rel : list) {
            if (rel instanceof DisplayRelationProvider.SingleRelation) {
               DisplayRelationProvider.SingleRelation srel = (DisplayRelationProvider.SingleRelation) rel;
               if (hasDisplayProperties(srel.getItem())) {
                  elements.add(new NameKeyedPair(srel.getName(), srel.getItem()));
               }
            } else if (rel instanceof DisplayRelationProvider.MultipleRelation) {
               DisplayRelationProvider.MultipleRelation mrel = (DisplayRelationProvider.MultipleRelation) rel;
               NameKeyedListPair nklp = new NameKeyedListPair(mrel.getName(), mrel.getItems());
               // Unlike annotated collection relations, an empty plugin-supplied list is left out.
               if (!nklp.keyedList.isEmpty()) {
                  elements.add(nklp);
               }
            }
         }
      }

      log.debug("related elements: " + elements);
      return elements;
   }

   /**
    * Lines made only of dashes or only of underscores; multiline mode makes `^` and `$` match at
    * each line.
    */
   private static Pattern matchHR = Pattern.compile("^(-+|_+)$", Pattern.MULTILINE);

   /**
    * A `$?` marker, optional whitespace, then the shortest text up to a line break tag or end of
    * input, or up to just before a paragraph, list or list-item tag. Group 1 is that text without
    * the marker.
    */
   private static Pattern matchAutoDeletable = Pattern.compile("\\$\\?\\s*(.*?(<br />|$|(?=<p>)|(?=</p>)|(?=<ol>)|(?=<ul>)|(?=</li>)))");


   /**
    * Matches a whole `${...}` macro, so it can be stripped from a segment before comparison.
    */
   private static Pattern matchMacro = Pattern.compile("\\$\\{[^}]*\\}");
   /**
    * Plain-text form of the `$?` segment: the text after the marker up to and including the next
    * newline or the end of input.
    */
   private static Pattern matchPlainAutoDeletable = Pattern.compile("\\$\\? *(.*?($|\n))");

   @Override
   public String getMacroDisplayText(Object ent, String content, DisplayFormat format) {

      if (content == null || ent == null) {
         return "";
      }

      // Null input, blank input and a graphic element without a cloud element all yield an empty
      // string.
      content = content.trim();
      if (content.isEmpty()) {
         return "";
      }

      // Macros on a graphic element are evaluated against its cloud element.
      if (ent instanceof GraphicElement) {
         ent = ((GraphicElement) ent).getCloudElement();
         if (ent == null) {
            return "";
         }
      }

      log.debug("getMacroDisplayText(" + ent + ", {{" + content + "}}, " + format + ")");

      Matcher preAutoDelMatcher = null;
      // First, let textile deal with any HTML markup, unless it is plain text
      if (format == DisplayFormat.HTML) {
         // Horizontal-rule lines become `<hr/>` before Textile runs, and the newline after each
         // rule is removed.
         content = matchHR.matcher(content.trim()).replaceAll("<hr/>").replace("<hr/>\n", "<hr/>");

         content = textile.process(content);

         // This matcher scans the pre-expansion text, since Strings are immutable and a Matcher
         // keeps its own input; its segments are paired one by one, in order, with those found
         // after expansion.
         if (content.indexOf("$?") >= 0) {
            preAutoDelMatcher = matchAutoDeletable.matcher(content);
         }
      } else {
         if (content.indexOf("$?") >= 0) {
            preAutoDelMatcher = matchPlainAutoDeletable.matcher(content);
         }
      }

      // Now handle any macro expansion
      content = evaluateMacros(ent, content, format == DisplayFormat.HTML).trim();

      log.debug("getMacroDisplayText4: " + content);

      if (format == DisplayFormat.HTML) {
         if (preAutoDelMatcher != null) {
            StringBuffer sb = new StringBuffer();
            Matcher postAutoDelMatcher = matchAutoDeletable.matcher(content);
            while (preAutoDelMatcher.find() && postAutoDelMatcher.find()) {
               String pre = preAutoDelMatcher.group();
               pre = matchMacro.matcher(pre).replaceAll("");
               String post = postAutoDelMatcher.group();
               if (pre.equals(post)) {
                  postAutoDelMatcher.appendReplacement(sb, "");
               } else {
                  postAutoDelMatcher.appendReplacement(sb, postAutoDelMatcher.group(1));

               }
            }
            postAutoDelMatcher.appendTail(sb);
            content = sb.toString();
         }

         // Remove any linefeeds
         content = content.replace("\n", " ").trim();
         // Every link produced by Textile opens in a new window.
         content = content.replace("<a href", "<a target='_blank' href");
         // Don't wrap in paragraph
         if (content.startsWith("<p>") && content.endsWith("</p>") && content.indexOf("<p>", 3) < 0) {
            // A single wrapping paragraph is stripped: `<p>` is 3 characters and `</p>` is 4, so
            // `<p>Hi</p>` becomes `Hi`. Content with a second `<p>` is left wrapped.
            content = content.substring(3, content.length() - 4);
         }
      } else {
         if (preAutoDelMatcher != null) {
            StringBuffer sb = new StringBuffer();
            Matcher postAutoDelMatcher = matchPlainAutoDeletable.matcher(content);
            while (preAutoDelMatcher.find() && postAutoDelMatcher.find()) {
               String pre = preAutoDelMatcher.group();
               pre = matchMacro.matcher(pre).replaceAll("");
               String post = postAutoDelMatcher.group();
               // Plain segments are compared trimmed, since the trailing newline may not survive
               // the trim after expansion.
               if (pre.trim().equals(post.trim())) {
                  postAutoDelMatcher.appendReplacement(sb, "");
               } else {
                  postAutoDelMatcher.appendReplacement(sb, postAutoDelMatcher.group(1));

               }
            }
            postAutoDelMatcher.appendTail(sb);
            content = sb.toString().trim();
         }

      }
      log.debug("getMacroDisplayText: {{" + content + "}}");


      return content;
   }

   @Override
   public String evaluateMacros(Object entity, String content) {
      return evaluateMacros(entity, content, false);
   }

   /**
    * Scans content one character at a time. A backslash copies the next character literally,
    * `${...}` is replaced by its evaluated value, and a `$` followed by anything else is copied
    * through unchanged. An optional `relation/` prefix before the first colon evaluates the macro
    * on a related entity.
    */
   private String evaluateMacros(Object entity, String content, boolean escapeValues) {
      if (entity instanceof Key) {
         entity = pluginRegistry.findEntity((Key) entity);
      }

      // Not a 100% perfect test, but good enough.
      if (content.indexOf('$') == -1 && content.indexOf('\\') == -1) {
         // Content without `$` or backslash cannot contain macros or escapes and is returned
         // untrimmed, unlike the full path.
         return content;
      }

      // Makes sure the class has been scanned so its relation map exists.
      getPropertyInfo(entity);
      Map<String, Method> relMap = getRelationMap(entity);
      Map<String, Object> relEntities = null;

      StringBuffer buf = new StringBuffer();
      StringBuffer macro = null;
      boolean inMacro = false;
      boolean inBrace = false;
      boolean backslashed = false;

      for (char c : content.toCharArray()) {
         if (backslashed) {
            buf.append(c);
            backslashed = false;
         } else if (c == '\\') {
            backslashed = true;
         } else if (inMacro) {
            if (inBrace) {
               if (c == '}') {
                  inMacro = false;
                  inBrace = false;

                  Object entToUse = entity;
                  String macroStr = macro.toString();

                  // The slash is searched only before the first colon. "Owner/Info:name" uses
                  // relation "Owner" with macro "Info:name", while "Info:a/b" has no relation
                  // part.
                  int slashPos = macroStr.split(":")[0].lastIndexOf('/');
                  if (slashPos >= 0) {
                     String relName = macroStr.substring(0, slashPos);
                     macroStr = macroStr.substring(slashPos + 1).trim();

                     // fall back to a case-insensitive match of the relationship name
                     if (!relMap.containsKey(relName)) {
                        // An exact relation name is tried first, then the first case-insensitive
                        // match in relation order.
                        for (Iterator<String> keys = relMap.keySet().iterator(); keys.hasNext();) {
                           String key = keys.next();
                           if (key.equalsIgnoreCase(relName)) {
                              relName = key;
                              break;
                           }
                        }
                     }

                     if (relEntities == null) {
                        relEntities = new HashMap<String, Object>();
                     }

                     if (relEntities.containsKey(relName)) {
                        // Each related entity is resolved at most once per call; a null result is
                        // cached too, and macros on it produce no output.
                        entToUse = relEntities.get(relName);
                     } else if (relMap.containsKey(relName)) {
                        try {
                           entToUse = relMap.get(relName).invoke(entity);
                        } catch (Exception ex) {
                           log.warn("evaluateMacros: exception evaluating relationship " + relName, ex);
                        }
                        relEntities.put(relName, entToUse);
                     } else {
                        // When no relation matches the name, the macro is evaluated against the
                        // entity itself.
                        log.info("evaluateMacros: unable to find relationship " + relName);
                     }
                  }

                  if (entToUse != null) {
                     String evalMacro = evaluateMacro(entToUse, macroStr, escapeValues);
                     buf.append(evalMacro);
                  }
               } else {
                  macro.append(c);
               }
            } else if (c == '{') {
               inBrace = true;
            } else {
               // A `$?` marker is passed through for `getMacroDisplayText` to handle; other stray
               // `$` characters are logged.
               if (c != '?') { // Spurious $?'s will get eaten later
                  log.warn("evaluateMacros found non macro $");
               }
               inMacro = false;
               inBrace = false;
               buf.append('$');
               buf.append(c);
            }
         } else if (c == '$') {
            inMacro = true;
            inBrace = false;
            macro = new StringBuffer();
         } else {
            buf.append(c);
         }
      }

      if (backslashed) {
         log.warn("evaluateMacros content ends with a backslash");
      }
      // Content ending inside an unclosed `${` still has its collected text evaluated against the
      // entity itself; a bare trailing `$` is logged and dropped.
      if (inMacro) {
         if (macro.length() == 0) {
            log.warn("evaluateMacros found a zero length macro in " + content);
         } else {
            buf.append(evaluateMacro(entity, macro.toString(), escapeValues));
         }
      }

      return buf.toString().trim();

   }

   @Override
   public String evaluateMacro(Object ent, String macro) {
      return evaluateMacro(ent, macro, false);
   }

   /**
    * Evaluates one "Category:name" macro with an optional bracket suffix. `[LINK]` wraps the
    * result in a clickable element, an integer picks one value, and any other text joins values
    * with that text. Example: "Info:ports[1]" gives the second value, and "Info:ports[; ]" joins
    * values with "; ". Without a suffix, values are joined with ",". A macro without a colon comes
    * back unchanged.
    */
   private String evaluateMacro(Object ent, String macro, boolean escapeValues) {
      //checks if the property value has to be shown as a link and its value needs hardcoding.

      int colonPos = macro.indexOf(':');
      int bracketPos = macro.indexOf('[');
      int indexToDisplay = -1;
      boolean createLink = false;
      String delimeter = ",";
      if (colonPos == -1) {
         log.warn("evaluateMacro: invalid property pattern, missing colon in " + macro);
         return macro;
      }

      if (bracketPos != -1) {
    	// determine if proceeding square brackets denote a single index or a string delimiter
         int bracketEndPos = macro.indexOf(']', bracketPos + 1);
         if (bracketEndPos < 0) {
            // A missing closing bracket makes the suffix run to the end of the macro.
            bracketEndPos = macro.length();
         }
         String testBracketContents = macro.substring(bracketPos + 1, bracketEndPos);
         if (testBracketContents.equals("LINK")) {
            createLink = true;
         } else {
            try {
               indexToDisplay = Integer.parseInt(testBracketContents);
            } catch (NumberFormatException numberFormatException) {
               delimeter = testBracketContents;
            }
         }
      }

      String category = macro.substring(0, colonPos);
      String name = bracketPos == -1 ? macro.substring(colonPos + 1) : macro.substring(colonPos + 1, bracketPos);
      String[] values = getDisplayPropertyValues(ent, category, name);

      // An unknown property evaluates to an empty string, which lets a `$?` segment containing it
      // be removed.
      if (values == null) {
         log.warn(String.format("evaluateMacro: unable to find property %s.%s for Entity: %s with Macro %s",
            category, name, ent.toString(), macro));
         return "";
      }

      if (indexToDisplay != -1) {
         // An index outside the value array is caught and yields an empty string.
         try {
            String s = values[indexToDisplay];
            return s == null ? "" : (escapeValues ? escapeHtml(s) : s);
         }
         catch (Exception e) {
            return "";
         }
      }

      StringBuffer sb = new StringBuffer();

      boolean first = true;
      // Null and empty values are skipped, so no delimiter appears around them.
      for (String s : values) {
         if (s != null && !s.isEmpty()) {
            if (first) {
               first = false;
            } else {
               sb.append(delimeter);
            }

            sb.append(escapeValues ? escapeHtml(s) : s);
         }
      }
      // if the link needs to be shown for the property values, it creates the link.
      if (createLink && ent instanceof Keyed) {
         // The link calls the page's `notifyGraph` with the entity's key string on mouse-down.
         // Non-keyed entities get the plain joined text.
         return "<div style=\"display:inline;cursor:pointer;color:#3953A0;\" onmousedown=\"notifyGraph('drillInto','" + ((Keyed) ent).getKey().getAsString() + "');\">" + sb.toString() + "</div>";
      }

      return sb.toString();

   }

   /**
    * The ampersand is replaced first so that the entities added by the later replacements are not
    * escaped twice; for example, "a<b" becomes "a&lt;b".
    */
   private static String escapeHtml(String s) {
      return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
   }

   /**
    * Expands a Velocity template in which `$entityId` and `$entityType` stand for the entity's key
    * id and fully qualified class name; for example, "list?type=$entityType&id=$entityId" gets
    * both values filled in. The Velocity engine is initialised on each call before evaluation.
    */
   private String substituteMacrosInServiceUrl(String url, String entityType, String entityId) {

      Velocity.init();
      VelocityContext velocityContext = new VelocityContext();

      velocityContext.put("entityId", entityId);
      velocityContext.put("entityType", entityType);

      StringWriter sw = new StringWriter();

      Velocity.evaluate(velocityContext, sw, "expanding url", url);

      return sw.toString();
   }
}
