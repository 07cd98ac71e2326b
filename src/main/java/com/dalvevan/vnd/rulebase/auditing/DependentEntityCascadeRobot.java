/*
 * Collects dependent-entity update candidates in a static set shared by every bean instance, and a
 * one-shot EJB timer that re-creates itself drains that set. Callers hand work to the static
 * addToBatch, which adds under the shared lock and signals the condition. handleTimeout runs
 * pullCascadeBatch, which waits up to a minute for work, takes a snapshot of the set and clears
 * it, and then handles each candidate. For each one it gets dependency ids by reflection, asks
 * Solr for target entities whose dependencies field matches, and publishes one
 * RELATED_ENTITY_CHANGE message per hit on the "auditLog" topic. The static JMS connection,
 * session and producer are built lazily by initializeProducer and dropped by destroyProducer.
 * startCascadeBatchTimer must be called once to begin the cycle.
 */
package com.dalvevan.vnd.rulebase.auditing;

import com.dalvevan.api.config.ConfigClient;
import com.dalvevan.api.config.ConfigClientImpl;
import com.dalvevan.audit.AuditHelper;
import com.dalvevan.audit.AuditLog;
import com.dalvevan.audit.DependencyListProvider;
import com.dalvevan.audit.DependentEntityUpdateCandidate;
import com.dalvevan.audit.InMemoryMessage;
import com.dalvevan.vnd.util.SolrQueryUtil;
import com.dalvevan.vnd.util.dto.PaginationResult;
import com.dalvevan.vnd.util.dto.PaginationResultItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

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
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.log4j.Logger;

/**
 * Listens to events and triggers messages for dependent entity reindexing
 */
@Stateless
public class DependentEntityCascadeRobot implements DependentEntityCascadeRobotLocal, AuditLog {
    /**
     * Info object carried by each timer this bean creates; stopCascadeBatchTimer finds this bean's
     * timers by comparing against it, so every timer made here must carry it.
     */
    private static final String NRM_CASCADE_BATCH_TIMER = "nrmCascadeBatchTimer";
    
    /**
     * Delay of each one-shot timer; kept short because the pull itself blocks for up to a minute
     * while the batch is empty.
     */
    private static final long CASCADE_INTERVAL_MILLIS = 10;

	private static final Logger log = Logger.getLogger(DependentEntityCascadeRobot.class);

	/**
	 * Static so that the static addToBatch and a pull waiting in any bean instance use the same
	 * lock; notEmpty is signalled after every non-empty add.
	 */
	private static final Lock lock = new ReentrantLock();
	private static final Condition notEmpty = lock.newCondition();

	/**
	 * Shared JMS objects that initializeProducer sets together and destroyProducer resets to null
	 * together.
	 */
	private static Session session;
	private static Connection connection;
	private static MessageProducer producer;

	/**
	 * Address of the config service that initializeProducer queries for the broker host and the
	 * message time to live.
	 */
	private static String configServiceUrl = "http://localhost:4567";

	static {
		// Runs once, when the class loads. If it fails, producer, session and connection stay null
		// until pullCascadeBatch calls it again.
		initializeProducer();
	}

	/**
	 * Synchronized on the class, as destroyProducer is, so a build and a teardown cannot
	 * interleave; when producer is already set it does nothing, so it can be called before each
	 * round of sending.
	 */
	private static synchronized void initializeProducer() {
		log.debug("initializeProducer");
		if (producer == null) {
			try {
				ConfigClient configClient = new ConfigClientImpl(configServiceUrl);
				// A missing config key falls back to the system property, and then to a default
				// host and port.
				String activeMQHost = configClient.getString("active_mq.host_port");
				if (activeMQHost == null) {
				    activeMQHost = System.getProperty("NCM-MIRROR-LOCAL-JMS", "localhost:61616");					
				}		
				log.debug("initializeProducer: Initializing for first time");
				String brokerUrl = "tcp://" + activeMQHost;
				// With no configured value the time to live is 12000 ms; the broker drops messages
				// that are not delivered within that time.
				Long timeToLive = configClient.getLong("audit_log.time_to_live_millis");
				if(timeToLive==null) {
				    timeToLive = new Long(12000);
				}
				log.info("Audit log time to live being set to "+timeToLive+" milliseconds.");
				connection = getConnectionFactory(brokerUrl).createConnection();
				connection.start();				
				// Non-transacted session with automatic acknowledgement, so each send goes out at
				// once and no commit is needed.
				session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
				producer = session.createProducer(session.createTopic("auditLog"));
				producer.setTimeToLive(timeToLive);
				// Non-persistent delivery: the broker does not store these messages, so they are
				// lost if it restarts.
				producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
			} catch (Exception e) {
				// The error is logged instead of being thrown, so the class still loads. What was
				// opened is closed again.
				destroyProducer();
				log.warn("init: Unable to initialize audit logging, did you create a jms connection factory named 'jms/nrm'? " + e.getMessage());
			}
		}
	}
	
