/*
 * Works out cable connections between two pieces of equipment by feeding facts to Drools rule
 * sessions and an optimizer. autoCableOneToOne gathers the unconnected end points on each side,
 * including those of devices placed inside, and lets rules set their priorities from refinements.
 * It then asks rules for Compatible facts from connector types, cable models and distance. Those
 * scores feed a coster that the optimizer uses to choose how many connections to make per
 * connector-type pair, and the pairs are then matched to sorted end points. Each rule call takes a
 * session from the rulebase and disposes it after firing. The class also builds connector pool
 * maps and creates missing cable models from the library.
 */
package com.dalvevan.vnd.rulebase;

import com.google.inject.Inject;
import com.dalvevan.api.vfd.dto.facility.Gender;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vfd.library.LibrarySearchFilter;
import com.dalvevan.security.RulebaseDroolsLocal;
import com.dalvevan.vfd.ConnectorPair;
import com.dalvevan.vfd.DeviceConnectorPool;
import com.dalvevan.vfd.PatchPanelConnectorPool;
import com.dalvevan.vfd.Refinement;
import com.dalvevan.vfd.VfdItemLocatorLocal;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.JunctionArray;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.facility.IVolumetric;
import com.dalvevan.vfd.entity.model.CableConnector;
import com.dalvevan.vfd.entity.model.CableConnectorAsg;
import com.dalvevan.vfd.entity.model.CableModel;
import com.dalvevan.vfd.entity.model.ConnectorType;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.Junction;
import com.dalvevan.vfd.entity.model.JunctionArrayModel;
import com.dalvevan.vfd.entity.model.JunctionConnector;
import com.dalvevan.vfd.entity.model.PortConnector;
import com.dalvevan.vfd.entity.model.PortConnectorAsg;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.model.VfdModel;
import com.dalvevan.vfd.entity.placement.DevicePlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vfd.library.LibraryLocal;
import com.dalvevan.vnd.entity.facility.CableModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.DeviceFacadeLocal;
import com.dalvevan.vnd.entity.facility.JunctionArrayFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdModelFacadeLocal;
import com.dalvevan.vnd.rulebase.facts.wiring.CableFact;
import com.dalvevan.vnd.rulebase.facts.wiring.Compatible;
import com.dalvevan.vnd.rulebase.facts.wiring.DeviceWiringPlan;
import com.dalvevan.vnd.rulebase.facts.wiring.DistanceFact;
import com.dalvevan.vnd.rulebase.facts.wiring.EndPoint;
import com.dalvevan.vnd.rulebase.facts.wiring.PatchPanelWiringPlan;
import com.dalvevan.vnd.rulebase.facts.wiring.PortConnectorType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;
import org.drools.ObjectFilter;
import org.drools.common.DefaultFactHandle;
import org.drools.runtime.StatefulKnowledgeSession;
import org.drools.runtime.rule.FactHandle;

@Stateless
public class WiringRulebaseDrools implements WiringRulebaseLocal {
	private static final Logger log = Logger.getLogger(WiringRulebaseDrools.class);

	@EJB
    @Inject
	RulebaseDroolsLocal rulebase;

	@EJB
	@Inject
	private ConnectionMappingOptimizerLocal optimizer;

	@EJB
	@Inject
	private CableModelFacadeLocal cableModelFacade;

	@EJB
	@Inject
	private LibraryLocal library;

	@EJB
	@Inject
	private VfdModelFacadeLocal vfdModelFacade;

	@EJB
	@Inject
	private VfdItemLocatorLocal itemLocator;

	@EJB
	@Inject
	private DeviceFacadeLocal deviceFacade;

	@EJB
	@Inject
	private JunctionArrayFacadeLocal junctionArrayFacade;

	/**
	 * Sorts pair counts by ascending coster cost, then by descending count. For example, two pairs
	 * both costing 0.5 with counts 3 and 5 come out with the count-5 pair first, and any
	 * lower-cost pair comes before both.
	 */
	static class PairCountComparator implements Comparator<PairCount> {
		private final CompatibilityCoster coster;

