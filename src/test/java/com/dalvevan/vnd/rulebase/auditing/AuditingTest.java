package com.dalvevan.vnd.rulebase.auditing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dalvevan.Container;
import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.vfd.dto.equipment.DetachedChassis;
import com.dalvevan.api.vfd.dto.equipment.DetachedRack;
import com.dalvevan.api.vfd.dto.facility.DetachedPlan;
import com.dalvevan.api.vfd.dto.model.DetachedRackModel;
import com.dalvevan.audit.AuditLog.ChangeType;
import com.dalvevan.audit.DependentEntityUpdateCandidate;
import com.dalvevan.audit.config.DependentEntityUpdateHandlerModel;
import com.dalvevan.audit.config.DependentEntityUpdateHandlerProviderImpl;
import com.dalvevan.vfd.entity.equipment.Rack;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

/**
 * The robots started with the module: the rename robot renames an item whose naming input changed
 * and the contents named after it, and the cascade robot announces the dependents of a changed entity on
 * the auditLog topic.
 */
public class AuditingTest {

    private final FacilityApiRemote api;

    public AuditingTest() throws Exception {
        api = Container.lookup("com.dalvevan.api.vfd.FacilityApiRemote");
    }

    @Test
    public void aRackRenamedByItsNamingPrefixHasItsChassisRenamedAfterTheRobotsRun() throws Exception {
        DetachedPlan plan = api.createPlan("Robot plan");
        DetachedRack rack = api.createRack(api.createRackModel("Robot rack", 0.6, 1.0, 2.0), null);
        api.addItemToPlan(rack, plan, 1, 1, 0);
        DetachedChassis chassis = api.createChassis(api.createChassisModel("Robot chassis", 0.5, 0.5, 0.2), null);
        api.addChassisToRack(chassis, rack, 0.1);
        assertEquals("Rack-001/Chassis-001", api.getChassis(chassis.getId()).getName());

        MixinData naming = api.getMixinData(rack, "naming");
        naming.put("prefix", "Core");
        api.saveMixinData(rack, naming);
        for (int i = 0; i < 100 && !api.getChassis(chassis.getId()).getName().startsWith("Core"); i++) {
            Thread.sleep(100);
        }
        assertEquals("Core-001", api.getRack(rack.getId()).getName());
        assertEquals("Core-001/Chassis-001", api.getChassis(chassis.getId()).getName());
    }

    @Test
    public void aChangedModelHasItsRacksAnnouncedAsRelatedChanges() throws Exception {
        DetachedRackModel model = api.createRackModel("Cascade rack", 0.6, 1.0, 2.0);
        DetachedRack rack = api.createRack(model, null);
        // the outside indexer's document of the rack, which shows its model
        post("<add><doc><field name=\"id\">rack-" + rack.getId() + "</field><field name=\"entity-type\">"
                + Rack.class.getName() + "</field><field name=\"entity-id\">" + rack.getId()
                + "</field><field name=\"name\">Cascade rack</field><field name=\"dependencies\">" + model.getId()
                + "</field></doc></add>");
        Connection connection = new ActiveMQConnectionFactory("tcp://localhost:61616").createConnection();
        try {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer consumer = session.createConsumer(session.createTopic("auditLog"),
                    "change_type = 'RELATED_ENTITY_CHANGE' AND entity_id = '" + rack.getId() + "'");
            connection.start();
            for (DependentEntityUpdateHandlerModel h : new DependentEntityUpdateHandlerProviderImpl()
                    .getDependentEntityUpdateHandlers(model, ChangeType.UPDATE)) {
                DependentEntityCascadeRobot.addToBatch(Collections.singleton(
                        new DependentEntityUpdateCandidate(model, h.getTargetEntityClass(), h.getDependentEntitiesMethodName())));
            }
            Message m = consumer.receive(10000);
            assertNotNull(m);
            assertEquals(Rack.class.getName(), m.getStringProperty("entity_type"));
        } finally {
            connection.close();
        }
    }

    private static void post(String xml) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8983/solr/update").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml");
        try (OutputStream out = c.getOutputStream()) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}
