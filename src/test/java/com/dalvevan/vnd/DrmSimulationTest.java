package com.dalvevan.vnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvevan.Start;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Property;
import com.dalvevan.api.vnd.PropertyConstants;
import com.dalvevan.api.vnd.impl.BasicProperty;
import com.dalvevan.vnd.report.NavDAOLocal;

import java.util.Collections;

import org.junit.Test;

/**
 * The GUI's "simulate discovery": a new cloud with the simulation's test network.
 */
public class DrmSimulationTest {

    @Test
    public void oldFaithfulBuildsItsNineNodesAndTenLinks() throws Exception {
        ElementDesignerLocal designer = (ElementDesignerLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/ElementDesignerBean!com.dalvevan.vnd.ElementDesignerLocal");
        assertTrue(designer.getDrmSimulations().contains("Old Faithful"));
        Key cloud = designer.simulateDrm(Collections.<Property>singletonList(new BasicProperty(
                PropertyConstants.CATEGORY_GENERAL, PropertyConstants.NAME_NAME, new String[] {"Simulated"})), "Old Faithful");

        NavDAOLocal nav = (NavDAOLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/NavDAOBean!com.dalvevan.vnd.report.NavDAOLocal");
        assertEquals(9, nav.getNodesInCloud(cloud).size());
        assertEquals(10, nav.getLinksInCloud(cloud).size());
    }
}
