/*
 * Checks that a tooltip set through NetworkDesignServiceRemote is read back for a node.
 * NetworkTest.lookUp() is called first, and the test then uses NetworkTest.api to create a cloud.
 * The node is made by the designer bean in the first layout of that cloud, with a general name
 * property of "Core-1".
 */
package com.dalvevan.vnd.vndsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvevan.Container;
import com.dalvevan.Start;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Property;
import com.dalvevan.api.vnd.PropertyConstants;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.api.vnd.impl.BasicProperty;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.api.impl.NetworkTest;

import java.util.Collections;

import org.junit.Test;

/**
 * Tooltips through the network design service's Remote view, on a node drawn in its cloud's
 * layout as the designer draws it.
 */
public class NetworkDesignTest {

    @Test
    public void aTooltipSetOnANodeReadsBack() throws Exception {
        NetworkTest.lookUp();
        NetworkDesignServiceRemote design = Container.lookup("com.dalvevan.vnd.vndsu.NetworkDesignServiceRemote");
        ElementDesignerLocal designer = (ElementDesignerLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/ElementDesignerBean!com.dalvevan.vnd.ElementDesignerLocal");
        DetachedCloud cloud = NetworkTest.api.createCloud("Tooltip net");
        // Takes the first layout of the new cloud; if the cloud had none, next() would throw
        // NoSuchElementException.
        Key layout = designer.getLayoutsForCloud(cloud.getKey()).iterator().next();
        Key node = designer.createNode(cloud.getKey(), layout, Collections.<Property>singleton(
                new BasicProperty(PropertyConstants.CATEGORY_GENERAL, PropertyConstants.NAME_NAME, new String[] {"Core-1"})));

        // setToolTip is required to report true before the read back.
        assertTrue(design.setToolTip(node, "Core router, rack 4"));
        assertEquals("Core router, rack 4", design.getTooltip(node));
    }
}
