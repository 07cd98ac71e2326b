package com.dalvevan.vfd;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Singleton;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TopicSubscriber;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.log4j.Logger;

/**
 * Reads the audit topic for ModelUpdateLogic: start connects to the broker (its first argument
 * is the broker URL, e.g. tcp://localhost:61616) and subscribes to the topic, readMessage waits
 * for the next message, close disconnects. The subscription is durable, so the messages published
 * between one close and the next start (while the update timer re-arms or runs its daily scan)
 * are read at the next start. The last argument of start is not used.
 */
@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class AuditTopicReader implements AuditTopicReaderLocal {

    private static final Logger log = Logger.getLogger(AuditTopicReader.class);

    /** Client id and subscription name of the durable subscription. */
    private static final String SUBSCRIBER = "nrm-model-update";

    private Connection connection;

    private TopicSubscriber subscriber;

    @Override
    public synchronized void start(String vcdHostName, String topicName, int vfdPort) {
        close();
        try {
            connection = new ActiveMQConnectionFactory(vcdHostName).createConnection();
            connection.setClientID(SUBSCRIBER);
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            subscriber = session.createDurableSubscriber(session.createTopic(topicName), SUBSCRIBER);
            connection.start();
        } catch (JMSException e) {
            log.warn("start: cannot read topic " + topicName + " at " + vcdHostName + ": " + e.getMessage());
            close();
        }
    }

    @Override
    public synchronized void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (JMSException e) {
                log.debug("close", e);
            }
        }
        connection = null;
        subscriber = null;
    }

    /**
     * @return the next message, or null when none came within duration milliseconds or the
     *         reader is not started.
     */
    @Override
    public Message readMessage(long duration) {
        TopicSubscriber s = subscriber;
        if (s == null) {
            return null;
        }
        try {
            return s.receive(duration);
        } catch (JMSException e) {
            log.warn("readMessage: " + e.getMessage());
            return null;
        }
    }
}
