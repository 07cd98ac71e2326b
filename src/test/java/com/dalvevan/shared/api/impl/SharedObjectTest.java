/*
 * Exercises the shared-object reference API against a booted container. Each test builds a rack,
 * node or port through the facility or network remotes, attaches references from named referrers,
 * then reads them back through the local commands bean or through find queries. The rack test runs
 * the whole life cycle in order: create through both the plain and the session-secured remote,
 * list by entity and by plan view, find by relationship, rename by update, then delete. The node
 * test expects a cloud to act as the view for its node's references. The port test makes a
 * reference that names a card and a port of its model.
 */
package com.dalvevan.shared.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvevan.Container;
import com.dalvevan.Start;
import com.dalvevan.api.security.NrmAuthenticatorRemote;
import com.dalvevan.api.shared.SecuredSharedObjectApiRemote;
import com.dalvevan.api.shared.SharedObjectApiRemote;
import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.vfd.dto.equipment.DetachedRack;
import com.dalvevan.api.vfd.dto.facility.DetachedPlan;
import com.dalvevan.api.vfd.dto.model.DetachedCardModel;
import com.dalvevan.api.vfd.dto.model.DetachedPortDescription;
import com.dalvevan.api.vfd.dto.model.DetachedRackModel;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.dto.shared.DetachedSharedObjectReference;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.PropertyEquals;
import com.dalvevan.api.vnd.query.Query;
import com.dalvevan.shared.SharedObjectCommandsLocal;
import com.dalvevan.vnd.api.impl.NetworkTest;

import java.util.Arrays;

import org.junit.Test;

/**
 * Outside systems refer to a rack, a node and a port: references made, listed, renamed, found, dropped.
 */
public class SharedObjectTest {

    /** The reference as the outside system renames it. */
    static class Renamed implements DetachedSharedObjectReference {
        /**
         * Only the id picks which stored reference an update targets; referrer and global id carry
         * the new values, so updating with it turns "crm"/"C-1" into "billing"/"B-7".
         */
        final Long id;

        Renamed(Long id) {
            this.id = id;
        }

        public Long getId() {
            return id;
        }

        public String getReferrer() {
            return "billing";
        }

        public String getGlobalId() {
            return "B-7";
        }
    }

    /**
     * Gets the naming context from Start.boot() and looks the local bean up by its portable JNDI
     * name; the cast fails if the bound object does not implement SharedObjectCommandsLocal.
     */
    static SharedObjectCommandsLocal commands() throws Exception {
        return (SharedObjectCommandsLocal) Start.boot().getContext()
            .lookup("java:global/dalvevan/SharedObjectCommands!com.dalvevan.shared.SharedObjectCommandsLocal");
    }

    @Test
    public void aReferenceToARackIsCreatedListedUpdatedAndDeleted() throws Exception {
        SharedObjectApiRemote shared = Container.lookup("com.dalvevan.api.shared.SharedObjectApiRemote");
        FacilityApiRemote f = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        SharedObjectCommandsLocal commands = commands();
        // The rack must be placed on this plan, or getReferrersForView on the plan key would have
        // nothing to list.
        DetachedPlan plan = f.createPlan(null);
        DetachedRackModel model = (DetachedRackModel) f.getModelFromLibraryKey(
            new SpecDescriptionKey("rack", null, "core-rack-42u", "1", null, null, null, false));
        DetachedRack rack = f.createRack(model, null);
        f.addItemToPlan(rack, plan, 1, 1, 0);

        DetachedSharedObjectReference ref = shared.createSharedObjectReference("crm", "C-1", rack);
        SecuredSharedObjectApiRemote secured = Container.lookup("com.dalvevan.api.shared.SecuredSharedObjectApiRemote");
        NrmAuthenticatorRemote auth = Container.lookup("com.dalvevan.api.security.NrmAuthenticatorRemote");
        // The second reference goes through the secured remote with a session token from the
        // planner login, and both are expected in the same referrer list.
        secured.createSharedObjectReference(auth.getSessionToken("planner", "planner"), "asset", "A-9", rack);
        // The expected order is alphabetical, "asset" before "crm", not the order the references
        // were created in.
        assertEquals(Arrays.asList("asset", "crm"), commands.getReferrersForEntity(((Keyed) rack).getKey()));
        // The plan lists the same referrers as its one placed rack.
        assertEquals(Arrays.asList("asset", "crm"), commands.getReferrersForView(((Keyed) plan).getKey()));

        Query refs = new Query();
        refs.setRelationship("sharedObjectReferences");
        FindResult found = shared.find(rack, refs);
        // The rack is the single root of the result, and its sharedObjectReferences relationship
        // holds both references made above.
        assertEquals(2, found.getRelatedEntities(found.getRootEntities().iterator().next(), refs.getRelationship()).size());

        // Reusing only ref's id makes the update hit the crm reference and leave asset alone, so
        // billing takes crm's place in the list.
        shared.updateSharedObjectReference(new Renamed(ref.getId()));
        assertEquals(Arrays.asList("asset", "billing"), commands.getReferrersForEntity(((Keyed) rack).getKey()));
        shared.deleteSharedObjectReference(ref);
        assertEquals(Arrays.asList("asset"), commands.getReferrersForEntity(((Keyed) rack).getKey()));
    }

    @Test
    public void aNodesReferenceIsListedForItsCloudView() throws Exception {
        SharedObjectApiRemote shared = Container.lookup("com.dalvevan.api.shared.SharedObjectApiRemote");
        // Called before NetworkTest.api and NetworkTest.node are used below.
        NetworkTest.lookUp();
        DetachedCloud cloud = NetworkTest.api.createCloud("Shared net");
        DetachedNode node = NetworkTest.node(cloud, "SharedA", "Router");
        shared.createSharedObjectReference("crm", "N-1", node);
        assertEquals(Arrays.asList("crm"), commands().getReferrersForView(((Keyed) cloud).getKey()));
    }

    @Test
    public void aPortReferenceIsFoundByItsReferrer() throws Exception {
        SharedObjectApiRemote shared = Container.lookup("com.dalvevan.api.shared.SharedObjectApiRemote");
        FacilityApiRemote f = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        DetachedCardModel model = (DetachedCardModel) f.getModelFromLibraryKey(
            new SpecDescriptionKey("card", null, "core-card-eth8", "1", null, null, null, false));
        Query ports = new Query();
        ports.setRelationship("ports");
        // The card model comes back as the single root, with its port descriptions related under
        // "ports"; the first one is taken.
        FindResult found = f.find(model, ports);
        DetachedPortDescription port = (DetachedPortDescription)
            found.getRelatedEntities(found.getRootEntities().iterator().next(), "ports").iterator().next();
        // This form names both a freshly created card and one port description of its model.
        shared.createSharedObjectReference("nms", "P-1", f.createCard(model, null), port);

        // Finds references by type, filtered on the referrer property; only this test uses "nms",
        // and the first match is expected to carry P-1.
        Query byReferrer = Query.find(DetachedSharedObjectReference.class);
        byReferrer.setCriteria(new PropertyEquals("referrer", "nms"));
        assertEquals("P-1", ((DetachedSharedObjectReference) shared.find(byReferrer).getRootEntities().iterator().next()).getGlobalId());
    }
}