		public PairCountComparator(CompatibilityCoster coster) {
			this.coster = coster;
		}

		@Override
		public int compare(PairCount o1, PairCount o2) {
			Double cost1 = this.coster.cost(o1.getCodeA(), o1.getCodeZ());
			Double cost2 = this.coster.cost(o2.getCodeA(), o2.getCodeZ());
			if (cost1 < cost2)
				return -1;
			else if (cost1 > cost2)
				return 1;

			int count1 = o1.getCount();
			int count2 = o2.getCount();
			if (count1 < count2)
				return 1;
			else if (count1 > count2)
				return -1;
			else
				return 0;
		}
	}

	/**
	 * Accepts session objects whose class is the target or a subclass of it; execute uses it to
	 * read EndPoint or Compatible facts back out of a session.
	 */
	static class ObjectTypeFilter implements ObjectFilter {
		private final Class<?> target;

		public ObjectTypeFilter(Class<?> target) {
			this.target = target;
		}

		public boolean accept(Object arg0) {
			return this.target.isAssignableFrom(arg0.getClass());
		}

	}

	/**
	 * Builds two nested lookups, codeA then codeZ, from the Compatible facts: one for the score
	 * and one for the cable model. Entries are directional: a fact for (A, Z) does not make (Z, A)
	 * known. If two facts share the same pair, the one iterated later overwrites the other.
	 */
	static class FactBasedCompatibilityCoster implements CompatibilityCoster {
		private final Map<PortConnectorType, Map<PortConnectorType, Double>> costMap;
		private final Map<PortConnectorType, Map<PortConnectorType, CableModel>> cableModelMap;

		public FactBasedCompatibilityCoster(Set<Compatible> compatibilityList) {
			this.costMap = new HashMap<PortConnectorType, Map<PortConnectorType, Double>>();
			this.cableModelMap = new HashMap<PortConnectorType, Map<PortConnectorType, CableModel>>();

			for (Compatible compatible : compatibilityList) {
				PortConnectorType codeA = compatible.getConnectorType1();
				PortConnectorType codeZ = compatible.getConnectorType2();

				Map<PortConnectorType, Double> map2 = this.costMap.get(codeA);
				if (map2 == null) {
					map2 = new HashMap<PortConnectorType, Double>();
					this.costMap.put(codeA, map2);
				}
				map2.put(codeZ, compatible.getScore());

				Map<PortConnectorType, CableModel> map3 = this.cableModelMap.get(codeA);
				if (map3 == null) {
					map3 = new HashMap<PortConnectorType, CableModel>();
					this.cableModelMap.put(codeA, map3);
				}
				map3.put(codeZ, compatible.getCableModel());
			}
		}

		@Override
		public Double cost(PortConnectorType codeA, PortConnectorType codeZ) {
			Map<PortConnectorType, Double> map2 = this.costMap.get(codeA);
			if (map2 != null && map2.containsKey(codeZ)) {
				double cost = map2.get(codeZ);
				// differing connector types never count as free
				if (cost < 1.0e-9 && !codeA.equals(codeZ))
					cost = 0.01;
				return cost;
			}

			return null;
		}

		@Override
		public CableModel cableModel(PortConnectorType codeA, PortConnectorType codeZ) {
			Map<PortConnectorType, CableModel> map2 = this.cableModelMap.get(codeA);
			if (map2 != null)
				return map2.get(codeZ);
			else
				return null;
		}
	}

	/**
	 * One row of the optimizer result: the two connector types, how many connections to make
	 * between them, and the cable model to use.
	 */
	static class PairCount {
		private final PortConnectorType codeA;
		private final PortConnectorType codeZ;
		private final CableModel cableModel;
		private int count;

		public PairCount(PortConnectorType codeA, PortConnectorType codeZ, int count, CableModel cableModel) {
			super();
			this.codeA = codeA;
			this.codeZ = codeZ;
			this.cableModel = cableModel;
			this.count = count;
		}

