/*
 * Tests of robots that react to changes after a call returns, run against a container, an ActiveMQ
 * broker on localhost:61616 and a Solr update handler on localhost:8983. The first two tests
 * change a naming input (a mixin prefix, then a move to another rack) and poll, up to 100 times at
 * 100 ms (about ten seconds), until the dependent item's name follows. The third test indexes
 * twelve racks in Solr with their model as a dependency. It then subscribes to the auditLog topic,
 * renames the model and collects one related-change message per rack. Each test creates its own
 * plan or model.
 */
package com.dalvevan.vnd.rulebase.auditing;

import static org.junit.Assert.assertEquals;

import com.dalvevan.Container;
import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.api.vfd.FacilityApiRemote;
import com.dalvevan.api.vfd.dto.equipment.DetachedCard;
import com.dalvevan.api.vfd.dto.equipment.DetachedChassis;
import com.dalvevan.api.vfd.dto.equipment.DetachedRack;
import com.dalvevan.api.vfd.dto.facility.DetachedPlan;
import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.dto.model.DetachedChassisModel;
import com.dalvevan.api.vfd.dto.model.DetachedRackModel;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.model.RackModel;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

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
        // The chassis name is read back by id so the stored name is checked. It is built from the
        // rack's name followed by the chassis's own.
        assertEquals("Rack-001/Chassis-001", api.getChassis(chassis.getId()).getName());

        MixinData naming = api.getMixinData(rack, "naming");
        naming.put("prefix", "Core");
        // Saving the naming mixin with prefix "Core" is what the rename robot reacts to.
        api.saveMixinData(rack, naming);
        // The loop ends quietly on timeout; a robot that never ran then shows up as a failure of
        // the assertions below.
        for (int i = 0; i < 100 && !api.getChassis(chassis.getId()).getName().startsWith("Core"); i++) {
            Thread.sleep(100);
        }
        // The rack's number part is kept and only the prefix is replaced: Rack-001 becomes
        // Core-001.
        assertEquals("Core-001", api.getRack(rack.getId()).getName());
        assertEquals("Core-001/Chassis-001", api.getChassis(chassis.getId()).getName());
    }

    @Test
    public void aChassisMovedToAnotherRackHasItsCardRenamedAfterTheRobotsRun() throws Exception {
        DetachedPlan plan = api.createPlan("Move plan");
        DetachedRackModel rackModel = api.createRackModel("Move rack", 0.6, 1.0, 2.0);
        DetachedRack from = api.createRack(rackModel, null);
        api.addItemToPlan(from, plan, 1, 1, 0);
        DetachedRack to = api.createRack(rackModel, null);
        api.addItemToPlan(to, plan, 3, 1, 0);
        DetachedChassisModel chassisModel = api.createChassisModel("Move chassis", 0.5, 0.5, 0.2);
        DetachedChassis chassis = api.createChassis(chassisModel, null);
        api.addChassisToRack(chassis, from, 0.1);
        DetachedCard card = api.createCard(api.createCardModel("Move card", 0.02, 0.1), null);
        // "E1" becomes the last part of the card's name, after the rack and chassis names.
        api.addCardToDevice(card, chassis, api.createSlotDescription(chassisModel, api.createSlotType("Move slot"), 1,
                "bus", "E1", 0.02, 0.1, Face.FRONT));
        assertEquals("Rack-001/Chassis-001/E1", api.getCard(card.getId()).getName());

        // Mounting the chassis on the second rack moves it. Its own name is asserted right away,
        // with no wait, while the card's name waits on the robot.
        api.addChassisToRack(chassis, to, 0.1);
        assertEquals("Rack-002/Chassis-001", api.getChassis(chassis.getId()).getName());
        for (int i = 0; i < 100 && !api.getCard(card.getId()).getName().startsWith("Rack-002"); i++) {
            Thread.sleep(100);
        }
        assertEquals("Rack-002/Chassis-001/E1", api.getCard(card.getId()).getName());
    }

    @Test
    public void aRenamedModelHasEachOfItsRacksAnnouncedAsARelatedChange() throws Exception {
        DetachedRackModel model = api.createRackModel("Cascade rack", 0.6, 1.0, 2.0);
        Set<String> racks = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            Long id = api.createRack(model, null).getId();
            racks.add(id.toString());
            // the outside indexer's document of the rack, which shows its model
            post("<add><doc><field name=\"id\">rack-" + id + "</field><field name=\"entity-type\">"
                    + Rack.class.getName() + "</field><field name=\"entity-id\">" + id
                    + "</field><field name=\"name\">Cascade rack</field><field name=\"dependencies\">" + model.getId()
                    + "</field></doc></add>");
        }
        Connection connection = new ActiveMQConnectionFactory("tcp://localhost:61616").createConnection();
        try {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // The message selector keeps only related-change messages for these racks. For
            // example, ids 7 and 8 give entity_id IN ('7','8'). String.join builds the inner
            // quotes and the literal adds the outer ones.
            MessageConsumer consumer = session.createConsumer(session.createTopic("auditLog"),
                    "change_type = 'RELATED_ENTITY_CHANGE' AND entity_id IN ('" + String.join("','", racks) + "')");
            // The consumer and the start come before the model update. A non-durable topic
            // subscriber receives only messages published after it exists.
            connection.start();
            ((RackModel) model).setName("Cascade rack B");
            api.updateRackModel(model);
            Set<String> announced = new HashSet<>();
            // Stops once all 12 distinct ids have arrived, or when a receive waits 10 s with no
            // message. Repeated messages for one rack count once because announced is a set.
            for (Message m; announced.size() < 12 && (m = consumer.receive(10000)) != null; ) {
                assertEquals(Rack.class.getName(), m.getStringProperty("entity_type"));
                announced.add(m.getStringProperty("entity_id"));
            }
            assertEquals(racks, announced);
        } finally {
            connection.close();
        }
    }

    private static void post(String xml) throws Exception {
        // Posts one Solr XML update and fails the test unless the handler answers 200.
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
