/*
 * Exercises the spec library. It covers searching and reading specs, the publish, edit and revert
 * cycle of a custom spec, panel summaries, thumbnails, vendor lists, slot-based card filtering and
 * the stored default filter. The rules tests decide between a custom spec and a core document
 * written straight into the store by version, and check how clashing spec names are numbered.
 * Calls offered by the remote view go through remote(), local-only ones through local(). The store
 * is read or written over HTTP where a test needs what was actually saved.
 */
package com.dalvevan.vfd.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvevan.Container;
import com.dalvevan.Start;
import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.vfd.dto.equipment.DetachedChassis;
import com.dalvevan.api.vfd.dto.library.ChassisSpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawJunctionArraySpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawJunctionDto;
import com.dalvevan.api.vfd.dto.library.raw.RawSpecDto;
import com.dalvevan.api.vfd.dto.model.DetachedChassisModel;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vfd.library.GuidFilterItem;
import com.dalvevan.api.vfd.library.LibraryApiRemote;
import com.dalvevan.api.vfd.library.LibraryFilter;
import com.dalvevan.api.vfd.library.LibrarySearchFilter;
import com.dalvevan.api.vfd.library.LibrarySearchFilter.SpecType;
import com.dalvevan.api.vfd.library.WhichLib;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The spec library through its Remote view, as a remote caller uses it, and through LibraryLocal
 * where only the local view offers a call (creating specs, pictures); then the rules the jobs rest
 * on. The core library is the one the start loads (src/main/resources/coreLibrary).
 */
public class LibraryTest {

    private static LibraryApiRemote remote() throws Exception {
        return Container.lookup("com.dalvevan.api.vfd.library.LibraryApiRemote");
    }

    private static LibraryLocal local() throws Exception {
        Container.remote();
        return (LibraryLocal) Start.boot().getContext().lookup("java:global/dalvevan/CouchLibraryImpl!com.dalvevan.vfd.library.LibraryLocal");
    }

    /**
     * Keeps the keys' order, so asserts on the result also check the order the search returned.
     */
    private static List<String> refs(List<SpecDescriptionKey> keys) {
        List<String> refs = new ArrayList<>();
        for (SpecDescriptionKey k : keys) {
            refs.add(k.getLibraryReference());
        }
        return refs;
    }

    @Test
    public void aSearchByVendorAndTypeFindsItsSpecs() throws Exception {
        LibrarySearchFilter filter = new LibrarySearchFilter(SpecType.Card).withVendorName("Acme Networks").withWhichLib(WhichLib.CORE);
        // Compared as an ordered list, so the two core cards must come back in this order. The
        // second search expects an empty list for an unknown vendor, not null.
        assertEquals(Arrays.asList("core-card-eth8", "core-card-opt4"), refs(remote().findSpecDescriptions(filter)));
        assertTrue(remote().findSpecDescriptions(filter.withVendorName("No Such Vendor")).isEmpty());
    }

    @Test
    public void aSpecReadsBackWithItsSlots() throws Exception {
        ChassisSpecDto chassis = (ChassisSpecDto) remote().getSpec("core-chassis-r200", "1");
        // Index 2 is the third of the four slots, which must be the optical slot labelled O1.
        assertEquals(4, chassis.getSlots().size());
        assertEquals("Optical", chassis.getSlots().get(2).getType());
        assertEquals("O1", chassis.getSlots().get(2).getLabel());
    }

    @Test
    public void aCustomSpecIsPublishedEditedAndReverted() throws Exception {
        LibraryApiRemote library = remote();
        RawSpecDto created = local().createRawSpec(SpecType.Rack, "Workflow rack", "Northwind Cabling");
        String ref = created.getLibraryReference();
        library.publishRawSpec(created);
        assertEquals("1", library.getRawSpec(ref).getVersion());
        // Editing opens a draft whose reference is the original plus _edit, with the next version
        // and a link back to the original. A second edit call returns the same draft instead of
        // making another.
        RawSpecDto draft = library.editRawSpec(ref);
        assertEquals(ref + "_edit", draft.getLibraryReference());
        assertEquals("2", draft.getVersion());
        assertEquals(ref, draft.getOriginalLibraryReference());
        assertEquals(draft.getLibraryReference(), library.editRawSpec(ref).getLibraryReference());
        assertEquals(draft.getLibraryReference(), library.getUnpublishedVersion(ref).getLibraryReference());
        draft.setDescription("edited");
        // Publishing the draft makes it the current raw spec: version 2, with the new description.
        library.publishRawSpec(draft);
        assertEquals("2", library.getRawSpec(ref).getVersion());
        assertEquals("edited", library.getRawSpec(ref).getDescription());
        // editRawSpec opens a new draft and revertRawSpec drops it. No unpublished version is
        // left, and the published one stays at 2.
        library.revertRawSpec(library.editRawSpec(ref).getLibraryReference());
        assertNull(library.getUnpublishedVersion(ref));
        assertEquals("2", library.getPublishedVersion(ref).getVersion());
    }

    @Test
    public void aPanelWhoseJunctionsShareTheirConnectorTypesIsSummarizedByThem() throws Exception {
        RawJunctionArraySpecDto panel = (RawJunctionArraySpecDto) local().createRawSpec(SpecType.PatchPanel, "Summary panel", "Northwind Cabling");
        // Both new junctions borrow labels and connectors from the first junction of
        // core-patchpanel-24, so they share front and back connector types.
        RawJunctionDto core = ((RawJunctionArraySpecDto) remote().getRawSpec("core-patchpanel-24")).getRawJunctions().get(0);
        panel.setRows(1);
        panel.setCols(2);
        panel.setRawJunctions(new ArrayList<>(Arrays.asList(
                new RawJunctionDto(1, 1, core.getLabels(), 1, 1, core.getFrontConnector(), core.getBackConnector()),
                new RawJunctionDto(1, 1, core.getLabels(), 1, 2, core.getFrontConnector(), core.getBackConnector()))));
        local().saveRawSpec(panel);
        // Because the junctions share their types, the summary gives the grid size followed by one
        // front and one back type.
        assertEquals("1 row, 2 cols, f RJ45-FEMALE, b RJ45-FEMALE", remote().getRawSpec(panel.getLibraryReference()).getSummary());
    }