		public int getCount() {
			return this.count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public PortConnectorType getCodeA() {
			return this.codeA;
		}

		public PortConnectorType getCodeZ() {
			return this.codeZ;
		}

		public CableModel getCableModel() {
			return this.cableModel;
		}

		@Override
		public String toString() {
			return "PairCount [cableModel=" + this.cableModel + ", codeA=" + this.codeA + ", codeZ=" + this.codeZ
					+ ", count=" + this.count + "]";
		}

	}

	/**
	 * Inserts a plan that holds both collections and fires the rules, which fill the plan's pool
	 * map. The plan is kept as a local reference, so its map can still be returned after the
	 * session is disposed.
	 */
	@Override
	public Map<JunctionConnector, PatchPanelConnectorPool> getPatchPanelConnectorPools(
			Collection<JunctionConnector> connectors, Collection<PatchPanel> patchPanels) {
		log.debug("Using drools to get patch panel connector pool map");

		StatefulKnowledgeSession sess = rulebase.getWiringRulesSession();

		PatchPanelWiringPlan patchPanelWiringPlan = new PatchPanelWiringPlan(patchPanels,
				connectors);
		sess.insert(patchPanelWiringPlan);
		sess.fireAllRules();
		sess.dispose();
		return patchPanelWiringPlan.getPoolMap();
	}

	/**
	 * Same flow as the patch panel variant, using a device plan over the given devices and port
	 * connectors.
	 */
	@Override
	public Map<PortConnector, DeviceConnectorPool> getDeviceConnectorPools(Collection<PortConnector> connectors,
			Collection<Device> devices) {
		log.debug("Using drools to get device connector pool map");

		StatefulKnowledgeSession sess = rulebase.getWiringRulesSession();

		DeviceWiringPlan deviceWiringPlan = new DeviceWiringPlan(devices, connectors);
		sess.insert(deviceWiringPlan);
		sess.fireAllRules();
		sess.dispose();
		return deviceWiringPlan.getPoolMap();
	}

	/**
	 * Inserts the facts in list order, fires the rules, and copies out every session object the
	 * filter accepts. The copy is taken before dispose because fact handles belong to the session.
	 * Results go into a HashSet, so objects equal to each other collapse into one.
	 */
	Set<?> execute(List<Object> facts, ObjectFilter filter) {
		StatefulKnowledgeSession sess = rulebase.getWiringRulesSession();

		for (Object fact : facts) {
			sess.insert(fact);
		}

		sess.fireAllRules();

		Set<Object> result = new HashSet<Object>();
		for (FactHandle h : sess.getFactHandles(filter)) {
			result.add(((DefaultFactHandle) h).getObject());
		}

		sess.dispose();
		return result;
	}

	/**
	 * Same as the filtered variant, but reads nothing back; callers rely only on side effects of
	 * the rules on the inserted objects.
	 */
	void execute(List<Object> facts) {
		StatefulKnowledgeSession sess = rulebase.getWiringRulesSession();

		for (Object fact : facts) {
			sess.insert(fact);
		}

		sess.fireAllRules();
		sess.dispose();
	}

	/**
	 * Holds the class lock, so two callers in the same JVM cannot both see a model as missing and
	 * create it twice. Only the highest library version of each reference is checked. If the
	 * library has reference R in versions 1 and 3 and the database has R:1, this creates R:3.
	 */
	void initCableModels() {
		synchronized (WiringRulebaseDrools.class) {
			log.debug("initializing cable models");
			Map<String, String> cableModelsAvailable = getLibraryCablesAvailable();
			Set<String> cableModelsExisting = getCableModelsExisting();

			for (Entry<String, String> entry : cableModelsAvailable.entrySet()) {
				String availableReference = entry.getKey();
				String availableVersion = entry.getValue();
				if (!cableModelsExisting.contains(availableReference + ":" + availableVersion)) {
					log.debug("initCableModels: add cable model " + availableReference + ", ver " + availableVersion);
					vfdModelFacade.findOrCreate(availableReference, availableVersion);
				}
			}
		}
	}

