/*
 * Keeps placed equipment in step with newer versions of its library specs, and tells when a newer
 * spec cannot be applied to a piece of equipment. A container timer fires `handleTimeout` again
 * and again. About once a day it reviews every library reference in use and every model's custom
 * attributes; on the other runs it reads audit-topic messages and reviews only the specs or custom
 * attributes those messages name. A reviewed spec that is in use and newer than the stored models
 * is applied to each older piece of equipment for which `lookForProblems` finds nothing.
 * `updateEquipmentSpec` matches old ports, slots, connectors and junctions to new ones by
 * composite string keys, and changes matings and placements only when every match is found. A JMS
 * producer held in static fields is shared by all bean instances and sends update messages when
 * custom attributes change; the `fix*` methods clear the conditions that `lookForProblems`
 * reports.
 */
package com.dalvevan.vfd;

import com.google.inject.Inject;
import com.dalvevan.api.config.ConfigClient;
import com.dalvevan.api.config.ConfigClientImpl;
import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.api.vfd.dto.equipment.FramePosition;
import com.dalvevan.api.vfd.dto.library.ChassisSpecDto;
import com.dalvevan.api.vfd.dto.library.ConnectorDto;
import com.dalvevan.api.vfd.dto.library.DeviceSpecDto;
import com.dalvevan.api.vfd.dto.library.FrameSpecDto;
import com.dalvevan.api.vfd.dto.library.JunctionArraySpecDto;
import com.dalvevan.api.vfd.dto.library.JunctionDto;
import com.dalvevan.api.vfd.dto.library.PortConnectorAsgDto;
import com.dalvevan.api.vfd.dto.library.PortDto;
import com.dalvevan.api.vfd.dto.library.SlotDto;
import com.dalvevan.api.vfd.dto.library.SpecDto;
import com.dalvevan.api.vfd.dto.library.StackSpecDto;
import com.dalvevan.api.vfd.dto.library.raw.CustomAttrCollectionDto;
import com.dalvevan.api.vfd.dto.library.raw.CustomAttrGroupDto;
import com.dalvevan.audit.AuditHelper;
import com.dalvevan.audit.AuditLog;
import com.dalvevan.audit.InMemoryMessage;
import com.dalvevan.config.ConfigClientFactoryLocal;
import com.dalvevan.mixin.MixinManager;
import com.dalvevan.vfd.ModelUpdateProblem.UpdateProblemType;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.JunctionArray;
import com.dalvevan.vfd.entity.equipment.Mating;
import com.dalvevan.vfd.entity.equipment.PortClassification;
import com.dalvevan.vfd.entity.equipment.PortLifeCycleState;
import com.dalvevan.vfd.entity.equipment.PortOperationalStatus;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.IVolumetric;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.CableConnector;
import com.dalvevan.vfd.entity.model.CableModel;
import com.dalvevan.vfd.entity.model.ChassisModel;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.FrameModel;
import com.dalvevan.vfd.entity.model.Junction;
import com.dalvevan.vfd.entity.model.JunctionArrayModel;
import com.dalvevan.vfd.entity.model.JunctionConnector;
import com.dalvevan.vfd.entity.model.PortConnector;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.model.PortType;
import com.dalvevan.vfd.entity.model.SlotDescription;
import com.dalvevan.vfd.entity.model.StackModel;
import com.dalvevan.vfd.entity.model.VfdModel;
import com.dalvevan.vfd.entity.placement.BaylineLocation;
import com.dalvevan.vfd.entity.placement.DevicePlacement;
import com.dalvevan.vfd.entity.placement.FramePlacement;
import com.dalvevan.vfd.entity.placement.RackPlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vfd.library.LibraryLocal;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.facility.BaylineFacadeLocal;
import com.dalvevan.vnd.entity.facility.ChassisModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.DeviceFacadeLocal;
import com.dalvevan.vnd.entity.facility.DevicePlacementFacadeLocal;
import com.dalvevan.vnd.entity.facility.EquipmentFacadeLocal;
import com.dalvevan.vnd.entity.facility.FrameFacadeLocal;
import com.dalvevan.vnd.entity.facility.JunctionArrayFacadeLocal;
import com.dalvevan.vnd.entity.facility.RackFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdItemFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdModelFacadeLocal;
import com.dalvevan.vnd.shared.SharedObjectPortReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.log4j.Logger;

/**
 * Stateless bean. The static JMS fields below are shared by every instance of this class in the
 * JVM and are guarded by the class monitor, which the two lifecycle callbacks and the two static
 * synchronized producer methods all lock.
 */
@Stateless
public class ModelUpdateLogic implements ModelUpdateLogicLocal, AuditLog {
	
	/**
	 * Info value attached to every timer this bean creates. `stopModelUpdateTimer` cancels only
	 * timers whose info equals this string, so other timers on the bean are left alone.
	 */
	private static final String MODEL_UPDATE_LOGIC_TIMER = "modelUpdateLogicTimer";

	private static final Logger log = Logger.getLogger(ModelUpdateLogic.class);
	
	/**
	 * Held per bean instance and starting at 0, so the first timeout an instance handles takes the
	 * full-scan branch, because the current time minus 0 is far more than a day.
	 */
	private long lastScan = 0;
	
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000, which fits in an int.
	 */
	private static final int ONE_DAY_IN_MILLIS = 1000 * 60 * 60 * 24;
	
	private static final int ONE_MINUTE_IN_MILLIS = 1000 * 60;
	
	/**
	 * Session, connection and producer are set together by `initializeProducer` and cleared
	 * together by `destroyProducer`; the session is also used to build the audit messages sent in
	 * `processCustomAttributesOnModels`.
	 */
	private static Session session;
	
	private static Connection connection;
	
	private static MessageProducer producer;
	
	/**
	 * True only after `initializeProducer` has built the whole producer.
	 * `processCustomAttributesOnModels` sends messages only while this is true; any failure or
	 * `destroyProducer` sets it back to false.
	 */
	private static boolean valid = false;
	
	/**
	 * Count the number of bean instances using this producer.
	 */
	private volatile static long usingProducer = 0;
	
	/**
	 * Address of the config service, used by both `initializeProducer` and `watchForSpecChanges`.
	 */
	private static String configServiceUrl = "http://localhost:4567";
	
	/**
	 * Used only by `watchForSpecChanges`. `initializeProducer` is static, cannot reach injected
	 * fields, and builds its own `ConfigClientImpl`.
	 */
	@EJB @Inject
	private ConfigClientFactoryLocal configClientFactory;
	
	/**
	 * Started, read and closed again within each `watchForSpecChanges` call.
	 */
	@EJB @Inject
	private AuditTopicReaderLocal auditTopicReader;
	
	@EJB
	private VfdModelFacadeLocal vfdModelFacade;

	@EJB
	private BaylineFacadeLocal baylineFacade;
	
	@EJB
	private RackFacadeLocal rackFacade;
	
	@EJB
	private FrameFacadeLocal frameFacade;
	
	@EJB
	private VfdCommandsLocal vfdCommands;
	
	@EJB
	private JunctionArrayFacadeLocal junctionArrayFacade;

	@EJB
	private DeviceFacadeLocal deviceFacade;
		
	@EJB
	private ChassisModelFacadeLocal chassisModelFacade;
	
	@EJB
	private EquipmentFacadeLocal equipmentFacade;
	
	@EJB
	private LibraryLocal library;
	
	/**
	 * This bean's own business interface. `handleTimeout` calls `createTimer` through it so the
	 * container applies that method's REQUIRES_NEW transaction attribute, which a plain call on
	 * this would bypass.
	 */
	@EJB
	private ModelUpdateLogicLocal modelUpdateLogic;
	
	@EJB
	private MixinManager mixinManager;
	
	@EJB
	private VinnyLocal vinny;
	
	@EJB
	private VfdItemFacadeLocal vfdItemFacade;
	
	@EJB
	private DevicePlacementFacadeLocal devicePlacementFacade;
	
	/**
	 * Used for the named equipment query in `outOfDateEquipment` and to delete port records that
	 * lose their port in the `remapPort*` methods.
	 */
	@PersistenceContext
	private EntityManager em;
	
    /**
     * Gives access to the timer service for creating and cancelling the update timer.
     */
    @Resource @Inject 
    private SessionContext ctx;

    /**
     * The first instance to be created opens the shared producer, and every instance adds one to
     * the count. If opening fails, producer stays null and the next instance tries again, while
     * the count still goes up.
     */
    @PostConstruct
    private void postConstructCallback() {
        // The same monitor as the static synchronized methods, so the call to `initializeProducer`
        // below re-enters a lock already held rather than waiting.
        synchronized (ModelUpdateLogic.class) {
            if (producer == null) {
                initializeProducer();
            }
            
            usingProducer++;
        }
    }
    
