/*
 * Runs the message broker of the audit topic (auditLog), which the module reaches at
 * tcp://localhost:61616 (config keys active_mq.host_port and active_mq.jms_url), with the served
 * activemq-broker: in memory, no JMX. It is a broker of its own (named "audit"), beside the
 * container's embedded one (vm://localhost, jms/registrationQueue), which listens on no TCP port.
 * It starts before the container, since the audit senders connect once, when they load, and stops
 * with this JVM.
 */
package standin.activemq;

import org.apache.activemq.broker.BrokerService;

public final class AuditBroker {

    public static final String URL = "tcp://localhost:61616";

    private static BrokerService broker;

    private AuditBroker() {
    }

    public static synchronized void start() throws Exception {
        if (broker != null) {
            return;
        }
        broker = new BrokerService();
        broker.setBrokerName("audit");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.setUseShutdownHook(true);
        broker.addConnector(URL);
        broker.start();
        broker.waitUntilStarted();
    }
}
