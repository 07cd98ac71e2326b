/*
 * Tests reading, saving, type checks, copying and deleting of mixin values kept per entity. Most
 * calls go through the remote API beans, and some go through the MixinManager bean or a
 * MixinManagerZeroMq built by hand. manager() boots the container and fetches the bean by global
 * name, and names() reduces a set of MixinData to their names. Each test creates its own entities.
 * The last test stops the MixinDbService and starts it again in a finally block, so the service is
 * running for the other tests.
 */
package com.dalvevan.mixin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvevan.Container;
import com.dalvevan.Start;
import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.vfd.dto.equipment.DetachedRack;
import com.dalvevan.api.vfd.dto.model.DetachedRackModel;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.cloudelement.CloudElementApiRemote;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.factory.DetachedEntityFactory;
import com.dalvevan.config.ConfigClientFactoryLocal;
import com.dalvevan.vnd.entity.network.Node;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.EJBException;

import org.junit.Test;

/**
 * Mixin values of entities, kept by the mixin database service, through the Remote views and the
 * MixinManager bean.
 */
public class MixinTest {

    /**
     * Calls Container.remote() before booting, as SecurityTest.local does, then fetches the
     * MixinManagerZeroMq bean by its global JNDI name.
     */
    private static MixinManager manager() throws Exception {
        Container.remote();
        return (MixinManager) Start.boot().getContext().lookup("java:global/dalvevan/MixinManagerZeroMq!" + MixinManager.class.getName());
    }

    /**
     * Only names are compared, so the checks don't rely on how MixinData defines equality.
     */
    private static Set<String> names(Set<MixinData> all) {
        Set<String> names = new HashSet<>();
        for (MixinData d : all) {
            names.add(d.getName());
        }
        return names;
    }

    @Test
    public void aRoutersMixinSavedThroughCloudElementApiReadsBackAndOthersKeepDefaults() throws Exception {
        CloudElementApiRemote api = Container.lookup("com.dalvevan.api.vnd.cloudelement.CloudElementApiRemote");
        DetachedCloud cloud = api.createCloud("Mixin net");
        // A detached node serves only as a holder of creation fields. Its node type, Router, is
        // what gives the new node its routing and notes mixins.
        Node bag = (Node) DetachedEntityFactory.getDetachedNode();
        bag.setNodeType("Router");
        DetachedNode router = api.createNodeInCloud(cloud, bag);
        assertEquals(new HashSet<>(asList("routing", "notes")), names(api.getAllMixinData(router)));

        MixinData routing = api.getMixinData(router, "routing");
        // A fresh router reads the default value, access, and reports it as a default.
        assertEquals("access", routing.get("role"));
        assertTrue(routing.isDefault("role"));
        routing.put("role", "core");
        // The number is put as an int but read back as 65001L, so the save stores integers as long
        // values.
        routing.put("asNumber", 65001);
        api.saveMixinData(router, routing);

        MixinData back = api.getMixinData(router, "routing");
        assertEquals("core", back.get("role"));
        assertEquals(65001L, back.get("asNumber"));
        // The untouched notes mixin holds no value for note.
        assertNull(api.getMixinData(router, "notes").get("note"));
    }