	/**
	 * Builds keys as "reference:version", which must match the key format checked in
	 * initCableModels.
	 */
	private Set<String> getCableModelsExisting() {
		Set<String> modelRefs = new HashSet<String>();
		for (CableModel model : cableModelFacade.findAll()) {
			modelRefs.add(model.getLibraryReference() + ":" + model.getVersion());
		}
		return modelRefs;
	}

	// keeps the highest version found for each library reference
	private Map<String, String> getLibraryCablesAvailable() {
		Map<String, String> libraryRefs = new HashMap<String, String>();
		// On the first sighting of a reference the old string is null, parsing fails and the
		// version becomes -99999 with no warning, so any parseable version wins.
		for (SpecDescriptionKey desc : library.listSpecDescriptions(LibrarySearchFilter.createCableFilter(null))) {
			String libraryReference = desc.getLibraryReference();
			String oldVersionString = libraryRefs.get(libraryReference);
			int oldVersion;
		    try {
		        oldVersion = Integer.parseInt(oldVersionString); 
		    } catch (Exception e) {
		        oldVersion = -99999;
		        if (oldVersionString != null) {
		            log.warn("initCableModels: version cannot be converted to an integer: " + oldVersionString);
		        }
		    }
			String newVersionString = desc.getVersion();
			int newVersion;
            try {
                newVersion = Integer.parseInt(newVersionString); 
            } catch (Exception e) {
                // An unparseable new version is compared as 1, but the raw string is what gets
                // stored. If "A" is stored first and "2" comes later, "A" parses to -99999, so "2"
                // replaces it.
                newVersion = 1; 
                log.warn("initCableModels: version cannot be converted to an integer: " + newVersionString);
            }

            // Strictly greater is required, so of two equal versions the first one seen stays.
            if (oldVersion < newVersion) {
				libraryRefs.put(libraryReference, newVersionString);
            }
		}
		return libraryRefs;
	}

	/**
	 * Adds each distinct connector type once, also skipping types already in facts, by equals and
	 * hashCode.
	 */
	void addPortConnectors(Collection<EndPoint> endPoints, List<Object> facts) {
		Set<Object> inserted = new HashSet<Object>(facts);
		for (EndPoint p : endPoints) {
			PortConnectorType pct = p.getPortConnectorType();
			if (!inserted.contains(pct)) {
				facts.add(pct);
				inserted.add(pct);
			}
		}
	}

	/**
	 * Only cable models with at least two connector assignments become facts. The first two from
	 * the set's iterator become the A and Z ends, so which end is which follows set iteration
	 * order, and any further assignments are ignored.
	 */
	void addCableModels(List<Object> facts) {
		List<CableModel> cables = cableModelFacade.findAll();
		for (CableModel cm : cables) {
			Set<CableConnectorAsg> asgs = cm.getCableConnectorAsgs();
			CableConnector cableConnector;
			if (asgs.size() > 1) {
				ConnectorType connA, connZ;
				Gender genderA, genderZ;
				Iterator<CableConnectorAsg> iterator = asgs.iterator();
				cableConnector = iterator.next().getCableConnector();
				connA = cableConnector.getConnectorType();
				genderA = cableConnector.getGender();

				cableConnector = iterator.next().getCableConnector();
				connZ = cableConnector.getConnectorType();
				genderZ = cableConnector.getGender();

				facts.add(new CableFact(cm, connA, connZ, genderA, genderZ));
			}
		}
	}

	/**
	 * Equipment without a model adds only the end points of nested equipment. Each DevicePlacement
	 * in the content is followed recursively, so devices placed inside devices are included too.
	 */
	Set<EndPoint> getEndPoints(Equipment equipment) {
		VfdModel model = equipment.getModel();
		Set<EndPoint> endPoints = new HashSet<EndPoint>();
		if (model != null) {
			if (model instanceof DeviceModel)
				getEndPointsForDevice((Device) equipment, (DeviceModel) model, endPoints);
			else if (model instanceof JunctionArrayModel)
				getEndPointsForJunctionArray((JunctionArray) equipment, (JunctionArrayModel) model, endPoints);
		}

        for (VfdItemPlacement placement : equipment.getContent()) {
			if (placement instanceof DevicePlacement) {
				endPoints.addAll(getEndPoints((Equipment) placement.getItem()));
			}
		}
		return endPoints;
	}

