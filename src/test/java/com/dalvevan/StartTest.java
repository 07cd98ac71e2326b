/*
 * Checks that the booted module serves a remote caller: a facility map created through the
 * looked-up remote facility view gets an id and is read back by that id with the same name.
 */
package com.dalvevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.vfd.dto.facility.DetachedFacilityMap;

import org.junit.Test;

/**
 * The started module serves remote callers through its Remote views.
 */
public class StartTest {

    @Test
    public void aRemoteCallerCreatesAndReadsAFacilityMap() throws Exception {
        FacilityApiRemote facility = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        DetachedFacilityMap created = facility.createFacilityMap("Start test map");
        assertNotNull(created.getId());
        assertEquals("Start test map", facility.getFacilityMap(created.getId()).getName());
    }
}
