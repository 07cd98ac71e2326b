/*
 * Exposes mirror reconciliation as a stateless EJB with three jobs: merging mirrored discovery
 * data into inventory entities, listing the keys of correlated devices or nodes through SQL map
 * queries, and linking or unlinking inventory entities with mirror records. Merges, mirror-data
 * lookups and correlation writes go through mirrorRecon, key queries go through mirrorFacade's
 * SqlMapClient, and entities are loaded by Key from pluginRegistry. Correlation walks down the
 * hierarchy from stack to chassis to cards and sub-cards, pairs children with the list matchers,
 * and correlates only pairs whose models match. Uncorrelation walks the same tree and also follows
 * node-device ties, using boolean flags so a walk entered from one side does not turn back.
 * CorrelationConflictException and SQLException are wrapped in VndPersistenceException.
 */
package com.dalvevan.vnd.mirror;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.dalvevan.api.mirror.ReconciliationApiLocal;
import com.dalvevan.api.mirror.ReconciliationApiRemote;
import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.mirror.MirrorCardData;
import com.dalvevan.api.vnd.mirror.MirrorDevice;
import com.dalvevan.api.vnd.mirror.MirrorDeviceChassisData;
import com.dalvevan.api.vnd.mirror.MirrorDeviceNodeData;
import com.dalvevan.api.vnd.mirror.MirrorDeviceQuery;
import com.dalvevan.api.vnd.mirror.MirrorDeviceStackData;
import com.dalvevan.ncm.MirrorFacadeLocal;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.facility.ICorrelatable;
import com.dalvevan.vnd.api.impl.UnsecuredApiInterceptor;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.NodeDeviceTie;
import com.dalvevan.vnd.mirror.reconcilers.CardListReconcilerImpl;
import com.dalvevan.vnd.mirror.reconcilers.ChassisListReconcilerImpl;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.apache.log4j.Logger;

/**
 * Registered as a stateless session bean under the remote interface's name, with
 * UnsecuredApiInterceptor around its business methods.
 */
