/*
 * Exercises the generic find service from the container. Each test builds a small network with
 * NetworkTest's shared API and helpers, then queries it by class, by property criteria and by
 * named relationships, and compares the results by entity id. lookUp has to run NetworkTest.lookUp
 * first, because the node and interface helpers read NetworkTest's static fields. The helpers
 * related, ids, root and setOf build nested relationship queries and reduce results to id sets, so
 * assertions rely on ids rather than on how the returned entities implement equality.
 */
package com.dalvevan.vnd.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvevan.Container;
import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.api.security.NrmAuthenticatorRemote;
import com.dalvevan.api.vnd.FindApiRemote;
import com.dalvevan.api.vnd.SecuredFindApiRemote;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Match;
import com.dalvevan.api.vnd.query.PropertyEquals;
import com.dalvevan.api.vnd.query.Query;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The generic find through its Remote view: roots by class, criteria, related sets by relationship.
 */
public class FindTest {

    /**
     * Set once in lookUp and shared by every test in the class; it stays null if a test runs
     * without that setup.
     */
    static FindApiRemote find;

    @BeforeClass
    public static void lookUp() throws Exception {
        // JUnit runs NetworkTest's own @BeforeClass only for that class, so it is called here to
        // fill NetworkTest.api and the other static fields that the node and nif helpers use.
        NetworkTest.lookUp();
        find = Container.lookup("com.dalvevan.api.vnd.FindApiRemote");
    }

    /**
     * Builds a relationship step with no class. A null criteria is how the tests ask for every
     * related entity, and each sub-query is appended in order. This relies on getSubQueries
     * returning a modifiable collection.
     */
    static Query related(String relationship, Match criteria, Query... subQueries) {
        Query q = new Query();
        q.setRelationship(relationship);
        q.setCriteria(criteria);
        for (Query s : subQueries) {
            q.getSubQueries().add(s);
        }
        return q;
    }

    /**
     * Entities that share an id collapse to one element, so set size here counts distinct ids, not
     * distinct objects.
     */
    static Set<Long> ids(Set<DetachedEntity> entities) {
        Set<Long> ids = new HashSet<Long>();
        for (DetachedEntity e : entities) {
            ids.add(e.getId());
        }
        return ids;
    }

    /**
     * Takes whichever root the iterator yields first, so callers rely on a single root; an empty
     * root set throws NoSuchElementException.
     */
    static DetachedEntity root(FindResult found) {
        return found.getRootEntities().iterator().next();
    }

    @Test
    public void allNodesAreFoundByClassAndANameNarrowsThemToOne() throws Exception {
        DetachedCloud cloud = NetworkTest.api.createCloud("Find net");
        DetachedNode a = NetworkTest.node(cloud, "FindA", "Router"), b = NetworkTest.node(cloud, "FindB", "Switch");
        // Uses containsAll rather than equality because a find by class returns every node in the
        // container, including nodes made by other tests.
        assertTrue(ids(find.find(DetachedNode.class).getRootEntities()).containsAll(ids(setOf(a, b))));

        Query byName = Query.find(DetachedNode.class);
        byName.setCriteria(new PropertyEquals("name", "FindB"));
        // Applying the name criteria to the same class query leaves only FindB, so the expected
        // set is exactly b's id.
        assertEquals(ids(setOf(b)), ids(find.find(byName).getRootEntities()));
        NrmAuthenticatorRemote auth = Container.lookup("com.dalvevan.api.security.NrmAuthenticatorRemote");
        SecuredFindApiRemote secured = Container.lookup("com.dalvevan.api.vnd.SecuredFindApiRemote");
        // The secured view takes a session token from the authenticator for the planner account,
        // and the same query is expected to return the same single node.
        assertEquals(ids(setOf(b)), ids(secured.find(auth.getSessionToken("planner", "planner"), byName).getRootEntities()));
    }

    @Test
    public void aNodesInterfacesComeBackByRelationshipAndAnUnknownOneIsRefused() throws Exception {
        DetachedNode a = NetworkTest.node(NetworkTest.api.createCloud("Rel net"), "RelA", "Router");
        DetachedNetworkInterface i1 = NetworkTest.nif(a, NetworkTest.GIG), i2 = NetworkTest.nif(a, NetworkTest.GIG);
        // With null criteria, every interface of a comes back, keyed under the root node and the
        // relationship name.
        FindResult found = find.find(a, related("networkInterfaces", null));
        assertEquals(ids(setOf(i1, i2)), ids(found.getRelatedEntities(root(found), "networkInterfaces")));

        // An unknown relationship is not an error here: the root still comes back, and its related
        // set under that name is empty.
        FindResult refused = find.find(a, related("noSuchThing", null));
        assertEquals(1, refused.getRootEntities().size());
        assertTrue(refused.getRelatedEntities(root(refused), "noSuchThing").isEmpty());
        assertTrue(find.listRelationships(DetachedNode.class).contains("networkInterfaces"));

        NetworkTest.api.addIpv4AddressToInterface(i1, "10.9.0.1");
        // Nests addressCloudElements under primaryAddress. The sub-query runs on the address found
        // for i1, so its results are keyed under that address, not under the root.
        FindResult address = find.find(i1, related("primaryAddress", null, related("addressCloudElements", null)));
        DetachedEntity held = address.getRelatedEntities(root(address), "primaryAddress").iterator().next();
        assertEquals(ids(setOf(i1)), ids(address.getRelatedEntities(held, "addressCloudElements")));
    }

