package com.dalvevan.vfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dalvevan.Container;
import com.dalvevan.Start;
import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.vfd.dto.equipment.DetachedRack;
import com.dalvevan.api.vfd.dto.library.raw.RawSpecDto;
import com.dalvevan.api.vfd.dto.model.DetachedRackModel;
import com.dalvevan.api.vfd.library.LibraryApiRemote;
import com.dalvevan.api.vfd.library.LibrarySearchFilter.SpecType;
import com.dalvevan.vfd.entity.model.VfdModel;
import com.dalvevan.vfd.library.LibraryLocal;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

/**
 * Equipment follows its library spec: a newer published version moves it onto the new model.
 */
public class ModelUpdateTest {

    @Test
    public void aRackMovesOntoTheNewerVersionOfItsSpec() throws Exception {
        FacilityApiRemote facility = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
        LibraryApiRemote library = Container.lookup("com.dalvevan.api.vfd.library.LibraryApiRemote");
        LibraryLocal local = (LibraryLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/CouchLibraryImpl!com.dalvevan.vfd.library.LibraryLocal");
        RawSpecDto created = local.createRawSpec(SpecType.Rack, "Updated rack", "Northwind Cabling");
        String ref = created.getLibraryReference();
        library.publishRawSpec(created);
        DetachedRack rack = facility.createRack(
                (DetachedRackModel) facility.getModelFromLibraryKey(library.getPublishedVersion(ref)), null);
        assertEquals("1", version(facility, rack));

        Connection connection = new ActiveMQConnectionFactory("tcp://localhost:61616").createConnection();
        try {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer consumer = session.createConsumer(session.createTopic("auditLog"),
                    "entity_type = 'libraryDocument' AND entity_id = '" + ref + "'");
            connection.start();
            library.publishRawSpec(library.editRawSpec(ref));
            assertNotNull(consumer.receive(10000));
        } finally {
            connection.close();
        }
        for (int i = 0; i < 100 && !"2".equals(version(facility, rack)); i++) {
            Thread.sleep(100);
        }
        assertEquals("2", version(facility, rack));
    }

    private static String version(FacilityApiRemote facility, DetachedRack rack) throws Exception {
        return ((VfdModel) facility.getRack(rack.getId()).getModel()).getVersion();
    }
}
