/*
 * Seeds reference rows when the module starts. The post-construct step reads coreData.json from
 * this class's package. It creates the missing life-cycle states, map models and circuit types
 * through their facades, and links each map model to the models it may contain. Models are created
 * in one pass and linked in a second, so a model may list as subtype a model that comes later in
 * the file. An exception thrown here stops the singleton from being constructed.
 */
package com.dalvevan.vnd.plugin.core;

import com.dalvevan.vfd.entity.model.MapModel;
import com.dalvevan.vnd.entity.facility.MapModelFacadeLocal;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateFacadeLocal;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads, when the module starts, the reference data the code looks up by name and that nothing
 * creates: the life-cycle states (e.g. "Sketch/None") and the map models (e.g. "Default Map") of
 * coreData.json, and the circuit types a circuit is created with (e.g. "DS1"). Rows that exist
 * already are kept. The templates come with the Core plugin's registration (CoreTemplates).
 */
@Singleton(name = "CoreData")
@Startup
public class CoreData {

    private static final Logger log = Logger.getLogger(CoreData.class);

    @EJB private LifeCycleStateFacadeLocal lifeCycleStateFacade;
    @EJB private MapModelFacadeLocal mapModelFacade;
    @EJB private com.dalvevan.vnd.entity.network.CircuitTypeFacadeLocal circuitTypeFacade;

    @PostConstruct
    void load() {
        JSONObject data;
        // getResourceAsStream resolves the name against this class's package and returns null if
        // the resource is absent; readAllBytes on null then throws, and the catch turns that, like
        // a JSON parse error, into an IllegalStateException.
        try (InputStream in = CoreData.class.getResourceAsStream("coreData.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read coreData.json", e);
        }
        JSONArray states = data.getJSONArray("lifeCycleStates");
        for (int i = 0; i < states.length(); i++) {
            // Each entry is two names split at "/", e.g. "Sketch/None" gives "Sketch" and "None";
            // an entry without a "/" has no second element and throws.
            String[] names = states.getString(i).split("/");
            lifeCycleStateFacade.findOrCreate(names[0], names[1]);
        }
        JSONArray models = data.getJSONArray("mapModels");
        for (int i = 0; i < models.length(); i++) {
            JSONObject m = models.getJSONObject(i);
            // Only the type name decides whether a model exists, so a stored model keeps its flags
            // and icon even when the file's values differ.
            if (mapModelFacade.findByTypeName(m.getString("type")) == null) {
                mapModelFacade.create().with(m.getBoolean("isBackdropAllowed"), m.getBoolean("canContainEquipment"),
                        m.getBoolean("canContainPlan"), m.getBoolean("isIndependent"), m.getString("type"),
                        m.getString("iconURL"), "1");
            }
        }
        for (int i = 0; i < models.length(); i++) {
            JSONObject m = models.getJSONObject(i);
            MapModel model = mapModelFacade.findByTypeName(m.getString("type"));
            JSONArray subtypes = m.getJSONArray("subtypes");
            for (int j = 0; j < subtypes.length(); j++) {
                MapModel sub = mapModelFacade.findByTypeName(subtypes.getString(j));
                // The containment check keeps a restart from adding the same link twice, and both
                // sides are set so the two directions agree; each subtype must name a model
                // created above or stored earlier.
                if (!model.getCanContain().contains(sub)) {
                    model.addToCanContain(sub);
                    sub.addToCanBeContainedBy(model);
                }
            }
        }
        JSONArray circuitTypes = data.getJSONArray("circuitTypes");
        for (int i = 0; i < circuitTypes.length(); i++) {
            if (circuitTypeFacade.findByName(circuitTypes.getString(i)) == null) {
                circuitTypeFacade.create(circuitTypes.getString(i));
            }
        }
        // The counts are the file's entries, not the rows created.
        log.info("Core data loaded: " + states.length() + " life-cycle states, " + models.length() + " map models");
    }
}