    @Test
    public void theSpecWithAPictureHasAThumbnail() throws Exception {
        // The thumbnail bytes must decode as an image; only its width is checked.
        BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(local().getThumbnail("core-chassis-r200", "1")));
        assertEquals(64, thumbnail.getWidth());
        assertTrue(local().hasThumbnail("core-chassis-r200", "1"));
        // core-rack-42u has no picture, so it has no thumbnail.
        assertFalse(local().hasThumbnail("core-rack-42u", "1"));
    }

    @Test
    public void vendorsAndCardSubtypesAreListed() throws Exception {
        assertTrue(remote().listVendors().containsAll(Arrays.asList("Acme Networks", "Northwind Cabling")));
        assertTrue(remote().listCardSubtypes().containsAll(Arrays.asList("Ethernet", "Optical")));
        // The rack vendor list is narrower than the full list: a vendor of core cards is absent
        // from it.
        assertFalse(remote().listRackVendors().contains("Acme Networks"));
    }

    @Test
    public void aSlotTakesCardsOfItsSubtypeOnly() throws Exception {
        FacilityApiRemote facility = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        // The first chassis found by the R200 filter; its slots decide what the card filters below
        // return.
        SpecDescriptionKey key = remote().findSpecDescriptions(LibrarySearchFilter.createChassisFilter("R200")).get(0);
        DetachedChassis chassis = facility.createChassis((DetachedChassisModel) facility.getModelFromLibraryKey(key), "Rules chassis");
        LibrarySearchFilter forSlot1 = LibrarySearchFilter.createCardFilter(null, chassis, 1).withWhichLib(WhichLib.CORE);
        // Each slot's filter, limited to the core library, returns only the one card whose subtype
        // that slot takes.
        assertEquals(Arrays.asList("core-card-eth8"), refs(remote().findSpecDescriptions(forSlot1)));
        LibrarySearchFilter forSlot3 = LibrarySearchFilter.createCardFilter(null, chassis, 3).withWhichLib(WhichLib.CORE);
        assertEquals(Arrays.asList("core-card-opt4"), refs(remote().findSpecDescriptions(forSlot3)));
    }

    @Test
    public void theDefaultFilterIsStoredInTheLibrary() throws Exception {
        LibraryFilter filter = new LibraryFilter();
        filter.add(new GuidFilterItem(remote().getPublishedVersion("core-rack-42u")));
        local().setFilter(filter);
        // Reads the default-filter document straight from the store; it must hold the guid of the
        // rack added to the filter.
        String stored = new String(new URL("http://localhost:5984/vis-library/default-filter").openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(stored, stored.contains("\"guid\":\"core-rack-42u\""));
    }

    // ---- rules

    @Test
    public void theHigherVersionWinsAndATieGoesToTheCore() throws Exception {
        RawSpecDto custom = local().createRawSpec(SpecType.Raceway, "Version raceway", "Northwind Cabling");
        String ref = custom.getLibraryReference();
        remote().publishRawSpec(custom);
        // A core document at version 0 under the custom spec's id loses to the custom version 1,
        // so the custom name is still returned.
        String rev = putCoreDoc(ref, null, 0);
        assertEquals("Version raceway", remote().getSpec(ref, null).getSpecName());
        // Rewritten at version 1, passing the rev from the first write, the core document ties
        // with the custom one, and the tie goes to the core.
        putCoreDoc(ref, rev, 1);
        assertEquals("Core raceway", remote().getSpec(ref, null).getSpecName());
        // An explicit version 0 now finds nothing, since the core document was rewritten to
        // version 1.
        assertNull(remote().getSpec(ref, "0"));
    }

    /** Writes a core raceway document under this id, as the core library is delivered. */
    private static String putCoreDoc(String id, String rev, int version) throws Exception {
        // Sends the JSON body with PUT. When rev is given it is added as _rev, which the store
        // needs to overwrite the existing document.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:5984/vis-library/" + id).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        String doc = "{\"type\":\"raceway\",\"name\":\"Core raceway\",\"vendor\":\"vendor-northwind\",\"version\":" + version
                + (rev == null ? "" : ",\"_rev\":\"" + rev + "\"") + "}";
        try (OutputStream out = c.getOutputStream()) {
            out.write(doc.getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The rev is cut out of the response with one regex over the text; if no rev field
        // matches, the whole trimmed body is returned.
        return answer.replaceAll(".*\"rev\":\"([^\"]+)\".*", "$1").trim();
    }

    @Test
    public void aClashingNameGetsTheNextFreeNumber() throws Exception {
        Set<String> names = new HashSet<>();
        // Four specs with the same name: one keeps it, the others get (1), (2) and (3). A set is
        // used so the order of numbering is not checked.
        for (int i = 0; i < 4; i++) {
            names.add(local().createRawSpec(SpecType.Card, "Clash card", "Acme Networks").getSpecName());
        }
        assertEquals(new HashSet<>(Arrays.asList("Clash card", "Clash card (1)", "Clash card (2)", "Clash card (3)")), names);
        // A name already taken by a core card is also changed for a new spec.
        assertNotEquals("GE8 Ethernet Card", local().createRawSpec(SpecType.Card, "GE8 Ethernet Card", "Acme Networks").getSpecName());
    }
}