	private static ConnectionFactory getConnectionFactory(String brokerUrl) throws Exception
	{
		return new ActiveMQConnectionFactory(brokerUrl);
	}

	/**
	 * Null or empty input returns without signalling. Because batch is a set, a candidate equal to
	 * one already pending is merged with it.
	 */
	public static void addToBatch(Set<DependentEntityUpdateCandidate> items) {
		if (items == null || items.isEmpty()) {
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug("addToBatch: " + items);
		}

		lock.lock();
		try {
                    synchronized (batch)
                    {
						for (DependentEntityUpdateCandidate e : items) {
							batch.add(e);
						}
                    }

			// Wakes at most one waiting pull; Condition.signal must be called while the lock is
			// held, which is why it sits inside the try.
			notEmpty.signal();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Reference to this bean through the container, so the createTimer call in handleTimeout goes
	 * through the container and gets its REQUIRES_NEW attribute.
	 */
	@EJB
	private DependentEntityCascadeRobotLocal dependentEntityCascadeRobotLocal;

	@Resource
	private SessionContext ctx;
	
	/**
	 * Pending candidates, static so that every instance and the static addToBatch share one queue.
	 */
	private static Set<DependentEntityUpdateCandidate> batch = new HashSet<DependentEntityUpdateCandidate>();
	
	@Timeout
        public void handleTimeout(Timer timer)
        {
            pullCascadeBatch();

            /*
             * pullCascadeBatch waits (up to a minute) for data in the queue.
             * The one-time timer is recreated only after the queue has been pulled,
             * so there is only ever one pending timer.
             */
            log.debug("handleTimeout: restart timer");
            dependentEntityCascadeRobotLocal.createTimer();
        }

        /** {@inheritDoc} */
	@Override
        @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW) //TODO: do we need a transaction to set a timer?
	public void createTimer()
        {
        	log.debug("createTimer - Creating one time timer "+NRM_CASCADE_BATCH_TIMER+" at "+CASCADE_INTERVAL_MILLIS+" milliseconds");
        	// A one-shot timer that fires once after the delay and carries NRM_CASCADE_BATCH_TIMER
        	// as its info.
        	ctx.getTimerService().createTimer(CASCADE_INTERVAL_MILLIS, NRM_CASCADE_BATCH_TIMER);
        	log.debug("createTimer - Created one time timer "+NRM_CASCADE_BATCH_TIMER+" at "+CASCADE_INTERVAL_MILLIS+" milliseconds");
        }

        /** {@inheritDoc} */
	@Override
	public void startCascadeBatchTimer() {
		log.info(String.format("startCascadeBatchTimer"));
		//first off, cancel all current timers
		stopCascadeBatchTimer();
		createTimer();		
	}

        /** {@inheritDoc} */
	@Override
	public void stopCascadeBatchTimer() {
		log.info("stopCascadeBatchTimer");
		// Only timers whose info equals NRM_CASCADE_BATCH_TIMER are cancelled; other timers of
		// this bean stay in place.
		for (Iterator<Timer> iter = ctx.getTimerService().getTimers().iterator(); iter.hasNext(); ) 
		{
			Timer timer = iter.next();
			if (timer.getInfo().equals(NRM_CASCADE_BATCH_TIMER)) 
			{
				log.debug("stopCascadeBatchTimer: found and cancelled timer: " + timer.getInfo());
				timer.cancel();
			}
		}		
	}

        @SuppressWarnings("rawtypes")
        private void pullCascadeBatch() {
                log.debug("doCascadeBatch");

		HashSet<DependentEntityUpdateCandidate> candidates;
		lock.lock();
		try {
				// The pull waits only when there is nothing queued. await returns on a signal,
				// after 60 seconds or on a spurious wakeup, and an interrupt is swallowed; in each
				// case the code goes on with whatever is queued, possibly nothing.
				if (batch.isEmpty()) {
						// wait for work
						try {
                                                        log.debug("doCascadeBatch: waiting");
                                                        notEmpty.await(60, TimeUnit.SECONDS); // wake up at least once a minute
						} catch (InterruptedException e) {
							// ignore
						}
				}
                                log.debug("doCascadeBatch: done waiting, size = "+batch.size());

                                // snag all the pending work
                                candidates = new HashSet<DependentEntityUpdateCandidate>(batch);
                                // The copy and the clear happen under the lock, so candidates
                                // added while messages are being sent go into the next round and
                                // are not lost.
                                batch.clear();
		} finally {
				lock.unlock();
		}

                // drop null entries
                candidates.remove(null);
                // Connecting only when there is work retries a failed connection without reaching
                // the broker on rounds that have nothing to send.
                if (!candidates.isEmpty()) {
                        initializeProducer();
                }

                for (DependentEntityUpdateCandidate candidate : candidates) {
                        PaginationResult results = new PaginationResult(null, 0);
                        StringBuffer solrQuery = new StringBuffer();
                        try {
                                List<String> ids = getDependencyIds(candidate.getEntity(), candidate.getDependencyListMethod());
                                if (ids != null && ids.size() > 0) {
                                        for (String id : ids) {
                                                // Every id except the first gets an " OR " in front
                                                // of it. For example, ids ["7", "9"] give
                                                // dependencies:7 OR dependencies:9, which the next
                                                // call wraps in parentheses.
                                                if (!"".equals(solrQuery.toString())) {
                                                        solrQuery.append(" OR ");
                                                }
                                                solrQuery.append("dependencies:" + id);
                                        }
                                        log.debug("Solr query fragment for dependent entities: " + solrQuery.toString());
                                        results = SolrQueryUtil.getResultsPaginated(candidate.getTargetEntityType(), "(" + solrQuery.toString() + ")", null, false, 1, -1);
                                        if (results != null) {
                                                for (PaginationResultItem item : results.getResults()) {
                                                        // A ClassNotFoundException here lands in the outer
                                                        // catch and skips the rest of this candidate's hits.
                                                        Class entityType = Class.forName(candidate.getTargetEntityType());
                                                        InMemoryMessage message = new InMemoryMessage(AuditLog.ChangeType.RELATED_ENTITY_CHANGE, item.getId(),
                                                                        entityType, item.getName(), null, null);
                                                        try
                                                        {
                                                                // Each hit gets its own message, stamped with the
                                                                // login and the change time from AuditHelper; a
                                                                // JMSException is logged and the loop goes on to the
                                                                // next hit.
                                                                producer.send(message.toJMSMessage(session, AuditHelper.login(), AuditHelper.changedAt()));
                                                        } catch (JMSException e)
                                                        {
                                                                log.error("Error occurred while sending related entity change message to solr");
                                                        }
                                                }
                                        }
                                }
                        } catch (Exception e) {
                                // Any other failure for a candidate is logged and the loop goes on
                                // to the next one; the failed candidate is not put back into the
                                // batch.
                                log.warn("Error occured while determining dependent objects in solr");
                                e.printStackTrace();
                        }
                }
	}

	/**
	 * Looks up a public method with this name and a single Object parameter on
	 * DependencyListProvider and calls it with a null receiver, so the method must be static. An
	 * unknown name throws NoSuchMethodException.
	 */
	public static List<String> getDependencyIds(Object sourceEntity, String dependencyListMethod) throws NoSuchMethodException,
			IllegalAccessException, InvocationTargetException {
		Method method = DependencyListProvider.class.getMethod(dependencyListMethod, Object.class);
		List<String> ids = (List<String>) method.invoke(null, sourceEntity);
		log.debug("getDependencyIds returning " + ids);
		return ids;
	}

	/**
	 * Each close is tried even if an earlier one fails, and JMSExceptions are ignored. What was
	 * never opened is skipped.
	 */
	private static synchronized void destroyProducer() {
		log.debug("destroyProducer");
		try {
			if (producer != null)
				producer.close();
		} catch (JMSException e) {
		}
		try {
			if (session != null)
				session.close();
		} catch (JMSException e) {
		}
		if (connection != null) {
			try {
				connection.stop();
			} catch (JMSException e) {
			}
			try {
				connection.close();
			} catch (JMSException e) {
			}
		}
		// Resetting all three to null is what lets a later initializeProducer rebuild them,
		// because it checks producer == null.
		producer = null;
		session = null;
		connection = null;
	}
}
