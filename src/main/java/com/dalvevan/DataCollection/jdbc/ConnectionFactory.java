package com.dalvevan.DataCollection.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Opens JDBC connections to the DRM discovery repository. The repository is an HSQLDB server
 * database named "drm" on the given host.
 */
public class ConnectionFactory
{
    private static final Logger log = Logger.getLogger(ConnectionFactory.class);

    /** Database type served here. */
    private static final String HSQLDB = "HSQLDB";

    /** Name of the repository database on the HSQLDB server. */
    private static final String DATABASE = "drm";

    private static final ConnectionFactory singleton = new ConnectionFactory();

    private ConnectionFactory()
    {
    }

    /**
     * @return the one factory.
     */
    public static ConnectionFactory getSingleton()
    {
        return singleton;
    }

    /**
     * Opens a connection to the repository.
     *
     * @param dbType the database type; only "HSQLDB" is served.
     * @param host the host of the database server.
     * @param user the user name.
     * @param password the password.
     * @return the open connection.
     * @throws SQLException when the type is not served or the database cannot be reached.
     */
    public Connection getConnection(String dbType, String host, String user, String password) throws SQLException
    {
        if (!HSQLDB.equalsIgnoreCase(dbType))
            throw new SQLException("Unsupported database type: " + dbType);
        String url = "jdbc:hsqldb:hsql://" + host + "/" + DATABASE;
        log.debug("getConnection: " + url + " as " + user);
        return DriverManager.getConnection(url, user, password);
    }
}
