/*
 * Tests drive the display property manager, looked up by its global JNDI name from the booted
 * container, against nodes made through NetworkTest's helpers. Each test calls NetworkTest.lookUp,
 * creates its own cloud and node, and addresses the node by a Key of kind "cloud_element" with the
 * node's id. They check that macro text renders in HTML and in plain form, that a pick list holds
 * the expected values, and that a classified node's name is read-only and keeps its value after an
 * update.
 */
package com.dalvevan.vnd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dalvevan.Start;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.Property;
import com.dalvevan.api.vnd.impl.BasicProperty;
import com.dalvevan.security.SecurityCommandsLocal;
import com.dalvevan.vnd.DisplayPropertyManagerLocal.DisplayFormat;
import com.dalvevan.vnd.api.impl.NetworkTest;

import java.util.Collections;

import org.junit.Test;

/**
 * A node's properties as the GUI's property sheet and tooltips show them.
 */
public class DisplayPropertyTest {

    @Test
    public void aMacroTextShowsAsHtmlAndAPickListComesFromTheListService() throws Exception {
        NetworkTest.lookUp();
        DetachedNode fw = NetworkTest.node(NetworkTest.api.createCloud("Property net"), "fw1", "Firewall");
        Key key = new Key("cloud_element", fw.getId());
        DisplayPropertyManagerLocal properties = (DisplayPropertyManagerLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/DisplayPropertyManager!com.dalvevan.vnd.DisplayPropertyManagerLocal");

        // In HTML format the "h3." line becomes an h3 element and the blank line starts a
        // paragraph. The starred text becomes strong, and ${General:Name} and ${Node:Type} are
        // filled from the node's name and type.
        assertEquals("<h3>fw1</h3> <p>Type: <strong>Firewall</strong></p>",
                properties.getMacroDisplayText(key, "h3. ${General:Name}\n\nType: *${Node:Type}*", DisplayFormat.HTML));

        // The cast to BasicProperty is needed because getSelectValues is read from it;
        // findProperty picks the property with category "location" and name "building" out of the
        // node's sheet.
        BasicProperty building = (BasicProperty) BasicProperty.findProperty(properties.getDisplayProperties(key),
                "location", "building", false);
        // Compared as an array, so the values must come back in exactly this order.
        assertArrayEquals(new String[] {"HQ", "Annex", "Depot"}, building.getSelectValues());
    }

    @Test
    public void aLastPlainLineWhoseMacrosAreEmptyIsDropped() throws Exception {
        NetworkTest.lookUp();
        DetachedNode r = NetworkTest.node(NetworkTest.api.createCloud("Plain net"), "edge-r7", "Router");
        DisplayPropertyManagerLocal properties = (DisplayPropertyManagerLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/DisplayPropertyManager!com.dalvevan.vnd.DisplayPropertyManagerLocal");
        // The second line starts with "$?" and its one macro, ${location:building}, has no value
        // on a new router. That line is expected to vanish, leaving only the first line with its
        // two macros filled.
        assertEquals("edge-r7 is a Router", properties.getMacroDisplayText(new Key("cloud_element", r.getId()),
                "${General:Name} is a ${Node:Type}\n$?AS ${location:building}", DisplayFormat.PLAIN));
    }

    @Test
    public void aRestrictedNodeIsShownReadOnlyAndAnEditOfItIsVetoed() throws Exception {
        NetworkTest.lookUp();
        DetachedNode r = NetworkTest.node(NetworkTest.api.createCloud("Veto net"), "r1", "Router");
        Key key = new Key("cloud_element", r.getId());
        ((SecurityCommandsLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/SecurityCommands!com.dalvevan.security.SecurityCommandsLocal"))
                .addClassificationByName(key, "Restricted");
        DisplayPropertyManagerLocal properties = (DisplayPropertyManagerLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/DisplayPropertyManager!com.dalvevan.vnd.DisplayPropertyManagerLocal");

        // The "Restricted" classification added just above is what this expects to turn the Name
        // property read-only.
        assertFalse(BasicProperty.findProperty(properties.getDisplayProperties(key), "General", "Name", false).isEditable());
        BasicProperty rename = new BasicProperty("General", "Name", new String[] {"r2"});
        // Flagged modified, as an edit made in the sheet would be, so the classification is left
        // as the only thing that can keep the name from changing.
        rename.setModified(true);
        properties.updateDisplayProperties(key, Collections.<Property>singletonList(rename));
        // The stored name is still r1, and updateDisplayProperties returned without an exception,
        // so the edit was turned down quietly.
        assertArrayEquals(new String[] {"r1"}, properties.getDisplayPropertyValues(key, "General", "Name"));
    }
}