    /**
     * Each destroyed instance takes one from the count, and the one that brings it to zero closes
     * the producer. Any Throwable from closing is printed and swallowed so the container can
     * finish destroying the bean.
     */
    @PreDestroy
    private void preDestroyCallback() {
        synchronized (ModelUpdateLogic.class) {
            usingProducer--;
            
            if (usingProducer <= 0) {
                // Resets the count to exactly 0, so a count that went below zero does not carry
                // into later instances.
                usingProducer = 0L;
                try {
                    destroyProducer();
                }
                catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Synchronized, with the null check repeated inside. postConstructCallback also holds this
     * lock while it checks.
     */
    private static synchronized void initializeProducer() {
        log.debug("initializeProducer");
        
        if (producer == null) {
            try {                
                // Any value for this system property, even an empty one, turns audit sending off
                // and leaves `valid` false.
                if (System.getProperty("NO_NRM_WAREHOUSE") == null) {
                    ConfigClient configClient = new ConfigClientImpl(configServiceUrl);
                    String activeMQHost = configClient.getString("active_mq.host_port");
                    if (activeMQHost == null) {
                        // Used when the config service has no `active_mq.host_port` entry.
                        activeMQHost = "localhost:61616";
                    }
                				
                    log.debug("initializeProducer: Initializing for first time");
                                        
                    String brokerUrl = "tcp://" + activeMQHost;
                    Long timeToLive = configClient.getLong("audit_log.time_to_live_millis");
                    // Default lifetime of 12 * 1000 = 12,000 ms, that is twelve seconds, for each
                    // sent message when the config service has none.
                    if (timeToLive == null)
                        timeToLive = new Long(12 * 1000);
                    log.debug("Audit log time to live being set to " + timeToLive + " milliseconds.");
                    connection = getConnectionFactory(brokerUrl).createConnection();
                    connection.start();
                    // Non-transacted session with automatic acknowledgement, so each send goes out
                    // at once rather than at a commit.
                    session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                    producer = session.createProducer(session.createTopic("auditLog"));
                    producer.setTimeToLive(timeToLive);
                    // Non-persistent delivery: the broker does not store the messages, and
                    // together with the time to live above, undelivered ones expire.
                    producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT); 
                    // Set only after every step above succeeded; an exception on any step jumps to
                    // the catch, which leaves it false.
                    valid = true;
                }
                else {
                    log.warn("init: The interceptor is turned off because NO_NRM_WAREHOUSE is set");
                    valid = false;
                }
            }
            catch (Exception e) {
                // Any failure leaves valid false. The bean keeps working but sends no audit
                // messages. What was opened is closed again.
                valid = false;
                destroyProducer();
                log.warn("init: Unable to initialize audit logging, did you create a jms connection factory named 'jms/nrm'? " + e.getMessage());
            }
        }
    }
    
    /**
     * Builds a new ActiveMQ factory for the given broker URL; it is called only while opening the
     * producer.
     */
    private static ConnectionFactory getConnectionFactory(String brokerUrl) throws Exception {
    	return new ActiveMQConnectionFactory(brokerUrl);
    }
    
    private static synchronized void destroyProducer() {
        log.debug("destroyProducer");
        
        // Each close has its own try, so a failure in one step does not skip the remaining ones.
        // What was never opened is skipped.
        try { if (producer != null) producer.close(); } catch (JMSException ex) {}
        try { if (session != null) session.close(); } catch (JMSException ex) {}
        if (connection != null) {
            try { connection.stop(); } catch (JMSException ex) {}
            try { connection.close(); } catch (JMSException ex) {}
        }
                
        // Clearing the fields lets a later `postConstructCallback` see producer as null and open a
        // new one.
        producer = null;
        session = null;
        connection = null;
        valid = false;
    }

	@Override
	public void fixByAdjustingBaylinePlacements(Equipment subject) {	
		// The subject keeps its place. The items after it move, in their order, against the end of
		// the bayline, so the subject has all the room the bayline has after it.
		for (VfdItemPlacement placement : subject.getContainers()) {
			if (placement instanceof BaylineLocation) {
				Bayline bayline = (Bayline) placement.getContainer();
				// The locations are in their order along the bayline, so the loop below walks from
				// the last item back toward the subject.
				List<BaylineLocation> list = baylineFacade.listLocationsInOrder(bayline);
				double x = bayline.getLength();
				// Example: length 100, subject at index 0, later items of width 30 and 10. The
				// loop sets index 2 to x = 90 and index 1 to x = 60, then stops at the subject,
				// whose x stays unchanged.
				for (int i = list.size() - 1; i > list.indexOf(placement); i--) {
					x -= ((IVolumetric) list.get(i).getItem()).getWidth();
					list.get(i).setX(x);
				}
			}
		}
	}

	@Override
	public void fixByAdjustingRackPlacements(Equipment subject) {
		// The subject keeps its place. The items above it move up, in their order, against the
		// top mounting position, so the subject has all the room the rack has above it.
		for (VfdItemPlacement placement : subject.getContainers()) {
			if (placement instanceof RackPlacement) {
				Rack rack = (Rack) placement.getContainer();
				List<RackPlacement> list = rackFacade.listLocationsInOrder(rack);
				// Starts from the second element of the array the facade returns for an insertion
				// at the end of the list; each item above the subject is then stacked down from
				// there.
				double z = rackFacade.getInsertionSpace(rack, list.size())[1];
				// Stops on the subject by reference comparison. Example: start 42, items above the
				// subject of height 1 and 4 from the top: the last goes to z = 41 and the one
				// below it to z = 37.
				for (int i = list.size() - 1; list.get(i) != placement; i--) {
					z -= ((IVolumetric) list.get(i).getItem()).getHeight();
					list.get(i).setZ(z);
				}
			}
		}
	}

	@Override
	public void fixByRemovingCablesFromPort(Equipment subject,
			PortDescription subjectPort) {
		// The matings on the port's connectors are deleted; the deleter takes along what goes with
		// them (the opposite mating, a cable left without one).
		List<Mating> matings = new ArrayList<>();
		// A-side matings are kept only when their A connector belongs to the port, and Z-side
		// matings only when their Z connector does, so a mating that uses the port's connector on
		// either end is collected once from the matching side.
		for (Mating mating : subject.getAMatings())
			if (subjectPort.getPortConnectors().contains(mating.getAConnector()))
				matings.add(mating);

		for (Mating mating : subject.getZMatings())
			if (subjectPort.getPortConnectors().contains(mating.getZConnector()))
				matings.add(mating);

		vinny.whackAll(matings);
	}

	@Override
	public void fixByRemovingCardFromSlot(Equipment subject,
			SlotDescription subjectSlot) {
		// Only the card's placement goes: the card leaves the slot and is kept.
		vfdItemFacade.removeContainerPlacement(devicePlacementFacade.findByDeviceAndSlot((Device) subject, subjectSlot));
	}

	@Override
	public void fixByRemovingInterfaceTieFromPort(Equipment subject,
			PortDescription subjectPort) {
		// The port's interface ties are copied into a new list and all deleted through vinny.
		vinny.whackAll(new ArrayList<>(((Device) subject).getIfDeviceTies(subjectPort)));
	}

	@Override
	public boolean isCompatibleUpdate(Equipment equip, SpecDto spec) {
        // An update counts as compatible only when no problem of any kind is found.
        return lookForProblems(equip, spec).isEmpty();
	}

	@Override
	public List<ModelUpdateProblem> lookForProblems(Equipment equip, SpecDto spec) {
		log.debug("lookForProblems: " + equip + ", " + spec);
		List<ModelUpdateProblem> problems = new ArrayList<>();

		// Stacks are checked first and return with size problems only, so port, connector, slot
		// and stack-type checks never run for a stack.
		if ((equip instanceof Stack) && (spec instanceof StackSpecDto)) {
			Device dev = (Device) equip;
			problems.addAll(lookForSizeProblems(dev, (DeviceSpecDto) spec));
			return problems;
		}
			
		// When the equipment and spec types do not pair up in any of the branches, nothing is
		// checked and the empty list means the update is compatible.
		if ((equip instanceof Device) && (spec instanceof DeviceSpecDto)) {
			Device dev = (Device) equip;
	
			problems.addAll(lookForSizeProblems(dev, (DeviceSpecDto) spec));
			problems.addAll(lookForPortRemovalProblems(dev, (DeviceSpecDto) spec));
			problems.addAll(lookForConnectorRemovalProblems(dev, (DeviceSpecDto) spec));
			problems.addAll(lookForSlotRemovalProblems(dev, (DeviceSpecDto) spec));
		
            // A chassis also runs the checks for the stack that holds it.
            if ((equip instanceof Chassis) && (spec instanceof ChassisSpecDto)) {
                problems.addAll(lookForStackProblem((Chassis) equip, (ChassisSpecDto) spec));
            }
        }
		
		if ((equip instanceof JunctionArray) && (spec instanceof JunctionArraySpecDto)) {
			JunctionArray ja = (JunctionArray) equip;
			
			problems.addAll(lookForJunctionRemovalProblems(ja, (JunctionArraySpecDto) spec));
		}
		
		if ((equip instanceof Frame) && (spec instanceof FrameSpecDto)) {
		    Frame frame = (Frame) equip;
		    
            problems.addAll(lookForColumnRemovalProblems(frame, (FrameSpecDto) spec));
            problems.addAll(lookForIsMeasuredUpwardChangeProblems(frame, (FrameSpecDto) spec));
		}
	
		log.debug("lookForProblems: returning " + problems);
		return problems;
	}

	@Override
    public void startModelUpdateTimer() {
        log.info(String.format("startUpdateLogicTimer"));

        // Cancelling first means that, after a call, only the newly created timer carries this
        // bean's timer name.
        stopModelUpdateTimer();
        createTimer();
    }
    
    @Override
    public void stopModelUpdateTimer() {
        log.info("stopUpdateLogicTimer");
        
        for (Iterator<Timer> iter = ctx.getTimerService().getTimers().iterator();  iter.hasNext(); ) {
            Timer timer = iter.next();
            // `getInfo` is compared with `equals` on the stored info, so timers with other info,
            // including null info, are skipped.
            if (timer.getInfo().equals(MODEL_UPDATE_LOGIC_TIMER)) {
                log.debug("stopUpdateLogicTimer: found and cancelled timer: " + timer.getInfo());
                timer.cancel();
            }
        }
    }
    
    /**
     * Removes a leading "/topic/" prefix: "/topic/auditLog" becomes "auditLog"; a name without the
     * prefix is returned as it is.
     */
    private String fixTopic(String topic) {
        if (topic.startsWith("/topic/"))
            return topic.substring("/topic/".length());
        
        return topic;
    }
    
    /**
     * Delay of the one-shot timer. Because each timeout creates the next timer, runs follow one
     * another about 10 ms apart; most of the time in between is spent waiting inside
     * `watchForSpecChanges`.
     */
    private static final long UPDATE_INTERVAL_MILLIS = 10;
    
    @Timeout
    private void handleTimeout(Timer timer) {
    	// `lastScan` is set after both scans finish, so the day is counted from the end of the
    	// last full scan.
    	if (System.currentTimeMillis() - lastScan > ONE_DAY_IN_MILLIS) {
    		scanForSpecChanges();
    		scanForCustomAttrChanges();
    		lastScan = System.currentTimeMillis();
    	}
    	else
    		watchForSpecChanges();
    	
    	log.debug("handleTimeout: restart timer");
    	// Schedules the next run in any case; the scan and watch methods catch their own
    	// exceptions, so this line is normally reached.
    	modelUpdateLogic.createTimer();
    }

    /**
     * Runs in its own transaction, so the new timer is committed when this method returns rather
     * than with the caller's transaction.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	@Override
	public void createTimer() {
        log.debug("createTimer - Creating one time timer " + MODEL_UPDATE_LOGIC_TIMER + " at " + UPDATE_INTERVAL_MILLIS + " milliseconds");
        ctx.getTimerService().createTimer(UPDATE_INTERVAL_MILLIS, MODEL_UPDATE_LOGIC_TIMER);
        log.debug("createTimer - Created one time timer " + MODEL_UPDATE_LOGIC_TIMER + " at " + UPDATE_INTERVAL_MILLIS + " milliseconds");
	}

	/**
	 * A model that is missing counts as not bigger, so no size check follows. The 0.001 margin
	 * ignores rounding: a stored width of 10.0 against a spec width of 10.0005 is not bigger, but
	 * 10.002 is.
	 */
	private boolean isGettingBigger(Device dev, DeviceSpecDto spec) {
		DeviceModel model = (DeviceModel) dev.getModel();
		if (model != null)
			return (spec.getWidth() > (model.getWidth() + 0.001))
					|| (spec.getDepth() > (model.getDepth() + 0.001))
					|| (spec.getHeight() > (model.getHeight() + 0.001));
		else
			return false;
	}

	/**
	 * A junction counts as used when the facade reports any one of its connectors as connected on
	 * this array.
	 */
	private boolean isJunctionUsed(JunctionArray ja, Junction junction) {
		for (JunctionConnector c : junction.getJunctionConnectors()) {
			if (junctionArrayFacade.isConnected(ja, c))
				return true;
		}
		
		return false;
	}

	/**
	 * Example: stored models reach version 3 and the spec is version 4, so the result is true; a
	 * spec of version 3 gives false. A latest stored version of 0 or below always gives false.
	 */
	private boolean isOutOfDate(SpecDto currentSpec) {
		int modelLatest = vfdModelFacade.getLatestVersionUsedByLibraryReference(currentSpec.getLibraryReference());
		int specLatest = currentSpec.getVersionAsInteger();
		
		return ((modelLatest > 0) && (specLatest > modelLatest));
	}

	/**
	 * A port counts as used if any of its connectors is cabled on this device or if it has an
	 * interface tie.
	 */
	private boolean isPortUsed(Device dev, PortDescription port) {
		for (PortConnector c : port.getPortConnectors())
			if (deviceFacade.isConnected(dev, c))
				return true;

		if (!dev.getIfDeviceTies(port).isEmpty())
			return true;

		return false;
	}

	
	/**
	 * A card can take up two slots, so both the first and the second slot of every device
	 * placement inside this device are compared. `slot.equals` also handles a null second slot.
	 */
	private boolean isSlotUsed(Device dev, SlotDescription slot) {
		for (VfdItemPlacement placement : dev.getContent()) {
			if (placement instanceof DevicePlacement) {
				SlotDescription used = ((DevicePlacement) placement).getFirstSlot();
				if (slot.equals(used))
					return true;
				
				used = ((DevicePlacement) placement).getSecondSlot();
				if (slot.equals(used))
					return true;
			}
		}
		
		return false;
	}

	/**
	 * Needs an `entity_type` of `libraryDocument` (case ignored) and an `entity_id` property. A
	 * `JMSException` gives false.
	 */
	private boolean isSpecMessage(Message message) {
		try {
			return ((message.getStringProperty("entity_type").equalsIgnoreCase("libraryDocument"))
					&& (message.propertyExists("entity_id")));
		} catch (JMSException e) {
		}
		
		return false;
	}
	
	/**
	 * Same test as `isSpecMessage`, for `entity_type` `libraryCustomAttributeDocument`.
	 */
	private boolean isSpecCustomAttrMessage(Message message) {
		try {
			return ((message.getStringProperty("entity_type").equalsIgnoreCase("libraryCustomAttributeDocument"))
					&& (message.propertyExists("entity_id")));
		} catch (JMSException e) {
		}
		
		return false;
	}

	/**
	 * A spec counts as used when at least one stored model carries its library reference.
	 */
	private boolean isUsed(SpecDto spec) {
		List<VfdModel> list = vfdModelFacade.findByLibraryReference(spec.getLibraryReference());
		return ((list != null) && (!list.isEmpty()));
	}

	/**
	 * The three `key` overloads join two parts with "|": row 3, column 5 gives "3|5"; type "T"
	 * with number 2 gives "T|2"; name "T" with label "A" gives "T|A". They are the lookup keys of
	 * every matching map below.
	 */
	private String key(int row, int col) {
		return (row + "|" + col);
	}

	private String key(String type, int number) {
		return (type + "|" + number);
	}
	
	private String key(String name, String label) {
		return (name + "|" + label);
	}
	
	/**
	 * Collected into a set, so each library reference is reviewed once per scan however many
	 * models carry it.
	 */
	private Set<String> listLibraryRefsInDb() {
        Set<String> used = new HashSet<>();

        for (VfdModel model : vfdModelFacade.findAll())
        	used.add(model.getLibraryReference());
        
        return used;
	}
	
	private List<ModelUpdateProblem> lookForJunctionRemovalProblems(JunctionArray ja,
            JunctionArraySpecDto spec) {
	    List<ModelUpdateProblem> problems = new ArrayList<>();
	    
        // Model and spec junctions are matched by row and column; a model junction with no spec
        // junction at the same position maps to null.
        Map<Junction, JunctionDto> map = mapModelJunctionsToSpecJunctions(((JunctionArrayModel) ja.getModel()).getJunctions(),
                spec.getJunctions());
        for (Map.Entry<Junction, JunctionDto> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                if (isJunctionUsed(ja, entry.getKey())) {
                    ModelUpdateProblem problem = new ModelUpdateProblem(UpdateProblemType.JUNCTION_CABLED, ja);
                    problem.setSubjectJunction(entry.getKey());
                    problems.add(problem);
                }
            }
        }
	    
        return problems;
    }
	
    /**
     * Columns are numbered from 0. Example: a frame model with 6 columns and a spec with 4 checks
     * columns 4 and 5, adding one problem for each of them that holds items.
     */
    private List<ModelUpdateProblem> lookForColumnRemovalProblems(Frame frame, FrameSpecDto spec) {
        List<ModelUpdateProblem> problems = new ArrayList<>();
        
        int frameNumColumns = ((FrameModel) frame.getModel()).getColumns();
        int specNumColumns = spec.getColumns();
        
        if (frameNumColumns > specNumColumns) {
            // Here means my spec frame just shrunk
            for (int col = specNumColumns; col < frameNumColumns; col++) {
                List<VfdItem> itemInCol = frameFacade.listItemsInOrderForColumn(
                                frame, col);
                if (!itemInCol.isEmpty()) {
                    ModelUpdateProblem problem = new ModelUpdateProblem(UpdateProblemType.FRAME_COLUMN_USED, frame);
                    problem.setSubjectFrame(frame);
                    problem.setSubjectColumn(col);
                    problems.add(problem);
                }
            }
        }
        
        return problems;
    }
    
    /**
     * Adds one FRAME_USED problem for each column that holds items. A frame with items in 2 of its
     * 3 columns gets two problems; an empty frame, or an unchanged direction, gets none.
     */
    private List<ModelUpdateProblem> lookForIsMeasuredUpwardChangeProblems(Frame frame, FrameSpecDto spec) {
        List<ModelUpdateProblem> problems = new ArrayList<>();
        
        FrameModel frameModel = (FrameModel) frame.getModel();
        int numCols = frameModel.getColumns();
        // The spec changes the measuring direction of the frame
        if (spec.isMeasuredUpward() != frameModel.isMeasuredUpward()) {
            // Having items will cause unintended placements (wrong positions)
            for (int i = 0; i < numCols; i++) {
                List<VfdItem> itemsInFrame = frameFacade.listItemsInOrderForColumn(frame, i);
                if (!itemsInFrame.isEmpty()) {
                    ModelUpdateProblem problem = new ModelUpdateProblem(UpdateProblemType.FRAME_USED, frame);
                    problem.setSubjectFrame(frame);
                    problems.add(problem);
                }
            }
        }
		return problems;	
	}
    
	/**
	 * Only connectors that are in a mating on either side are looked at. Each one is matched to a
	 * spec connector by type and label, and one with no match becomes a CONNECTOR_USED problem.
	 */
	private List<ModelUpdateProblem> lookForConnectorRemovalProblems(Equipment dev, DeviceSpecDto spec) {
		List<ModelUpdateProblem> problems = new ArrayList<>();

		Set<Connector> connectedConnectors = new HashSet<>();
		for (Mating mating : dev.getAMatings())
			connectedConnectors.add(mating.getAConnector());

		for (Mating mating : dev.getZMatings())
			connectedConnectors.add(mating.getZConnector());
		
		Map<Connector, ConnectorDto> connectorMappings = mapModelConnectorsToSpecConnectors(connectedConnectors, spec);
		
		for (Map.Entry<Connector, ConnectorDto> entry : connectorMappings.entrySet()) {
			if (entry.getValue() == null) {
				ModelUpdateProblem problem = new ModelUpdateProblem(UpdateProblemType.CONNECTOR_USED, dev);
				problem.setSubjectConnector(entry.getKey());
				problems.add(problem);
			}
		}
		
		return problems;
	}
	
    /**
     * Only the chassis's first container is examined; unless that is a stack, no problems are
     * returned. Problems found here are reported against the stack, apart from the stack-type
     * problem.
     */
    private List<ModelUpdateProblem> lookForStackProblem(Chassis chassis, ChassisSpecDto spec) {
        double newHeight = 0;
        double newWidth = 0;
        double newDepth = 0;
        List<ModelUpdateProblem> problems = new ArrayList<>();

        if ((chassis.getContainers() == null) || chassis.getContainers().isEmpty()
                || !(chassis.getContainers().iterator().next().getContainer() instanceof Stack))
            return problems;

        Stack stack = (Stack) chassis.getContainers().iterator().next().getContainer();
        StackModel sm = (StackModel) stack.getModel();

        String newStackRef = spec.getStackLibraryRef();
        // A spec with no stack reference, or one naming a stack other than the current stack
        // model, is reported as an invalid stack type change.
        if ((newStackRef == null) || (!newStackRef.equals(sm.getLibraryReference()))) {
            log.debug("Attempted to change my stack type to " + newStackRef + " but I'm already in stack "
                    + sm.getLibraryReference() + " - staying with old version.");
            problems.add(new ModelUpdateProblem(UpdateProblemType.INVALID_STACK_TYPE_CHANGE, chassis));
        }

        // Width and depth are passed on only when the spec exceeds the stack; otherwise they stay
        // 0.
        if (spec.getWidth() > stack.getWidth()) {
            newWidth = spec.getWidth();
        }
        if (spec.getDepth() > stack.getDepth())
            newDepth = spec.getDepth();
        // The stack's height swaps this chassis's old height for the new one. Example: stack 10,
        // chassis 4, spec 6 gives 10 - 4 + 6 = 12.
        newHeight = stack.getHeight() - chassis.getHeight() + spec.getHeight();

        // Each placement of the stack is checked in its container; placements of other kinds are
        // skipped.
        Set<VfdItemPlacement> placement = stack.getContainers();
        for (VfdItemPlacement p : placement) {
            if (p instanceof RackPlacement) {
                if (!willFitInRack((RackPlacement) p, newHeight, newWidth, newDepth)) {
                    problems.add(new ModelUpdateProblem(UpdateProblemType.TOO_BIG_FOR_RACK, stack));
                }
            } else if (p instanceof FramePlacement) {
                if (!willFitInFrame((FramePlacement) p, newHeight, newWidth, newDepth)) {
                    problems.add(new ModelUpdateProblem(UpdateProblemType.TOO_BIG_FOR_FRAME, stack));
                }
            } else if (p instanceof BaylineLocation) {
                if (!willFitInBayline((BaylineLocation) p, newHeight, newWidth, newDepth)) {
                    problems.add(new ModelUpdateProblem(UpdateProblemType.TOO_BIG_FOR_BAYLINE, stack));
                }                   
            }
        }

        return problems;
    }
    
	/**
	 * Ports with no counterpart in the spec are reported only if they are cabled or tied; unused
	 * ports may disappear. A missing model gives no problems.
	 */
	private List<ModelUpdateProblem> lookForPortRemovalProblems(Device dev, DeviceSpecDto spec) {
		List<ModelUpdateProblem> problems = new ArrayList<>();

		DeviceModel model = (DeviceModel) dev.getModel();
		if (model != null) {
			Map<PortDescription, PortDto> portMapping = mapModelPortsToSpecPorts(model.getPorts(), spec.getPorts());
			
			for (Map.Entry<PortDescription, PortDto> entry : portMapping.entrySet()) {
				if (entry.getValue() == null) {
					if (isPortUsed(dev, entry.getKey())) {
						ModelUpdateProblem problem = new ModelUpdateProblem(UpdateProblemType.PORT_CABLED, dev);
						problem.setSubjectPort(entry.getKey());
						problems.add(problem);
					}
				}
			}
		}
		
		return problems;
	}

	/**
	 * Nothing is checked unless the spec makes at least one dimension larger; then every rack,
	 * frame and bayline placement is tested with the spec's full size, and each one that cannot
	 * take it adds a problem.
	 */
	private List<ModelUpdateProblem> lookForSizeProblems(Device dev, DeviceSpecDto spec) {
		List<ModelUpdateProblem> problems = new ArrayList<>();

		if (isGettingBigger(dev, spec)) {
			for (VfdItemPlacement placement : dev.getContainers()) {
				double height = spec.getHeight();
				double width = spec.getWidth();
	 			double depth = spec.getDepth();
	 			if (placement instanceof RackPlacement) {
	 				if (!willFitInRack((RackPlacement) placement, height, width, depth))
	 					problems.add(new ModelUpdateProblem(UpdateProblemType.TOO_BIG_FOR_RACK, dev));
	 			}
	 			else if (placement instanceof FramePlacement) {
	 				if (!willFitInFrame((FramePlacement) placement, height, width, depth))
	 					problems.add(new ModelUpdateProblem(UpdateProblemType.TOO_BIG_FOR_FRAME, dev));
	 			}	 			
	 			else if (placement instanceof BaylineLocation) {
		 			if (!willFitInBayline((BaylineLocation) placement, height, width, depth))
		 				problems.add(new ModelUpdateProblem(UpdateProblemType.TOO_BIG_FOR_BAYLINE, dev));
	 			}
 			}
		}
		
		return problems;
	}

	private List<ModelUpdateProblem> lookForSlotRemovalProblems(Device dev, DeviceSpecDto spec) {
		List<ModelUpdateProblem> problems = new ArrayList<>();

		DeviceModel model = (DeviceModel) dev.getModel();
		if (model != null) {
			// Slots are matched by slot type name and number; unmatched slots become problems only
			// when a card occupies them.
			Map<SlotDescription, SlotDto> map = mapModelSlotsToSpecSlots(model.getSlots(), spec.getSlots());
			
			for (Map.Entry<SlotDescription, SlotDto> entry : map.entrySet()) {
				if (entry.getValue() == null) {
					if (isSlotUsed(dev, entry.getKey())) {
						ModelUpdateProblem problem = new ModelUpdateProblem(UpdateProblemType.SLOT_OCCUPIED, dev);
						problem.setSubjectSlot(entry.getKey());
						problems.add(problem);
					}
				}
			}
		}
		
		return problems;
	}
    
	private Map<Junction, JunctionDto> mapModelJunctionsToSpecJunctions(Set<Junction> modelJunctions,
			List<JunctionDto> specJunctions) {
		Map<String, JunctionDto> index = new HashMap<>();

		// If two spec junctions share a row and column, the later one in the list wins.
		for (JunctionDto dto : specJunctions)
			index.put(key(dto.getRow(), dto.getCol()), dto);
		
		Map<Junction, JunctionDto> map = new HashMap<>();
		for (Junction junction : modelJunctions)
			map.put(junction, index.get(key(junction.getRow(), junction.getColumn())));
		
		return map;
	}

	/**
	 * Collects the connectors of all spec ports into one flat list, so connectors are matched
	 * without regard to which port they are on.
	 */
	private List<ConnectorDto> getSpecConnectorsForDevice(DeviceSpecDto spec) {
		List<ConnectorDto> specConnectors = new ArrayList<>();
		for (PortDto specPort : spec.getPorts())
			for (PortConnectorAsgDto portConnectorAsg : specPort.getPortConnectorAsgDtos())
				specConnectors.add(portConnectorAsg.getConnector());
		
		return specConnectors;
	}
		
	private Map<Connector, ConnectorDto> mapModelConnectorsToSpecConnectors(Set<Connector> connectorsToMap,
			DeviceSpecDto spec) {
		
		List<ConnectorDto> specConnectors = getSpecConnectorsForDevice(spec);
		
		Map<String, ConnectorDto> specConnectorsMap = new HashMap<>();
		for (ConnectorDto connectorDto : specConnectors) {
			// A spec connector with a null or empty label is filed under "N/A", so type "T" with
			// no label gives "T|N/A". The model side uses its label as it is, so only a model
			// label of "N/A" matches such a spec connector.
			specConnectorsMap.put(
					key(connectorDto.getType(), notSet(connectorDto.getLabel(), "N/A")),
					connectorDto);
		}
		
		Map<Connector, ConnectorDto> map = new HashMap<>();
		for (Connector connectorToMap : connectorsToMap) {
			map.put(connectorToMap,
					specConnectorsMap.get(key(connectorToMap.getConnectorTypeName(), connectorToMap.getLabel())));
		}
		
		return map;
	}

	private Map<PortDescription, PortDto> mapModelPortsToSpecPorts(Set<PortDescription> modelPorts,
			List<PortDto> specPorts) {
		Map<String, PortDto> index = new HashMap<>();

		// A spec port with several types is filed once under each type; a port with no types is
		// filed under the empty type, so port 2 gives "|2".
		for (PortDto dto : specPorts) {
			if (dto.getTypes().size() > 0) {
				for (String type : dto.getTypes())
					index.put(key(type, dto.getNumber()), dto);
			} else
				index.put(key("", dto.getNumber()), dto);
		}
		
		Map<PortDescription, PortDto> map = new HashMap<>();
		// Each port starts mapped to null. A typed port takes the first of its types, in set
		// order, that finds a spec port with the same number; a typeless port looks only under the
		// empty type.
		for (PortDescription port : modelPorts) {
			map.put(port, null);
			
			if (port.getPortTypes().size() > 0) {
				for (PortType pt : port.getPortTypes()) {
					String type = pt.getName();
					PortDto dto = index.get(key(type, port.getNumber()));
					if (dto != null) {
						map.put(port, dto);
						break;
					}
				}
			} else {
				PortDto dto = index.get(key("", port.getNumber()));
				if (dto != null)
					map.put(port, dto);
			}
		}
		
		return map;
	}

	private Map<SlotDescription, SlotDto> mapModelSlotsToSpecSlots(Collection<SlotDescription> modelSlots,
			Collection<SlotDto> specSlots) {
		Map<String, SlotDto> index = new HashMap<>();

		// Slots are matched by type and number; a model slot with no spec slot of that type and
		// number maps to null.
		for (SlotDto dto : specSlots)
			index.put(key(dto.getType(), dto.getNumber()), dto);

		Map<SlotDescription, SlotDto> map = new HashMap<>();
		for (SlotDescription slot : modelSlots)
			map.put(slot, index.get(key(slot.getType().getName(), slot.getNumber())));
		
		return map;
	}

	private Map<Connector, Connector> mapOldCableConnectorsToNewCableConnectors(
			Set<CableConnector> oldCableConnectors,
			Set<CableConnector> newCableConnectors) {

		// Copies both sets as plain connector sets so the shared type-and-label matcher can be
		// used; a cable's connectors are matched across the whole cable.
		Set<Connector> oldConnectors = new HashSet<>(oldCableConnectors);
		Set<Connector> newConnectors = new HashSet<>(newCableConnectors);
		
		Map<Connector, Connector> map = new HashMap<>();
		
		mapConnectorsByTypeAndLabel(oldConnectors, newConnectors, map);
					
		return map;
	}
	
	/**
	 * Writes into the map it is given and returns that same map. When two new connectors share a
	 * type and label the last one wins, and an old connector with no match is entered with null.
	 */
	private Map<Connector, Connector> mapConnectorsByTypeAndLabel(
			Set<Connector> oldConnectors, Set<Connector> newConnectors,
			Map<Connector, Connector> map) {
		Map<String, Connector> index = new HashMap<>();
		for (Connector connector : newConnectors)
			index.put(key(connector.getConnectorTypeName(), connector.getLabel()), connector);
		
		for (Connector connector : oldConnectors) {
			Connector found = index.get(key(connector.getConnectorTypeName(), connector.getLabel()));
			map.put(connector, found);
		}
		
		return map;
	}

	private Map<Connector, Connector> mapOldDeviceConnectorsToNewDeviceConnectors(
			Map<PortDescription, PortDescription> portMapping, Set<PortDescription> oldPorts,
			Set<PortDescription> newPorts) {

		Map<Connector, Connector> map = new HashMap<>();
		
		// Connectors are matched only within each old port and its matched new port. A port with
		// no counterpart is matched against an empty set, so all of its connectors map to null.
		for (Map.Entry<PortDescription, PortDescription> entry : portMapping.entrySet()) {
			Set<Connector> connectorsForOldPort = new HashSet<>();
			connectorsForOldPort.addAll(entry.getKey().getPortConnectors());
			
			Set<Connector> connectorsForNewPort = new HashSet<>();
			if (entry.getValue() != null)
				connectorsForNewPort.addAll(entry.getValue().getPortConnectors());
			
			mapConnectorsByTypeAndLabel(connectorsForOldPort, connectorsForNewPort, map);
		}
		
		return map;
	}

	private Map<Connector, Connector> mapOldJunctionConnectorsToNewJunctionConnectors(Set<Junction> oldJunctions,
            Set<Junction> newJunctions) {
	    Map<Junction, Junction> oldToNewJunctionsMap = mapOldJunctionsToNewJunctions(oldJunctions, newJunctions);
	    
	    Map<Connector, Connector> map = new HashMap<>();
	    for (Map.Entry<Junction, Junction> entry : oldToNewJunctionsMap.entrySet()) {
	        Junction oldJunction = entry.getKey();
	        Junction newJunction = entry.getValue();
	        
	        // Pairs whose new junction is missing are skipped, so their connectors get no entry,
	        // and a lookup for them returns null just as an explicit null entry would.
	        if ((oldJunction != null) && (newJunction != null)) {
	            Set<JunctionConnector> oldJunctionConnectors = oldJunction.getJunctionConnectors();
	            Set<JunctionConnector> newJunctionConnectors = newJunction.getJunctionConnectors();
	            
                mapJunctionConnectorsByFace(oldJunctionConnectors, newJunctionConnectors, map);
	        }
	    }
	    
        return map;
    }
	
    /**
     * Connectors are matched by the name of their face, so each face is expected at most once per
     * junction; a face missing on the new junction maps to null.
     */
    private void mapJunctionConnectorsByFace(Set<JunctionConnector> oldConnectors,
            Set<JunctionConnector> newConnectors, Map<Connector, Connector> map) {
        Map<String, JunctionConnector> newConnectorsByFace = new HashMap<>();
        for (JunctionConnector newConnector : newConnectors)
            newConnectorsByFace.put(newConnector.getFace().name(), newConnector);
        
        for (JunctionConnector oldConnector : oldConnectors) {
            map.put(oldConnector, newConnectorsByFace.get(oldConnector.getFace().name()));
        }
    }

    /**
     * Matches junctions by row and column, as in `mapModelJunctionsToSpecJunctions`, but between
     * two stored models.
     */
    private Map<Junction, Junction> mapOldJunctionsToNewJunctions(Set<Junction> oldJunctions,
            Set<Junction> newJunctions) {
        Map<String, Junction> newJunctionsByRowCol = new HashMap<>();
        for (Junction newJunction : newJunctions) {
            newJunctionsByRowCol.put(key(newJunction.getRow(), newJunction.getColumn()), newJunction);
        }
        
        Map<Junction, Junction> map = new HashMap<>();
        for (Junction oldJunction : oldJunctions) {
            String matchingNewJunctionKey = key(oldJunction.getRow(), oldJunction.getColumn());
            map.put(oldJunction, newJunctionsByRowCol.get(matchingNewJunctionKey));
        }
        
        return map;
    }

    /**
     * Matches ports between the old and new stored models with the same type-and-number rules that
     * `mapModelPortsToSpecPorts` uses against a spec.
     */
    private Map<PortDescription, PortDescription> mapOldPortsToNewPorts(Set<PortDescription> oldPorts,
			Set<PortDescription> newPorts) {
		Map<String, PortDescription> index = getPortDescriptionByKeyMap(newPorts);

		Map<PortDescription, PortDescription> map = new HashMap<>();

		for (PortDescription port : oldPorts) {
			map.put(port, null);
			
			if (port.getPortTypes().size() > 0) {
				for (PortType portType : port.getPortTypes()) {
					String type = portType.getName();
					PortDescription found = index.get(key(type, port.getNumber()));
					if (found != null) {
						map.put(port, found);
						break;
					}
				}
			} else {
				PortDescription found = index.get(key("", port.getNumber()));
				if (found != null)
					map.put(port, found);
			}
		}
		
		return map;
	}

	/**
	 * Files each port under every one of its types with its number, or under the empty type when
	 * it has none. `updateEquipmentSpec` also uses it as the fallback index for the `remapPort*`
	 * methods.
	 */
	private Map<String, PortDescription> getPortDescriptionByKeyMap(Set<PortDescription> newPorts) {
		Map<String, PortDescription> index = new HashMap<>();
		for (PortDescription port : newPorts) {
			if (port.getPortTypes().size() > 0) {
				for (PortType portType : port.getPortTypes()) {
					String type = portType.getName();
					index.put(key(type, port.getNumber()), port);
				}
			} else
				index.put(key("", port.getNumber()), port);
		}
		
		return index;
	}

	/**
	 * Matches slots between models by `getType` name and number. This differs from
	 * `getSlotDescriptionKey`, which reads `getSlotType` and uses an empty name when that is null.
	 */
	private Map<SlotDescription, SlotDescription> mapOldSlotsToNewSlots(Set<SlotDescription> oldSlots,
			Set<SlotDescription> newSlots) {
		Map<String, SlotDescription> index = new HashMap<>();
		for (SlotDescription slot : newSlots)
			index.put(key(slot.getType().getName(), slot.getNumber()), slot);
		
		Map<SlotDescription, SlotDescription> map = new HashMap<>();
		for (SlotDescription slot : oldSlots)
			map.put(slot, index.get(key(slot.getType().getName(), slot.getNumber())));
		
		return map;
	}

	/**
	 * A version that is not an integer gives an empty list. The query finds equipment whose
	 * version string differs, and only those with a lower numeric version are kept: with a good
	 * version of "5", equipment at 3 is kept and equipment at 7 is not.
	 */
	private List<Equipment> outOfDateEquipment(String libraryReference, String goodVersion) {
		List<Equipment> lower = new ArrayList<>();
		
		int goodVersionNum;
		try {
			goodVersionNum = Integer.parseInt(goodVersion);
		} catch (NumberFormatException e) {
			return lower;
		}
		
		Query q = em.createNamedQuery("Equipment.findHavingDifferentVersion");
		q.setParameter("libReference", libraryReference);
		q.setParameter("version", goodVersion);
		List<Equipment> different = q.getResultList();
		
		for (Equipment equip : different) {
            if (equip.getModel().getVersionAsInteger() < goodVersionNum)
                lower.add(equip);
        }
		
		return lower;
	}

	private void remapAMatings(Map<Connector, Connector> connectorMapping, Set<Mating> matings,
			List<Runnable> changes) throws Exception {
		for (Mating m : matings) {
			Connector before = m.getAConnector();
			Connector after = connectorMapping.get(before);
			log.debug("remapCableMatings: " + m + ", setAConnector " + before + " => " + after);
			// A mating whose connector has no mapping aborts the update with an exception. The
			// change is only recorded, so that nothing changes unless every mapping is found.
			if (after != null)
				changes.add(() -> m.setAConnector(after));
			else
				throw new Exception("remapCableMatings: missing mapping for " + before);
		}
	}

	private void remapCableMatings(Cable cable, Map<Connector, Connector> connectorMapping, List<Runnable> changes) throws Exception {
		// Both ends of every mating are remapped; any connector without a mapping throws before
		// anything has changed.
		remapAMatings(connectorMapping, cable.getAMatings(), changes);
		remapZMatings(connectorMapping, cable.getZMatings(), changes);
	}

	private void remapDeviceMatings(Device dev, Map<Connector, Connector> connectorMapping, List<Runnable> changes) throws Exception {
		remapAMatings(connectorMapping, dev.getAMatings(), changes);
		remapZMatings(connectorMapping, dev.getZMatings(), changes);
	}

	/**
	 * Each slot of a placement is looked up first in the slot mapping, then, as a fallback, by
	 * type name and number among the new model's slots. A slot found in neither throws, leaving
	 * only recorded, unapplied changes.
	 */
	private void remapDevicePlacements(Device dev, Map<SlotDescription, SlotDescription> slotMapping,
	        Set<SlotDescription> newSlotDescriptions, List<Runnable> changes) throws Exception {

		Map<String, SlotDescription> slotDescMap = new HashMap<>(newSlotDescriptions.size());
		for (SlotDescription sd : newSlotDescriptions)
		    slotDescMap.put(getSlotDescriptionKey(sd), sd);

		for (VfdItemPlacement placement : dev.getContent()) {
	        if (placement instanceof DevicePlacement) {
				DevicePlacement devPlacement = (DevicePlacement) placement;
				
				SlotDescription before = devPlacement.getFirstSlot();
				if (before != null) {
					SlotDescription after = slotMapping.get(before);
					if (after == null) {
					    after = slotDescMap.get(getSlotDescriptionKey(before));
					}
					log.debug("remapDevicePlacements: " + devPlacement + ", setPortDescription " + before + " => " + after);
					SlotDescription firstSlot = after;
					if (after != null)
						changes.add(() -> devPlacement.setFirstSlot(firstSlot));
					else {
					    log.error("remapDevicePlacements: missing mapping for " + before);
						throw new Exception("remapDevicePlacements: missing mapping for " + before);
					}
				}

				before = devPlacement.getSecondSlot();
				if (before != null) {
					SlotDescription after = slotMapping.get(before);
					if (after == null) {
					    after = slotDescMap.get(getSlotDescriptionKey(before));
					}
					log.debug("remapDevicePlacements: " + devPlacement + ", setPortDescription " + before + " => " + after);
					SlotDescription secondSlot = after;
					if (after != null)
						changes.add(() -> devPlacement.setSecondSlot(secondSlot));
					else {
					    log.error("remapDevicePlacements: missing mapping for " + before);
						throw new Exception("remapDevicePlacements: missing mapping for " + before);
					}
				}
			}
		}
	}

    /**
     * A slot with no slot type is filed under the empty type, so slot 3 gives "|3".
     */
    private String getSlotDescriptionKey(SlotDescription sd) {
        return key(sd.getSlotType() == null ? "" : sd.getSlotType().getName(), sd.getNumber());
    }

    private void remapJunctionMatings(JunctionArray ja, Map<Connector, Connector> connectorMapping, List<Runnable> changes) throws Exception {
		remapAMatings(connectorMapping, ja.getAMatings(), changes);
		remapZMatings(connectorMapping, ja.getZMatings(), changes);
	}

	/**
	 * Walks a copy of the collection because records whose port has no counterpart are removed
	 * from the device while the loop runs. These changes and deletions happen at once rather than
	 * being recorded.
	 */
	private void remapPortClassifications(Device dev, Map<PortDescription, PortDescription> portMapping,
			Map<String, PortDescription> newPortsMap) {

		PortClassification[] portClassifications = new PortClassification[dev.getPortClassifications().size()];
		portClassifications = dev.getPortClassifications().toArray(portClassifications);
		for (PortClassification pc : portClassifications) {
			PortDescription before = pc.getPortDescription();
			PortDescription after = portMapping.get(before);
			if (after == null) {
			    after = lookForPortInNewPortsMap(newPortsMap, before);
			}
			log.debug("remapPortClassifications: " + pc + ", setPortDescription " + before + " => " + after);
			if (after != null)
				pc.setPortDescription(after);
			else {
				dev.removeFromPortClassifications(pc);
				em.remove(pc);
			}
		}
	}

	/**
	 * Same rules as `remapPortClassifications`, for port life-cycle states: remap by port mapping,
	 * fall back to the key index, and delete when neither finds a port.
	 */
	private void remapPortLifeCycleStates(Device dev, Map<PortDescription, PortDescription> portMapping,
	        Map<String, PortDescription> newPortsMap) {

		PortLifeCycleState[] portLifeCycleStates = new PortLifeCycleState[dev.getPortLifeCycleStates().size()];
		portLifeCycleStates = dev.getPortLifeCycleStates().toArray(portLifeCycleStates);
		for (PortLifeCycleState pl : portLifeCycleStates) {
			PortDescription before = pl.getPortDescription();
			PortDescription after = portMapping.get(before);
            if (after == null) {
                after = lookForPortInNewPortsMap(newPortsMap, before);
            }
			log.debug("remapPortLifeCycleStates: " + pl + ", setPortDescription " + before + " => " + after);
			if (after != null)
				pl.setPortDescription(after);
			else {
				dev.removeFromPortLifeCycleStates(pl);
				em.remove(pl);
			}
		}
	}

    /**
     * Fallback lookup by type name and number in the new model's port index; returns null when no
     * key matches.
     */
    private PortDescription lookForPortInNewPortsMap(Map<String, PortDescription> newPortsMap,
            PortDescription before) {
        PortDescription after = null;
        if (before.getPortTypes().size() > 0) {
        	// A port can have several port types; return the port found
        	// for the first of its types that has a match.
            for (PortType pt : before.getPortTypes()) {
                after = newPortsMap.get(key(pt.getName(), before.getNumber()));
                if (after != null)
                    break;
            }
        } else {
            after = newPortsMap.get(key("", before.getNumber()));
        }
        return after;
    }

    /**
     * Same rules as `remapPortClassifications`, for port operational statuses.
     */
    private void remapPortOperationalStatuses(Device dev, Map<PortDescription, PortDescription> portMapping,
            Map<String, PortDescription> newPortsMap) {

		PortOperationalStatus[] portOperationalStatuses = new PortOperationalStatus[dev.getPortOperationalStatuses().size()];
		portOperationalStatuses = dev.getPortOperationalStatuses().toArray(portOperationalStatuses);
		for (PortOperationalStatus po : portOperationalStatuses) {
			PortDescription before = po.getPortDescription();
			PortDescription after = portMapping.get(before);
			if (after == null) {
                after = lookForPortInNewPortsMap(newPortsMap, before);
			}
			log.debug("remapPortOperationalStatuses: " + po + ", setPortDescription " + before + " => " + after);
			if (after != null)
				po.setPortDescription(after);
			else {
				dev.removeFromPortOperationalStatuses(po);
				em.remove(po);
			}
		}
	}

	/**
	 * Same rules as `remapPortClassifications`, for port references of shared objects.
	 */
	private void remapPortSharedObjectReferences(Device dev, Map<PortDescription, PortDescription> portMapping,
	        Map<String, PortDescription> newPortsMap) {

		SharedObjectPortReference[] sharedObjectPortReferences = new SharedObjectPortReference[dev.getSharedObjectPortReferences().size()];
		sharedObjectPortReferences = dev.getSharedObjectPortReferences().toArray(sharedObjectPortReferences);
		for (SharedObjectPortReference ps : sharedObjectPortReferences) {
			PortDescription before = ps.getPortDescription();
			PortDescription after = portMapping.get(before);
            if (after == null) {
                after = lookForPortInNewPortsMap(newPortsMap, before);
            }
			log.debug("remapPortSharedObjectReferences: " + ps + ", setPortDescription " + before + " => " + after);
			if (after != null)
				ps.setPortDescription(after);
			else {
				dev.removeFromSharedObjectPortReferences(ps);
				em.remove(ps);
			}
		}
	}

	/**
	 * Z-side counterpart of `remapAMatings`: only records the change, and throws when a Z
	 * connector has no mapping.
	 */
	private void remapZMatings(Map<Connector, Connector> connectorMapping, Set<Mating> matings,
			List<Runnable> changes) throws Exception {
		for (Mating m : matings) {
			Connector before = m.getZConnector();
			Connector after = connectorMapping.get(before);
			log.debug("remapCableMatings: " + m + ", setZConnector " + before + " => " + after);
			if (after != null)
				changes.add(() -> m.setZConnector(after));
			else
				throw new Exception("remapCableMatings: missing mapping for " + before);
		}
	}

	private void reviewSpec(String specId) {
		log.debug("reviewSpec: " + specId);
       	// The spec is fetched with no version given; a null result ends the review without any
       	// change.
       	SpecDto spec = library.findSpec(specId, null);
    	log.debug("reviewSpec: spec " + spec);
		if (spec != null) {
            boolean used = isUsed(spec);
            log.debug("reviewSpec: used " + used);
            boolean outOfDate = isOutOfDate(spec);
            log.debug("reviewSpec: outOfDate " + outOfDate);
            // An update is started only when a stored model uses the reference and the spec is
            // newer than the newest such model.
            if (used && outOfDate) {
                log.debug("reviewSpec: " + specId + " does need to update");
                updateSpec(spec);
            } else
                log.debug("reviewSpec: " + specId + " does not need to update");
        }
	}

	private void scanForSpecChanges() {
	    // Locks the same class object as `scanForCustomAttrChanges` and `watchForSpecChanges`, so
	    // within one JVM only one of these three runs at a time.
	    synchronized(ModelUpdateProblem.class) {
	        try {
			log.debug("scanForSpecChanges");

			Set<String> libraryRefList = listLibraryRefsInDb();
			if (log.isDebugEnabled())
				log.debug("scanForSpecChanges: review " + libraryRefList);

			for (String specId : libraryRefList) {
				// Each reference is reviewed in its own try, so a failure on one is logged and the
				// scan goes on with the rest.
				try {
					reviewSpec(specId);
				} catch (Exception e) {
					log.warn("scanForSpecChanges: error in reviewSpec: " + e.getMessage());
					log.warn("scanForSpecChanges: error in reviewSpec: ", e);
				}
			}
	        } catch (Exception e) {
	            log.warn("scanForSpecChanges", e);
	        }
	    }
	}
	
	private void scanForCustomAttrChanges() {
	    synchronized(ModelUpdateProblem.class) {
            try {
                log.debug("scanForCustomAttrChanges");
                
                List<VfdModel> models = vfdModelFacade.findAll();
                processCustomAttributesOnModels(models);
            } catch (Exception e) {
                log.warn("scanForCustomAttrChanges", e);
            }
	    }
    }

    /**
     * Brings only the models built from the one spec named in an audit message up to date.
     */
    private void updateCustomAttributesForSpec(String specId) {
        List<VfdModel> models = vfdModelFacade.findByLibraryReference(specId);
        processCustomAttributesOnModels(models);
    }

    private void processCustomAttributesOnModels(List<VfdModel> models) {
        // Models whose spec and version the library no longer has are skipped. Otherwise four
        // cases follow: attributes the spec dropped are deleted, a different revision is replaced,
        // new attributes are added, and matching or empty attributes are left alone.
        for (VfdModel model : models) {
            String specId = model.getLibraryReference();
            String version = model.getVersion();
            // Skip model who don't have matching spec info
            if (library.findSpec(specId, version) == null) {
                log.info("processCustomAttributesOnModels: skipping model " + model.getName() + " id " + specId + " version " + version);
                continue;
            }
            CustomAttrCollectionDto collection = library.getCustomAttribute(specId);
            boolean modelAttrsChanged = false;
            if (model.getCustomAttrRev() != null) {
                if (collection.numGroups() == 0) {
                    log.debug("processCustomAttributesOnModels: model has custom attributes, but spec does not");
                    mixinManager.deleteAllMixinDataForObject(model);
                    model.setCustomAttrRev(null);
                    modelAttrsChanged = true;
                } else if (!model.getCustomAttrRev().equals(collection.getRev())) {
                    log.debug("processCustomAttributesOnModels: model has different custom attributes than the spec");
                    mixinManager.deleteAllMixinDataForObject(model);
                    addMixinToModel(model, collection);
                    modelAttrsChanged = true;
                } else
                    log.debug("processCustomAttributesOnModels: model and spec have same custom attributes");
            } else {
                if (collection.numGroups() > 0) {
                    log.debug("processCustomAttributesOnModels: model has no custom attributes, but the spec does");
                    addMixinToModel(model, collection);
                    modelAttrsChanged = true;
                } else
                    log.debug("processCustomAttributesOnModels: no custom attributes for model or spec");
            }
            
            // Equipment is announced only when the producer is open and the model's attributes
            // actually changed; one UPDATE message per piece of equipment using the model.
            if (valid) {
                if (modelAttrsChanged) {
                    List<Equipment> equipmentList = equipmentFacade.findByModel(model, 0);
                    for (Equipment equipment : equipmentList) {
                        InMemoryMessage message = new InMemoryMessage(ChangeType.UPDATE, equipment.getId(), equipment.getClass(), equipment.getName(), null, null);
                        try {
                            Message msg = message.toJMSMessage(session, AuditHelper.login(), AuditHelper.changedAt());
                            
                            log.debug("processCustomAttributesOnModels: send watcher " + msg.getStringProperty("system_name") + " change type " + msg.getStringProperty("change_type") + " entityType "
                                    + msg.getStringProperty("entity_type") + "  entity id " + msg.getStringProperty("entity_id") + " entity name " + msg.getStringProperty("entity_name"));
                            producer.send(msg);

                        } catch (JMSException e) {
                            log.error("Error occurred while sending change message for model attr change");
                        }
                    }
                }
            } else {
                log.debug("processCustomAttributesOnModels: no valid producer");
            } 
        }
    }

    /**
     * Updates the mixin data the model already has. For each data set whose name matches a spec
     * group, attributes the group has take its value; an attribute the group lacks is set to null
     * only when null is allowed and otherwise keeps its value. Every data set is saved and the
     * revision stored, even without a matching group.
     */
    private void addMixinToModel(VfdModel model, CustomAttrCollectionDto collection) {
        Set<MixinData> mixins = mixinManager.getAllMixinDataForObject(model);
        for (MixinData data : mixins) {
            String category = data.getName();
            log.debug("consider mixin " + category);
            CustomAttrGroupDto group = collection.getGroup(category);
            if (group != null) {
                for (String mixinName : data.keySet()) {
                    Object value = group.getAttribute(mixinName);
                    if (value != null) {
                        log.debug("    mixin contains " + mixinName + " set its value to " + value.toString());
                        data.put(mixinName, value);
                    } else if (data.getAttrDef(mixinName).getAllowNull())
                        data.put(mixinName, null);
                }
            }
            mixinManager.saveMixinDataForObject(model, data);
            model.setCustomAttrRev(collection.getRev());
        }
    }

	/**
	 * When called through the bean interface this runs in its own transaction. It throws when a
	 * mating or card placement cannot be matched to the new model.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	@Override
	public void updateEquipmentSpec(Equipment equip, SpecDto spec) throws Exception {
		// For Chassis we need to keep track of the fact we changed and update the stack.
		Boolean shouldUpdateStack = false;
		List<Runnable> changes = new ArrayList<>();
		// The model for the spec's reference and version is found, or created when it does not
		// exist yet.
		VfdModel newModel = vfdModelFacade.findOrCreate(spec.getLibraryReference(), spec.getVersion());
		log.debug("updateEquipmentSpec: " + equip);
		DeviceModel oldDeviceModel = null;
		if (equip instanceof Device) {
			Device dev = (Device) equip;
			DeviceModel newDeviceModel = (DeviceModel) newModel;

			oldDeviceModel = (DeviceModel) dev.getModel();
			// Without a current model nothing can be matched, so the equipment is left as it is.
			if (oldDeviceModel == null)
				return;
			
			// The first container decides whether this device sits in a stack and whether the
			// stack needs updating afterwards.
			if (((equip.getContainers() != null) &&
					(equip.getContainers().size() > 0)) &&
					(equip.getContainers().iterator().next().getContainer() instanceof Stack)) {
				shouldUpdateStack = true;
			}
			Map<PortDescription, PortDescription> portMapping = mapOldPortsToNewPorts(oldDeviceModel.getPorts(),
					newDeviceModel.getPorts());
			Map<SlotDescription, SlotDescription> slotMapping = mapOldSlotsToNewSlots(oldDeviceModel.getSlots(),
					newDeviceModel.getSlots());
			Map<Connector, Connector> connectorMapping = mapOldDeviceConnectorsToNewDeviceConnectors(portMapping,
					oldDeviceModel.getPorts(), newDeviceModel.getPorts());
			log.debug("updateEquipmentSpec: port mapping " + portMapping);
			log.debug("updateEquipmentSpec: slot mapping " + slotMapping);
			log.debug("updateEquipmentSpec: conn mapping " + connectorMapping);
			remapDeviceMatings(dev, connectorMapping, changes);
			remapDevicePlacements(dev, slotMapping, newDeviceModel.getSlots(), changes);

			// The port-record remaps below change and delete at once. Because they come after the
			// mating and placement remaps, an exception from either of those leaves the port
			// records untouched.
			Map<String, PortDescription> newPortsMap = getPortDescriptionByKeyMap(newDeviceModel.getPorts());
			remapPortLifeCycleStates(dev, portMapping, newPortsMap);
			remapPortOperationalStatuses(dev, portMapping, newPortsMap);
			remapPortSharedObjectReferences(dev, portMapping, newPortsMap);
			remapPortClassifications(dev, portMapping, newPortsMap);
		}
		
		if (equip instanceof JunctionArray) {
			JunctionArray ja = (JunctionArray) equip;
			
			JunctionArrayModel newJunctionModel = (JunctionArrayModel) newModel;
			JunctionArrayModel oldJunctionModel = (JunctionArrayModel) ja.getModel();
			
			Map<Connector, Connector> connectorMapping = mapOldJunctionConnectorsToNewJunctionConnectors(oldJunctionModel.getJunctions(),
                    newJunctionModel.getJunctions());
			log.debug("updateEquipmentSpec: conn mapping " + connectorMapping);
			remapJunctionMatings(ja, connectorMapping, changes);
		}
		
		// A cable's connectors are matched by type and label across the whole cable.
		if (equip instanceof Cable) {
			Cable cable = (Cable) equip;
			CableModel newCableModel = (CableModel) newModel;
			CableModel oldCableModel = (CableModel) cable.getModel();
			
			Map<Connector, Connector> connectorMapping = mapOldCableConnectorsToNewCableConnectors(oldCableModel.getConnectors(),
                    newCableModel.getConnectors());
			log.debug("updateEquipmentSpec: conn mapping " + connectorMapping);
			remapCableMatings(cable, connectorMapping, changes);
		}
		
		// The recorded matings and placements are changed, and the model swapped, only after every
		// remap above has found its mappings. If any remap throws, this is not reached and the
		// equipment keeps its old model, matings and placements.
		changes.forEach(Runnable::run);
		// The model is swapped only after all recorded changes have been applied.
		equip.setModel(newModel);
		
		// If i'm a chassis and I changed stuff, update the stack above!
		if (shouldUpdateStack) {
			Stack stack = (Stack) equip.getContainers().iterator().next().getContainer();
			// Passes the stack's key so the stack and its content are updated for the chassis's
			// new model.
			vfdCommands.updateStackAndItsItem(stack.getKey());
		}
		// If a stack changed something, I need to update all the chassis type in it too.
		if (equip instanceof Stack) {
		    vfdCommands.updateStackAndItsItem(equip.getKey());
			// For a stack, `oldDeviceModel` was set in the device branch above. Every chassis
			// model that pointed to the old stack model is pointed to the new one.
			List<ChassisModel> cModelsToUpdate = chassisModelFacade.getChassisModelWithStackModel((StackModel) oldDeviceModel);
			for (ChassisModel chassisModel : cModelsToUpdate) {
                chassisModel.setStackModel((StackModel) newModel);
            }
		}
	}

	private void updateSpec(SpecDto spec) {
		String libraryReference = spec.getLibraryReference();
		String version = spec.getVersion();
		// Force findorcreate, might not exist
		vfdModelFacade.findOrCreate(libraryReference, version);
		for (Equipment equip : outOfDateEquipment(libraryReference, version)) {
			log.debug("updateSpec: consider " + equip);
			if (isCompatibleUpdate(equip, spec)) {
				log.debug("updateSpec: " + equip + " is compatible, start update");
				// Each piece of equipment is updated on its own: an exception is logged and the
				// loop goes on with the next one.
				try {
					updateEquipmentSpec(equip, spec);
				} catch (Exception e) {
					log.error("updateSpec: Exception updating " + equip + " for spec " + spec, e);
				}
			} else
				log.debug("updateSpec: " + equip + " is NOT compatible");
		}
	}

	private void watchForSpecChanges() {
	    synchronized(ModelUpdateProblem.class) {
			log.debug("watchForSpecChanges");       
			try {    
			    // If the config service cannot be reached, empty properties are used, and the
			    // defaults below apply.
			    Properties properties;
			    try {
    			    ConfigClient config = configClientFactory.createConfigClient(configServiceUrl);
    			    properties = config.getProperties(new String[] { "active_mq.jms_url", "active_mq.audit_log_topic" });
			    } catch (Exception e) {
			        properties = new Properties();
			    }
			    						
				log.debug("watchForSpecChanges: got properties: " + properties);
				
				auditTopicReader.start(
						properties.getProperty("active_mq.jms_url", "tcp://localhost:61616"),
						fixTopic(properties.getProperty("active_mq.audit_log_topic", "/topic/auditLog")),
						1);
				// The first read waits up to 60 s for a message and every later read up to 100 ms,
				// so the loop drains what arrives and stops after 100 ms without a message. The
				// timer then starts a new watch about 10 ms later.
				int auditTopicWaitTime = 60000;
				try {
					while (true) {
						Message message = auditTopicReader.readMessage(auditTopicWaitTime);
						auditTopicWaitTime = 100;
						if (message == null)
							break;
						
						log.debug("watchForSpecChanges: " + message.getStringProperty("system_name") + " " + message.getStringProperty("entity_type") + " " + message.getStringProperty("entity_id"));
						// A failure on one message is logged and reading goes on with the next
						// one.
						try { 
							if (isSpecMessage(message)) {
								reviewSpec(message.getStringProperty("entity_id"));
							}
							else if (isSpecCustomAttrMessage(message)){
							    updateCustomAttributesForSpec(message.getStringProperty("entity_id"));
							}
						} catch (Exception e) {
							log.warn("watchForSpecChanges: error handling message for " + message.getStringProperty("entity_type") + ", error = " + e.getMessage());
							log.debug("watchForSpecChanges: error stack trace", e);
						}
					}
				} finally {
					// The reader is closed whether the loop ends normally or by an exception.
					auditTopicReader.close();
				}
			} catch (Exception e) {
		        log.warn("watchForSpecChanges", e);
	        }
	    }
	}

	/**
	 * Only the width is passed to the facade; height and depth do not take part in the bayline
	 * check. The item's current position is looked up first and passed along.
	 */
	private boolean willFitInBayline(BaylineLocation placement, double height, double width,
			double depth) {
		VfdItem item = placement.getItem();
		Bayline bayline = (Bayline) placement.getContainer();
		int pos = baylineFacade.findItemPosition(bayline, item);
		return baylineFacade.hasEnoughSpaceNeglectCurItem(bayline, item, width, pos);
	}

	/**
	 * Looks up the item's position in the rack and asks the facade whether the new height, width
	 * and depth fit there.
	 */
	private boolean willFitInRack(RackPlacement placement, double height, double width,
			double depth) {
		VfdItem item = placement.getItem();
		Rack rack = (Rack) placement.getContainer();
		int pos = rackFacade.findItemPosition(rack, item);
		return rackFacade.hasEnoughSpaceNeglectCurItem(rack, item, height, width, depth, pos, false);
	}

	/**
	 * Finds the item's column and position in the frame, then asks the facade whether the new size
	 * fits there.
	 */
	private boolean willFitInFrame(FramePlacement placement, double height, double width,
			double depth) {
		log.debug("willfitinframe::" + height + "::" + width + "::" + placement.getZ());
		VfdItem item = placement.getItem();
		log.debug(item.getAutoDisplayName());
		Frame frame = (Frame) placement.getContainer();
		FramePosition pos = frameFacade.findItemPosition(frame, item);
		log.debug("willfitinframe2::" + pos.getColumn() + "::" + pos.getColumnPosition());
		return frameFacade.hasEnoughSpaceNeglectCurItem(frame, item, height, width, depth, pos, false);
	}
	
	
	/**
	 * Returns the default for null or empty, otherwise the string itself: null gives "N/A" when
	 * that is the default.
	 */
	private String notSet(String s, String dflt) {
		return ((s != null) && (!s.isEmpty())) ? s : dflt;
	}

}