    @Test
    public void aRacksAssetIsCopiedButForItsSerialNumberThenDeletedFromTheFirst() throws Exception {
        FacilityApiRemote facility = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        DetachedRackModel model = facility.createRackModel("Mixin rack", 0.6, 1.0, 2.0);
        DetachedRack first = facility.createRack(model, null), second = facility.createRack(model, null);
        assertEquals(new HashSet<>(asList("asset", "power", "naming", "notes")), names(facility.getAllMixinData(first)));
        MixinData asset = facility.getMixinData(first, "asset");
        // A fixed instant in milliseconds, so the Date read back can be compared exactly.
        Date installed = new Date(1500000000000L);
        asset.put("assetTag", "A-17");
        asset.put("serialNumber", "SN-9");
        asset.put("installDate", installed);
        facility.saveMixinData(first, asset);

        MixinManager manager = manager();
        // The copy is expected to carry every asset value but serialNumber to the second rack; the
        // delete then clears the first rack.
        manager.copyAllMixinDataForObject((Keyed) first, (Keyed) second);
        manager.deleteAllMixinDataForObject((Keyed) first);

        MixinData copied = facility.getMixinData(second, "asset");
        assertEquals("A-17", copied.get("assetTag"));
        assertEquals(installed, copied.get("installDate"));
        assertNull(copied.get("serialNumber"));
        // owner was never put, so its value IT must come from the mixin's default.
        assertEquals("IT", copied.get("owner"));
        MixinData gone = facility.getMixinData(first, "asset");
        // After the delete, the first rack reads defaults again, and the default of assetTag is
        // null.
        assertNull(gone.get("assetTag"));
        assertTrue(gone.isDefault("assetTag"));
    }

    @Test
    public void aValueOfTheWrongTypeIsRefusedAndTheNodesMixinsStillRead() throws Exception {
        CloudElementApiRemote api = Container.lookup("com.dalvevan.api.vnd.cloudelement.CloudElementApiRemote");
        Node bag = (Node) DetachedEntityFactory.getDetachedNode();
        bag.setNodeType("Router");
        DetachedNode router = api.createNodeInCloud(api.createCloud("Mixin type net"), bag);
        MixinData routing = api.getMixinData(router, "routing");
        routing.put("asNumber", "sixty-five thousand");
        try {
            api.saveMixinData(router, routing);
            fail("text saved as an INT");
        } catch (EJBException refused) {
            assertTrue(refused.getCause().getMessage().contains("of asNumber is not a valid INT"));
        }
        // The refused save stored nothing, and the node still lists both of its mixins.
        assertNull(api.getMixinData(router, "routing").get("asNumber"));
        assertEquals(new HashSet<>(asList("routing", "notes")), names(api.getAllMixinData(router)));
    }

    @Test
    public void aBoolThatIsNeitherTrueNorFalseIsRefused() throws Exception {
        FacilityApiRemote facility = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        DetachedRack rack = facility.createRack(facility.createRackModel("Mixin bool rack", 0.6, 1.0, 2.0), null);
        MixinData power = facility.getMixinData(rack, "power");
        power.put("redundant", "yes");
        try {
            facility.saveMixinData(rack, power);
            fail("yes saved as a BOOL");
        } catch (EJBException refused) {
            assertTrue(refused.getCause().getMessage().contains("of redundant is not a valid BOOL"));
        }
        // The stored value stays at the default, false.
        assertEquals(false, facility.getMixinData(rack, "power").get("redundant"));
    }

    @Test
    public void everyEntitysValuesAreDumpedThenDeletedAtOnce() throws Exception {
        FacilityApiRemote facility = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        DetachedRack rack = facility.createRack(facility.createRackModel("Mixin dump rack", 0.6, 1.0, 2.0), null);
        MixinData asset = facility.getMixinData(rack, "asset");
        asset.put("assetTag", "A-42");
        facility.saveMixinData(rack, asset);
        manager().dumpMixinData("every entity", null);

        // A MixinManagerZeroMq built by hand gets no injection, so its config factory is set from
        // the container before start(). deleteAll then clears stored values, which the rack's
        // assetTag confirms.
        MixinManagerZeroMq direct = new MixinManagerZeroMq();
        direct.configFactory = (ConfigClientFactoryLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/ConfigClientFactory!" + ConfigClientFactoryLocal.class.getName());
        direct.start();
        direct.deleteAll();
        assertNull(facility.getMixinData(rack, "asset").get("assetTag"));
    }

    @Test
    public void withTheServiceStoppedDefinitionsReadAsNull() throws Exception {
        MixinManager manager = manager();
        // With the database service stopped, the manager gives null definitions instead of
        // throwing.
        MixinDbService.stop();
        try {
            assertNull(manager.readMixinDefinitions());
        } finally {
            MixinDbService.start();
        }
    }
}