	/**
	 * Only connectors the facade reports as not connected become end points; the type is built
	 * without port types.
	 */
	private void getEndPointsForJunctionArray(JunctionArray junctionArray, JunctionArrayModel model,
			Set<EndPoint> endPoints) {
		for (Junction j : model.getJunctions()) {
			for (JunctionConnector connector : j.getJunctionConnectors()) {
				if (!junctionArrayFacade.isConnected(junctionArray, connector)) {
					PortConnectorType portConnectorType = new PortConnectorType(connector.getConnectorType(),
							connector.getGender(), connector.getFace());
					endPoints.add(new EndPoint(junctionArray, connector, portConnectorType));
				}
			}
		}
	}

	/**
	 * Port types go into the type, so the same connector on ports of different kinds yields
	 * distinct types that are counted and matched apart.
	 */
	private void getEndPointsForDevice(Device device, DeviceModel model, Set<EndPoint> endPoints) {
		for (PortDescription port : model.getPorts()) {
			for (PortConnectorAsg asg : port.getPortConnectorAsgs()) {
				PortConnector connector = asg.getPortConnector();
				if (!deviceFacade.isConnected(device, connector)) {
					PortConnectorType portConnectorType = new PortConnectorType(port.getPortTypes(),
		                    connector.getConnectorType(), connector.getGender(), connector.getFace());
					endPoints.add(new EndPoint(device, connector, portConnectorType));
				}
			}
		}
	}

	/**
	 * For equipment named X and Y this gives "X - Y".
	 */
	private String makeCableName(Equipment e1, Equipment e2) {
		return String.format("%s - %s", e1.getName(), e2.getName());
	}

	/**
	 * Keeps end points whose type exactly equals code and sorts them by EndPoint's natural
	 * ordering; that order decides which connectors are used first when pairing.
	 */
	private List<EndPoint> getSortedEndPoints(Set<EndPoint> endPoints, PortConnectorType code) {
		List<EndPoint> filtered = new ArrayList<EndPoint>();
		for (EndPoint ep : endPoints)
			if (ep.getPortConnectorType().equals(code))
				filtered.add(ep);
		Collections.sort(filtered);
		return filtered;
	}

	/**
	 * Flattens the optimizer's nested map into rows, one per (codeA, codeZ) entry, then sorts them
	 * with the cost-then-count comparator.
	 */
	private List<PairCount> getSortedPairCounts(Map<PortConnectorType, Map<PortConnectorType, ConnectionPool>> countMap,
			CompatibilityCoster coster) {
		List<PairCount> pairCounts = new ArrayList<PairCount>();
		for (Entry<PortConnectorType, Map<PortConnectorType, ConnectionPool>> e : countMap.entrySet()) {
			for (Entry<PortConnectorType, ConnectionPool> e2 : e.getValue().entrySet())
				pairCounts.add(new PairCount(e.getKey(), e2.getKey(), e2.getValue().getCount(), e2.getValue()
						.getCableModel()));
		}
		Collections.sort(pairCounts, new PairCountComparator(coster));
		return pairCounts;
	}

	/**
	 * Rules may change the priorities of the end points; the set returned is read back from the
	 * session, with the refinement facts left out by the filter.
	 */
	Set<EndPoint> setEndPointPriorities(Set<EndPoint> endPoints, Collection<Refinement> refinements) {
		List<Object> facts = new ArrayList<Object>();
		facts.addAll(endPoints);
		facts.addAll(refinements);

		return (Set<EndPoint>) this.execute(facts, new ObjectTypeFilter(EndPoint.class));
	}

