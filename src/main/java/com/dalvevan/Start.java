package com.dalvevan;

import com.dalvevan.api.vnd.messages.PluginRegistrationMessage;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.log4j.Logger;

/**
 * Starts the module: the container with every bean of this module, its database, and its
 * remote (ejbd) server on localhost:4201; then registers the Core and vlan plugins on
 * jms/registrationQueue. {@link #main} runs until the process is stopped.
 */
public final class Start {

    private static final Logger log = Logger.getLogger(Start.class);

    /** The JNDI location of the Core plugin that its registration message carries. */
    public static final String CORE_PLUGIN_JNDI = "java:global/dalvevan/CorePlugin";

    private static EJBContainer container;

    private Start() {
    }

    public static void main(String[] args) throws Exception {
        boot();
        log.info("Started; remote callers use ejbd://localhost:4201");
        Thread.currentThread().join();
    }

    /**
     * Boots the container once per JVM and registers the Core and vlan plugins.
     */
    public static synchronized EJBContainer boot() throws Exception {
        if (container != null) {
            return container;
        }
        File persistDir = new File(System.getProperty("VND-PERSIST-DIR", "target/vnd-persist"));
        persistDir.mkdirs();
        System.setProperty("VND-PERSIST-DIR", persistDir.getAbsolutePath());

        // Plugin registration messages are object messages of this module's classes.
        System.setProperty("org.apache.activemq.SERIALIZABLE_PACKAGES", "java.lang,java.util,com.dalvevan");

        Properties p = new Properties();
        p.put("openejb.embedded.remotable", "true");
        p.put("ejbd.bind", "127.0.0.1");
        p.put("ejbd.port", "4201");
        p.put("ejbds.disabled", "true");
        p.put("openejb.timer.pool.size", "8");
        p.put("dalvevanDb", "new://Resource?type=DataSource");
        p.put("dalvevanDb.JdbcDriver", "org.hsqldb.jdbcDriver");
        p.put("dalvevanDb.JdbcUrl", "jdbc:hsqldb:mem:dalvevan");
        p.put("dalvevanDbUnmanaged", "new://Resource?type=DataSource");
        p.put("dalvevanDbUnmanaged.JdbcDriver", "org.hsqldb.jdbcDriver");
        p.put("dalvevanDbUnmanaged.JdbcUrl", "jdbc:hsqldb:mem:dalvevan");
        p.put("dalvevanDbUnmanaged.JtaManaged", "false");
        p.put("jms/registrationQueue", "new://Resource?type=javax.jms.Queue");
        startServices();
        container = EJBContainer.createEJBContainer(p);
        registerPlugin("com.dalvevan.vnd.plugin.core", CORE_PLUGIN_JNDI);
        registerPlugin("com.dalvevan.vnd.plugin.vlan", "java:global/dalvevan/VlanPlugin");
        awaitPlugins("com.dalvevan.vnd.plugin.core", "com.dalvevan.vnd.plugin.vlan", "com.dalvevan.vnd.plugin.mxgraph");
        return container;
    }

    /**
     * Starts the servers that the module reaches: the stand-ins of stubs/ and the served ones.
     */
    private static void startServices() throws Exception {
        // services: one line each
        standin.ncm.MirrorDatabase.start();
        standin.config.ConfigServer.start();
        standin.signin.SignInServer.start();
        com.dalvevan.mixin.MixinDbService.start();
        standin.couchdb.PouchDbServer.start();
        standin.solr.LibrarySolrServer.start();
        standin.cardrules.CardRulesServer.start();
        standin.drm.DiscoveryRepository.start();
        standin.lists.ListServer.start();
        com.dalvevan.vnd.NrmDbConfigFiles.install();
        standin.activemq.AuditBroker.start();
        standin.libraryindexer.LibraryChangeAnnouncer.start();
    }

    /**
     * Waits (at most a minute) until the registry holds the named plugins: the code reads the
     * plugins once (ApiManager, QueryManager, LinkTagFactoryApi), so no call may come before them.
     */
    private static void awaitPlugins(String... names) throws Exception {
        PluginRegistryLocal registry = (PluginRegistryLocal) container.getContext()
                .lookup("java:global/dalvevan/PluginRegistry!com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal");
        for (int i = 0; i < 1200 && !registry.getPlugins().keySet().containsAll(Arrays.asList(names)); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Sends the registration message of one plugin, as a plugin does when it is deployed.
     */
    public static void registerPlugin(String name, String jndiLocation) throws Exception {
        ConnectionFactory cf = new ActiveMQConnectionFactory("vm://localhost?create=false");
        Connection connection = cf.createConnection();
        try {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageProducer producer = session.createProducer(session.createQueue("jms/registrationQueue"));
            producer.send(session.createObjectMessage(new PluginRegistrationMessage(name, jndiLocation)));
        } finally {
            connection.close();
        }
    }
}