    @Test
    public void aDottedChainKeepsTheLastStepAndSubQueriesRunOnEachChild() throws Exception {
        DetachedNode a = NetworkTest.node(NetworkTest.api.createCloud("Chain net"), "ChainA", "Router");
        DetachedNetworkInterface i1 = NetworkTest.nif(a, NetworkTest.GIG), i2 = NetworkTest.nif(a, NetworkTest.HUNDRED_MEG);
        // A dotted relationship walks networkInterfaces and then parentNode. Only the last step's
        // entities are stored, under the full dotted string: both interfaces lead back to a, so
        // the set holds one id.
        FindResult chain = find.find(a, related("networkInterfaces.parentNode", null));
        assertEquals(ids(setOf(a)), ids(chain.getRelatedEntities(root(chain), "networkInterfaces.parentNode")));

        // criteria on a relationship: only the gigabit interface, then its node below it
        FindResult sub = find.find(a, related("networkInterfaces", new PropertyEquals("bandwidth", NetworkTest.GIG),
                related("parentNode", null)));
        // Sub-query results are keyed by the child they ran on, so parentNode is read under the
        // single gigabit interface found here.
        Set<DetachedEntity> gig = sub.getRelatedEntities(root(sub), "networkInterfaces");
        assertEquals(ids(setOf(i1)), ids(gig));
        assertEquals(ids(setOf(a)), ids(sub.getRelatedEntities(gig.iterator().next(), "parentNode")));
    }

    @Test
    public void aFieldTheTypeDoesNotListReadsAsNullAndMatchesNothing() throws Exception {
        DetachedNode a = NetworkTest.node(NetworkTest.api.createCloud("Field net"), "FieldA", "Router");
        // nodeType is listed as a criteria field and reads back as "Router", but id is not listed
        // and getProperty returns null for it.
        assertTrue(find.listFieldsSupportedForApplyCriteria(DetachedNode.class).contains("nodeType"));
        assertEquals("Router", find.getProperty(a, "nodeType"));
        assertEquals(null, find.getProperty(a, "id"));
        Query q = Query.find(DetachedNode.class);
        // Because id reads as null, criteria on a's real id match no node, and the root set is
        // empty.
        q.setCriteria(new PropertyEquals("id", a.getId()));
        assertTrue(find.find(q).getRootEntities().isEmpty());
    }

    @Test
    public void traceNodesTakeTheQuerysTraceParametersAndAMixinIsNamedAfterTheColon() throws Exception {
        DetachedCloud cloud = NetworkTest.api.createCloud("Trace find net");
        DetachedNode a = NetworkTest.node(cloud, "TrA", "Router"), b = NetworkTest.node(cloud, "TrB", "Router");
        // NetworkTest.link makes an Ethernet link at 100 Mbps, which meets the trace's link type
        // and bandwidth below.
        NetworkTest.link(NetworkTest.nif(a, NetworkTest.GIG), NetworkTest.nif(b, NetworkTest.GIG));
        NetworkTest.api.createCapability("FindCap");
        NetworkTest.api.addCapabilities(b, "FindCap");
        // The trace parameters go on the relationship query itself: Ethernet links of at least 100
        // Mbps to nodes with FindCap, one path. Only b was given FindCap, so b is the only node
        // expected.
        Query trace = related("traceNodes", null);
        trace.setTraceLinkType("Ethernet");
        trace.setTraceBandwidth(NetworkTest.HUNDRED_MEG);
        trace.setTraceCapabilities(Arrays.asList("FindCap"));
        trace.setTraceNumberPaths(1);
        FindResult found = find.find(a, trace);
        assertEquals(ids(setOf(b)), ids(found.getRelatedEntities(root(found), "traceNodes")));

        // The text after "mixin:" names the mixin, and the returned MixinData carries that name.
        FindResult mixin = find.find(a, related("mixin:routing", new PropertyEquals("role", "access")));
        Set<DetachedEntity> routing = mixin.getRelatedEntities(root(mixin), "mixin:routing");
        assertEquals("routing", ((MixinData) routing.iterator().next()).getName());
    }

    /**
     * Builds the set from equals and hashCode of the entities; the tests pass it to ids, so only
     * the ids matter.
     */
    static Set<DetachedEntity> setOf(DetachedEntity... entities) {
        Set<DetachedEntity> s = new HashSet<DetachedEntity>();
        for (DetachedEntity e : entities) {
            s.add(e);
        }
        return s;
    }
}