	/**
	 * Types X, X, Y give {X=2, Y=1}; the optimizer uses these as the supply on each side.
	 */
	private Map<PortConnectorType, Integer> countAvailPortConnectors(Set<EndPoint> endPoints) {
		Map<PortConnectorType, Integer> counts = new HashMap<PortConnectorType, Integer>();
		for (EndPoint ep : endPoints) {
			PortConnectorType code = ep.getPortConnectorType();
			Integer count = counts.get(code);
			if (count == null)
				counts.put(code, 1);
			else
				counts.put(code, count + 1);
		}

		return counts;
	}

	/**
	 * Fact set: the distinct connector types from both sides, one CableFact per cable model that
	 * has two or more connector assignments, the refinements, and the distance between the two
	 * pieces of equipment. The rules derive Compatible facts from these.
	 */
	private Set<Compatible> getCompatibilityList(Equipment equipmentA, Equipment equipmentZ, Set<EndPoint> endPointsA,
			Set<EndPoint> endPointsZ, Collection<Refinement> refinements) {
		List<Object> facts = new ArrayList<Object>();
		addPortConnectors(endPointsA, facts);
		addPortConnectors(endPointsZ, facts);
		addCableModels(facts);
		facts.addAll(refinements);
		facts.add(new DistanceFact(this.cablingDistanceBetween(equipmentA, equipmentZ)));

        if (log.isDebugEnabled()) {
            log.debug("getCompatibilityList: facts:");
            for (Object fact : facts) {
                log.debug("\t" + fact);
            }
        }

		return (Set<Compatible>) this.execute(facts, new ObjectTypeFilter(Compatible.class));
	}

	/**
	 * Volumetric equipment uses its parametric anchor at (0.5, 0.5, 0.0); other equipment uses the
	 * local origin. The point is then mapped to plan coordinates by the locator.
	 */
	private Point3d getEquipmentPoint(Equipment e) {
		Point3d center = new Point3d(0.0, 0.0, 0.0);
		if (e instanceof IVolumetric) {
			IVolumetric v = (IVolumetric) e;
			center = new Point3d(v.getParametricAnchorPoint(0.5, 0.5, 0.0));
		}

		return itemLocator.locationOnPlan(e, center);
	}

	private double cablingDistanceBetween(Equipment equipment1, Equipment equipment2) {
		Point3d p1 = getEquipmentPoint(equipment1);
		Point3d p2 = getEquipmentPoint(equipment2);

		return cablingDistanceBetween(p1, p2);
	}

	/**
	 * Straight-line Euclidean distance; (0,0,0) to (3,4,0) gives 5.
	 */
	private double cablingDistanceBetween(Point3d p1, Point3d p2) {
		return p1.distance(p2);
	}

	/**
	 * Walks the pairs in sorted order and, for each, pairs the first count end points of each side
	 * index by index. It requires each filtered list to hold at least count entries, or get
	 * throws. It also mutates the caller's sets.
	 */
	List<ConnectorPair> getConnectionList(Set<EndPoint> endPointsA, Set<EndPoint> endPointsZ,
			List<PairCount> pairCounts) {
		List<ConnectorPair> connectionList = new ArrayList<ConnectorPair>();
		for (PairCount pairCount : pairCounts) {
			PortConnectorType codeA = pairCount.getCodeA();
			PortConnectorType codeZ = pairCount.getCodeZ();

			List<EndPoint> listA = getSortedEndPoints(endPointsA, codeA);
			List<EndPoint> listZ = getSortedEndPoints(endPointsZ, codeZ);

			for (int i = 0; i < pairCount.getCount(); ++i) {
				EndPoint a = listA.get(i);
				EndPoint z = listZ.get(i);

				connectionList.add(new ConnectorPair(a.getEquipment(), a.getConnector(), z.getEquipment(), z
						.getConnector(), pairCount.getCableModel(), makeCableName(a.getEquipment(), z.getEquipment())));

				// Removal means that a later pair sharing a connector type re-filters without
				// these end points, so no connector is used twice.
				endPointsA.remove(a);
				endPointsZ.remove(z);
			}
		}

		return connectionList;
	}