@Stateless(name = "ReconciliationApiImpl", mappedName = "com.dalvevan.api.mirror.ReconciliationApiRemote")
@Interceptors({UnsecuredApiInterceptor.class})
public class ReconciliationApiImpl implements ReconciliationApiLocal,
        ReconciliationApiRemote {

    private static final Logger log = Logger
            .getLogger(ReconciliationApiImpl.class);

    // Keys of the parameter maps given to the mapped SQL statements; they have to match the
    // parameter names those statements read.
    private static final String DIFFS_ONLY_PARAM = "diffs_only";
    private static final String RUN_ID_PARAM = "run_id";
    private static final String JOB_ID_PARAM = "job_id";

    // Picks which correlated-key statement getCorrelatedList runs and which Key type it builds
    // from each row.
    private enum CORRELATED_TYPE {
        DEVICE, NODE
    }

    // Does the real merge, the mirror-data lookups and the correlate and uncorrelate writes for
    // every public method here.
    @EJB
    private MirrorReconLocal mirrorRecon;

    // Used only to obtain the SqlMapClient for the key and run-id queries.
    @EJB
    private MirrorFacadeLocal mirrorFacade;

    // Loads inventory entities by Key so correlate and uncorrelate can branch on their concrete
    // class.
    @EJB
    private PluginRegistryLocal pluginRegistry;

    @Override
    public String reconcile(Key key)
            throws VndPersistenceException {
        try {
            // The returned text is whatever the merge reports, and a correlation conflict becomes
            // a VndPersistenceException that carries the key.
            return mirrorRecon.mergeMirrorData(key);
        } catch (CorrelationConflictException e) {
            log.error("reconcile - Error reconciling " + key, e);
            throw new VndPersistenceException(
                    "Error occurred during reconcile of " + key, e);
        }
    }

    @Override
    public String reconcile(List<Key> keys, boolean ignoreError)
            throws VndPersistenceException {
        // The report is built in list order: for each key, a "Reconciling <key>" line, then the
        // merge text or an error text. Neither of these is followed by a newline, so the next
        // "Reconciling" line is appended directly after it. For example, with ignoreError true and
        // a conflict on the second of two keys, the result is "Reconciling k1\n<text1>Reconciling
        // k2\nError reconciling k2 cause - <msg>".
        StringBuilder sb = new StringBuilder();
        for (Key key : keys) {
            try {
                log.debug("reconcile - before reconciling " + key);
                sb.append("Reconciling " + key + "\n");
                String retVal = mirrorRecon.mergeMirrorData(key);
                sb.append(retVal);
                log.debug("reconcile - after reconciling " + key + " Returned "
                        + retVal);
            } catch (CorrelationConflictException e) {
                log.error("reconcile - Error reconciling " + key, e);
                if (ignoreError) {
                    sb
                            .append("Error reconciling " + key + " cause - "
                                    + e.getMessage());
                    // With ignoreError the failure goes into the report and the loop moves on to
                    // the next key. Without it, the first conflict throws and the report built so
                    // far is discarded.
                    continue;
                }
                throw new VndPersistenceException(
                        "Error occurred during reconcile of " + key, e);
            }
        }
        return sb.toString();
    }

    @Override
    public List<Key> getDiscoveredCorrelatedDeviceKeys(String runId,
                                                       boolean fetchOnlyNodesWithDifference)
            throws VndPersistenceException {
        try {
            // Rows are turned into Keys of type "vfd_item" by getCorrelatedList.
            return getCorrelatedList(CORRELATED_TYPE.DEVICE,
                    fetchOnlyNodesWithDifference, runId);
        } catch (SQLException e) {
            log.error("getDiscoveredCorrelatedDeviceKeys - Error "
                    + e.getMessage(), e);
            throw new VndPersistenceException(
                    "getDiscoveredCorrelatedDeviceKeys - Error " + e.getMessage(), e);
        }
    }

    @Override
    public List<Key> getDiscoveredCorrelatedNodeKeys(String runId,
                                                     boolean fetchOnlyNodesWithDifference)
            throws VndPersistenceException {
        try {
            // Same path as the device variant, but it runs the node statement and builds
            // "cloud_element" Keys.
            return getCorrelatedList(CORRELATED_TYPE.NODE,
                    fetchOnlyNodesWithDifference, runId);
        } catch (SQLException e) {
            log.error("getDiscoveredCorrelatedNodeKeys - Error "
                    + e.getMessage(), e);
            throw new VndPersistenceException(
                    "getDiscoveredCorrelatedNodeKeys - Error " + e.getMessage(), e);
        }
    }

    private List<Key> getCorrelatedList(CORRELATED_TYPE type,
                                        boolean fetchOnlyIfDiff, String runId) throws SQLException {
        // diffs_only is always set, but run_id is added only when runId is non-null. With a null
        // runId the statement therefore receives no run_id parameter at all.
        List<Key> correlatedList = new ArrayList<Key>();
        Map<String, Object> params = new HashMap<String, Object>(3);
        params.put(DIFFS_ONLY_PARAM, fetchOnlyIfDiff);
        if (runId != null) {
            params.put(RUN_ID_PARAM, runId);
        }

        SqlMapClient sqlMap = mirrorFacade.getSqlMapClient();
        List<String> resultList = null;
        String queryName = null;
        String keyType = null;
        // The switch has no default, so each enum constant must set both queryName and keyType
        // here. Otherwise queryForList would be called with a null statement name.
        switch (type) {
            case NODE:
                queryName = "core.selectCorrelatedNodeKeys";
                keyType = "cloud_element";
                break;
            case DEVICE:
                keyType = "vfd_item";
                queryName = "core.selectCorrelatedDeviceKeys";
        }
        resultList = sqlMap.queryForList(queryName, params);
        if (resultList != null) {
            // The last piece corresponds to the entity id of the key
            for (String result : resultList) {
                // Each row is a '|'-separated string whose last piece is the numeric entity id.
                // For example, "A|B|42" yields "42", which becomes Key("vfd_item", 42) on the
                // device path. A row with no '|' is parsed whole, because lastIndexOf returns -1.
                // A non-numeric piece raises NumberFormatException, which the callers'
                // SQLException handlers do not catch.
                String idPart = result.substring(result.lastIndexOf('|') + 1);
                Long id = Long.parseLong(idPart);
                Key key = new Key(keyType, id.longValue());
                correlatedList.add(key);
            }
        }
        return correlatedList;
    }

    @Override
    public String getLatestRunId(String jobId) throws VndPersistenceException {
        SqlMapClient sqlMap = mirrorFacade.getSqlMapClient();
        try {
            Map<String, Object> params = new HashMap<String, Object>(1);
            params.put(JOB_ID_PARAM, jobId);
            // The first row of the completed-runs statement is returned, so which run counts as
            // the latest depends entirely on the ordering in that statement. An empty or null
            // result returns null rather than throwing.
            List<String> resultList = sqlMap.queryForList(
                    "core.selectCompletedRuns", params);
            if (resultList != null && resultList.size() > 0) {
                return resultList.get(0);
            } else {
                return null;
            }
        } catch (SQLException e) {
            log.error("getLatestRunId - Error getting runId " + e.getMessage(),
                    e);
            throw new VndPersistenceException(
                    "getLatestRunId - Error getting runId " + e.getMessage(), e);
        }
    }

    @Override
    public List<MirrorDevice> getDiscoveredUnCorrelatedDevices(
            MirrorDeviceQuery query) {
        // Pass-through to mirrorRecon; this declares no checked exception, so failures reach the
        // caller unwrapped.
        return mirrorRecon.findDevices(query);
    }

    @Override
    public void correlate(Key deviceOrNodeKey, String mirrorDeviceNaturalKey)
            throws VndPersistenceException {
        try {
            // A null key or a null natural key makes the call return silently. A key whose type is
            // neither "cloud_element" nor "vfd_item" also falls through every branch and does
            // nothing.
            if (deviceOrNodeKey != null && mirrorDeviceNaturalKey != null) {
                // Check the type of the deviceOrNodeKey. This API supports only
                // node type or device type
                if ("cloud_element".equals(deviceOrNodeKey
                        .getType())) {
                    Node node = (Node) pluginRegistry
                            .findEntity(deviceOrNodeKey);
                    // Both lookups run before either null check, so when both are missing only the
                    // missing Node is reported.
                    MirrorDeviceNodeData mirrorNode = mirrorRecon
                            .getMirrorDeviceNodeData(mirrorDeviceNaturalKey);
                    if (node == null) {
                        throw new VndPersistenceException(String.format(
                                "Could not correlate %s with %s. Could not " +
                                        "find NRM Node for %s",
                                deviceOrNodeKey.toString(),
                                mirrorDeviceNaturalKey,
                                deviceOrNodeKey.toString()));
                    } else if (mirrorNode == null) {
                        throw new VndPersistenceException(String.format(
                                "Could not correlate %s with %s. Could not " +
                                        "find MirrorDeviceNodeData for %s",
                                deviceOrNodeKey.toString(),
                                mirrorDeviceNaturalKey, mirrorDeviceNaturalKey));
                    }
                    correlateNode(node, mirrorNode);
                } else if ("vfd_item"
                        .equals(deviceOrNodeKey.getType())) {
                    Device device =
                            (Device) (pluginRegistry.findEntity(deviceOrNodeKey));
                    if (device == null) {
                        throw new VndPersistenceException(String.format(
                                "Could not correlate %s with %s. Could not find" +
                                        " NRM Device for %s",
                                deviceOrNodeKey.toString(),
                                mirrorDeviceNaturalKey,
                                deviceOrNodeKey.toString()));
                    }
                    // The concrete device class picks the path: Chassis is tested before Stack,
                    // and any other Device subtype is rejected below.
                    if (device instanceof Chassis) {
                        MirrorDeviceChassisData mirrorChassis =
                                mirrorRecon.getMirrorDeviceChassisData(
                                        mirrorDeviceNaturalKey);
                        // A natural key that begins with "NcmElementDimension|" marks a chassis
                        // inside a stack, which is correlated by its mirror element key. Any other
                        // prefix is treated as a standalone chassis and correlated by its mirror
                        // device key.
                        boolean isStackable =
                                mirrorDeviceNaturalKey
                                        .startsWith("NcmElementDimension|");
                        if (mirrorChassis == null) {
                            throw new VndPersistenceException(String.format(
                                    "Could not correlate %s with %s. Could not " +
                                            "find MirrorDeviceChassisData for %s",
                                    deviceOrNodeKey.toString(),
                                    mirrorDeviceNaturalKey,
                                    mirrorDeviceNaturalKey));
                        }
                        if (!isStackable) { // just a single chassis

                            correlateChassisWithDeviceKey(
                                    (Chassis) device, mirrorChassis);
                        } else {
                            correlateChassisWithElementKey(
                                    (Chassis) device, mirrorChassis);
                        }

                    } else if (device instanceof Stack) {
                        MirrorDeviceStackData mirrorStack =
                                mirrorRecon.getMirrorDeviceStackData(
                                        mirrorDeviceNaturalKey);
                        if (mirrorStack == null) {
                            throw new VndPersistenceException(String.format(
                                    "Could not correlate %s with %s. Could not " +
                                            "find MirrorDeviceStackData for %s",
                                    deviceOrNodeKey.toString(),
                                    mirrorDeviceNaturalKey,
                                    mirrorDeviceNaturalKey));
                        }
                        correlateStack((Stack) device, mirrorStack);

                    } else {
                        throw new VndPersistenceException(String.format(
                                "Could not correlate %s with %s. Device is not" +
                                        " a chassis or stack.",
                                deviceOrNodeKey.toString(),
                                mirrorDeviceNaturalKey));
                    }
                }
            }
        } catch (CorrelationConflictException e) {
            log.info("correlate - error while correlating "
                    + deviceOrNodeKey + " with mirror device "
                    + mirrorDeviceNaturalKey + " - " + e.getMessage(), e);
            throw new VndPersistenceException("Error correlating "
                    + deviceOrNodeKey + " with mirror device "
                    + mirrorDeviceNaturalKey + " - " + e.getMessage(), e);
        }
    }

    /*
     * Given a nrm node and the mirror node data, correlates the two to each
     * other
     */
    private void correlateNode(Node node, MirrorDeviceNodeData mirrorNode)
            throws CorrelationConflictException {
        // A node is correlated to the device key of its mirror record, not to an element key.
        String ncmDeviceKey = mirrorNode.getNcmDeviceKey();
        mirrorRecon.correlateNode(node.getKey(), ncmDeviceKey);
    }

    /*
     * Given a nrm card and the mirror card data, first correlates the two
     * cards to each other. Then using the children cards of both of them,
     * correlates the children
     */
    private void correlateCard(Card card, MirrorCardData mirrorCard)
            throws CorrelationConflictException {
        // The card is written first, then its sub-cards are paired with the mirror sub-cards. The
        // pairing passes A as the mirror card and B as the inventory card. Each model-matching
        // pair recurses, so the recursion depth follows the card nesting depth, and unmatched or
        // model-mismatched children stay uncorrelated.
        mirrorRecon.correlateCard(card.getKey(), mirrorCard.getNcmElementKey());
        List<Pair<MirrorCardData, Card>> matchedPairs =
                CardListReconcilerImpl
                        .matchCards(getChildrenCards(mirrorCard),
                                getChildrenCards(card), true);
        for (Pair<MirrorCardData, Card> matchedPair : matchedPairs) {
            Card matchedNrmCard = matchedPair.getB();
            MirrorCardData matchedMirrorCard = matchedPair.getA();

            // Only correlate matched pairs whose card models match.
            if (CardListReconcilerImpl.cardModelMatches(matchedNrmCard,
                    matchedMirrorCard)) {
                correlateCard(matchedPair.getB(), matchedPair.getA());
            }
        }
    }

    /*
     * Given an nrm chassis and the mirror data, first correlates the two
     * devices to each other. Then, using the card children of both of them,
     * next correlates the cards.
     */
    private void correlateChassisWithDeviceKey(Chassis chassis,
                                    MirrorDeviceChassisData mirrorDevice)
            throws CorrelationConflictException {
        // A standalone chassis is correlated by the mirror device key with the flag set to false.
        // The element-key variant below passes true instead.
        mirrorRecon.correlateDevice(chassis.getKey(),
                mirrorDevice.getNcmDeviceKey(), false);
        List<Pair<MirrorCardData, Card>> matchedPairs =
                CardListReconcilerImpl
                        .matchCards(getChildrenCards(mirrorDevice),
                                getChildrenCards(chassis), true);
        for (Pair<MirrorCardData, Card> matchedPair : matchedPairs) {
            Card matchedNrmCard = matchedPair.getB();
            MirrorCardData matchedMirrorCard = matchedPair.getA();

            // Only correlate matched pairs whose card models match.
            if (CardListReconcilerImpl.cardModelMatches(matchedNrmCard,
                    matchedMirrorCard)) {
                correlateCard(matchedPair.getB(), matchedPair.getA());
            }
        }
    }

    private Set<MirrorCardData> getChildrenCards(MirrorDeviceChassisData mirrorDevice) {
        // Copying into a fresh HashSet turns a null card list into an empty set for the matcher.
        // It also collapses entries that are equal under MirrorCardData's equals and hashCode.
        Set<MirrorCardData> children = new HashSet<MirrorCardData>();
        if (mirrorDevice.getCards() != null) {
            children.addAll(mirrorDevice.getCards());
        }
        return children;
    }

    private Set<MirrorCardData> getChildrenCards(MirrorCardData mirrorDevice) {
        Set<MirrorCardData> children = new HashSet<MirrorCardData>();
        if (mirrorDevice.getSubCards() != null) {
            children.addAll(mirrorDevice.getSubCards());
        }
        return children;
    }

    // Same null-to-empty copy for a stack's chassis, feeding
    // ChassisListReconcilerImpl.matchDevices.
    private Set<MirrorDeviceChassisData> getChildrenChassis(MirrorDeviceStackData mirrorStack) {
        Set<MirrorDeviceChassisData> children = new HashSet<MirrorDeviceChassisData>();
        if (mirrorStack.getChassis() != null) {
            children.addAll(mirrorStack.getChassis());
        }
        return children;
    }

    // Child lookups on the inventory side are delegated to the reconcilers' static helpers, so
    // both sides of each match are gathered the same way for correlate and uncorrelate.
    private Set<Card> getChildrenCards(Device c) {
        return CardListReconcilerImpl.getChildrenCards(c);
    }

    private Set<Chassis> getChildrenChassis(Stack s) {
        return ChassisListReconcilerImpl.getChildrenChassis(s);
    }

    /*
     * Given an nrm chassis and the mirror data, first correlates the two
     * devices to each other. Then, using the card children of both of them,
     * next correlates the cards.
     */
    private void correlateChassisWithElementKey(Chassis chassis,
                                      MirrorDeviceChassisData mirrorDevice)
            throws CorrelationConflictException {
        String ncmElementKey = mirrorDevice.getNcmElementKey();
        // The chassis is correlated by the mirror element key with the flag set to true. After
        // that, card matching proceeds exactly as in correlateChassisWithDeviceKey.
        mirrorRecon
                .correlateDevice(chassis.getKey(), ncmElementKey, true);
        List<Pair<MirrorCardData, Card>> matchedPairs =
                CardListReconcilerImpl
                        .matchCards(getChildrenCards(mirrorDevice),
                                getChildrenCards(chassis), true);
        for (Pair<MirrorCardData, Card> matchedPair : matchedPairs) {
            Card matchedNrmCard = matchedPair.getB();
            MirrorCardData matchedMirrorCard = matchedPair.getA();

            // Only correlate matched pairs whose card models match.
            if (CardListReconcilerImpl.cardModelMatches(matchedNrmCard,
                    matchedMirrorCard)) {
                correlateCard(matchedPair.getB(), matchedPair.getA());
            }
        }
    }

    /*
     * Given an nrm stack and the mirror data, first correlates the two devices
     * to each other. Then, using the chassis children of both of them, next
     * correlates the chassis.
     *
     */
    private void correlateStack(Stack stack, MirrorDeviceStackData mirrorStack)
            throws CorrelationConflictException {

        // The stack itself uses its mirror device key. Each model-matching child chassis then goes
        // through the element-key path, the same one a directly correlated stackable chassis
        // takes.
        mirrorRecon.correlateDevice(stack.getKey(),
                mirrorStack.getNcmDeviceKey(), false);
        List<Pair<MirrorDeviceChassisData, Chassis>> matchedPairs =
                ChassisListReconcilerImpl
                        .matchDevices(getChildrenChassis(mirrorStack),
                                getChildrenChassis(stack), true);
        for (Pair<MirrorDeviceChassisData, Chassis> matchedPair : matchedPairs) {
            Chassis matchedNrmChassis = matchedPair.getB();
            MirrorDeviceChassisData matchedMirrorChassis = matchedPair.getA();

            // Only correlate matched pairs whose chassis models match.
            if (ChassisListReconcilerImpl.chassisModelMatches(matchedNrmChassis,
                    matchedMirrorChassis)) {
                correlateChassisWithElementKey(matchedNrmChassis, matchedMirrorChassis);
            }
        }
    }

    @Override
    public void correlate(Map<Key, String> correlationMap, boolean ignoreError)
            throws VndPersistenceException {

        // Entries are processed in the map's own iteration order. Without ignoreError the first
        // failure stops the batch, leaving earlier entries correlated. With it, each failure is
        // logged twice: once at error level without the trace, and once at info level with the
        // trace.
        for (Map.Entry<Key, String> mapEntry : correlationMap.entrySet()) {
            try {
                correlate(mapEntry.getKey(), mapEntry.getValue());
            } catch (VndPersistenceException e) {
                if (!ignoreError) {
                    throw e;
                } else {
                    log.error("correlate - Error while correlating "
                            + mapEntry.getKey() + " with mirror device "
                            + mapEntry.getValue() + " - " + e.getMessage());
                    log.info("correlate - Error while correlating "
                            + mapEntry.getKey() + " with mirror device "
                            + mapEntry.getValue() + " - " + e.getMessage()
                            + " Stack trace: ", e);
                }
            }
        }
    }

    @Override
    public void uncorrelate(String ncmKey) {
        // Unlike the Key overload, this passes the mirror-side key straight through without
        // walking any hierarchy.
        mirrorRecon.uncorrelate(ncmKey);
    }

    @Override
    public void uncorrelate(Key key) {
        // An entity that was not found, or whose class is none of the four below, fails every
        // instanceof test, and the call does nothing. Stack is tested before Chassis, so the first
        // matching branch wins.
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent instanceof Node) {
            uncorrelateNode( (Node) ent, true);
        } else if (ent instanceof Stack) {
            uncorrelateStack((Stack) ent, true);
        } else if (ent instanceof Chassis) {
            uncorrelateChassis((Chassis) ent, true);
        } else if (ent instanceof Card) {
            uncorrelateCard((Card) ent, true);
        }
    }

    /*
     * Uncorrelate stack and its child entities.
     */
    private void uncorrelateStack(Stack stack, boolean uncorrelateTiedNodes) {
        // First uncorrelate the stack itself
        mirrorRecon.uncorrelate(stack.getKey());

        // Recursively go through all the children
        for (Chassis chassis : ChassisListReconcilerImpl.getChildrenChassis(stack)) {
            // Children are always walked with true, so the nodes tied to each chassis are freed
            // even when this stack was reached from a node with the flag off.
            uncorrelateChassis(chassis, true);
        }

        // Uncorrelate the tied nodes.
        if (uncorrelateTiedNodes) {
            for (Node node : getTiedNodes(stack)) {
                // Passing false stops the node from walking back into its tied devices, which
                // would revisit this stack.
                uncorrelateNode(node, false);
            }
        }
    }

    /*
     * Uncorrelate the chassis and its child entities.
     */
    private void uncorrelateChassis(Chassis chassis, boolean uncorrelateTiedNodes) {
        // First uncorrelate the chassis itself
        mirrorRecon.uncorrelate(chassis.getKey());

        // Recursively go through all the children
        for (Card childCard : CardListReconcilerImpl.getChildrenCards(chassis)) {
            // Child cards are walked with true, so nodes tied to the cards are uncorrelated
            // regardless of this chassis's own flag.
            uncorrelateCard(childCard, true);
        }

        // Uncorrelate the tied nodes.
        if (uncorrelateTiedNodes) {
            for (Node node : getTiedNodes(chassis)) {
                uncorrelateNode(node, false);
            }
        }
    }

    /*
     * Uncorrelate the card and all the card children.
     */
    private void uncorrelateCard(Card card, boolean uncorrelateTiedNodes) {
        // First uncorrelate the top level card itself
        mirrorRecon.uncorrelate(card.getKey());

        /*
         * Recursively go through all the children and uncorrelate them. Also
         * uncorrelate their associated nodes.
         */
        for (Card childCard : CardListReconcilerImpl.getChildrenCards(card)) {
            // Recurses through every nesting level of cards, each level also freeing its tied
            // nodes.
            uncorrelateCard(childCard, true);
        }

        // Uncorrelate the tied nodes.
        if (uncorrelateTiedNodes) {
            // Only the nodes tied to this card are freed here. Nodes tied to sub-cards are handled
            // inside the recursive calls above.
            for (Node node : getTiedNodes(card)) {
                uncorrelateNode(node, false);
            }
        }
    }

    /*
     * Uncorrelates the node and, optionally, the devices tied to it.
     */
    void uncorrelateNode(Node node, boolean uncorrelateTiedDevices) {
        mirrorRecon.uncorrelate(node.getKey());

        /*
         * Go through all the devices tied to this node and get uncorrelated.
         */
        if (uncorrelateTiedDevices) {
            // Each tied device is walked with false, but its children are still walked with true.
            // For example, uncorrelating node N tied to chassis C, whose card K is tied to node M,
            // frees N, C, K and M. M's own other devices are not visited.
            for (Device dev : getTiedDevices(node)) {
                if (dev instanceof Chassis) {
                    uncorrelateChassis((Chassis) dev, false);
                } else if (dev instanceof Stack) {
                    uncorrelateStack((Stack) dev, false);
                } else if (dev instanceof Card) {
                    uncorrelateCard((Card) dev, false);
                }
            }
        }
    }

    /*
     * Returns the correlatable devices tied to the node.
     */
    private List<Device> getTiedDevices(Node node) {
        // Only devices that implement ICorrelatable are returned, so other tied devices are left
        // out of the walk.
        List<Device> tiedDevices = new ArrayList<Device>();
        for (NodeDeviceTie tie : node.getNodeDeviceTies()) {
            Device dev = tie.getDevice();
            if ( dev instanceof ICorrelatable ) {
                tiedDevices.add(dev);
            }
        }

        return tiedDevices;
    }

    // Every tie contributes its node, with no filtering or de-duplication. A node tied twice to
    // the same device is uncorrelated twice.
    private List<Node> getTiedNodes(Device device) {
        List<Node> tiedNodes = new ArrayList<Node>();
        for (NodeDeviceTie tie : device.getNodeDeviceTies()) {
            tiedNodes.add(tie.getNode());
        }
        return tiedNodes;
    }

}