	@Override
	public List<ConnectorPair> autoCableOneToOne(Equipment equipmentA, Equipment equipmentZ,
			Collection<Refinement> refinements) {
		// A null refinement collection is treated as empty, so the rule facts and debug loops
		// never see null.
		if (refinements == null)
			refinements = new ArrayList<Refinement>();

		if (log.isDebugEnabled()) {
			log.debug("autoCableOneToOne: " + equipmentA + " to " + equipmentZ);
			for (Refinement r : refinements)
				log.debug("\t" + r);
		}

		Set<EndPoint> endPointsA = this.getEndPoints(equipmentA);
		Set<EndPoint> endPointsZ = this.getEndPoints(equipmentZ);

		if (log.isDebugEnabled()) {
			log.debug("endPointsA");
			for (EndPoint e : endPointsA) {
				log.debug("\t" + e);
			}
			log.debug("endPointsZ");
			for (EndPoint e : endPointsZ) {
				log.debug("\t" + e);
			}
		}

		// The sets are replaced by what the rule session returns, so later steps see the
		// prioritised end points.
		endPointsA = this.setEndPointPriorities(endPointsA, refinements);
		endPointsZ = this.setEndPointPriorities(endPointsZ, refinements);

		if (log.isDebugEnabled()) {
			log.debug("endPointsA");
			for (EndPoint e : endPointsA) {
				log.debug("\t" + e);
			}
			log.debug("endPointsZ");
			for (EndPoint e : endPointsZ) {
				log.debug("\t" + e);
			}
		}

		// Uses the prioritised sets, so compatibility is derived only for the connector types
		// still present.
		Set<Compatible> compatibilityList = this.getCompatibilityList(equipmentA, equipmentZ, endPointsA, endPointsZ,
				refinements);

		if (log.isDebugEnabled()) {
			log.debug("compatibility list");
			for (Compatible c : compatibilityList) {
				log.debug("\tcompatible");
				log.debug("\t\tcodeA: " + c.getConnectorType1());
				log.debug("\t\tcodeZ: " + c.getConnectorType2());
				log.debug("\t\tscore: " + c.getScore());
			}
		}

		// The coster is used both by the optimizer and by the sort of pair counts, so both judge
		// cost from the same scores.
		CompatibilityCoster coster = new FactBasedCompatibilityCoster(compatibilityList);
		// Supplies the per-type counts of each side; the result maps codeA to codeZ to a pool
		// holding a connection count and a cable model.
		Map<PortConnectorType, Map<PortConnectorType, ConnectionPool>> countMap = optimizer.solve(
				this.countAvailPortConnectors(endPointsA), this.countAvailPortConnectors(endPointsZ), coster);

		if (log.isDebugEnabled()) {
			log.debug("count map");
			for (Entry<PortConnectorType, Map<PortConnectorType, ConnectionPool>> e1 : countMap.entrySet()) {
				log.debug("\tcodeA " + e1.getKey());
				for (Entry<PortConnectorType, ConnectionPool> e2 : e1.getValue().entrySet()) {
					log.debug("\t\tcodeZ " + e2.getKey() + " -> " + e2.getValue());
				}
			}
		}

		// Order matters: earlier pairs take the first sorted end points of their types.
		List<PairCount> pairCounts = getSortedPairCounts(countMap, coster);

		if (log.isDebugEnabled()) {
			log.debug("pair counts");
			for (PairCount pc : pairCounts) {
				log.debug("\tPair");
				log.debug("\t\tcodeA: " + pc.getCodeA());
				log.debug("\t\tcodeZ: " + pc.getCodeZ());
				log.debug("\t\tcount: " + pc.getCount());
			}
		}

		List<ConnectorPair> connectionList = this.getConnectionList(endPointsA, endPointsZ, pairCounts);

		if (log.isDebugEnabled()) {
			log.debug("connection list");
			for (ConnectorPair cp : connectionList) {
				log.debug("\t" + cp);
			}
		}

		return connectionList;
	}
}
