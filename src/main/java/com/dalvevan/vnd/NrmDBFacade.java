/*
 * Lazily builds three iBATIS SqlMapClient instances held in static fields and hands them out. Each
 * getter first calls the synchronized static initializer, which builds all three whenever any is
 * still null. One client is built from nrmDbConfig.properties; the other two share the properties
 * in ncmDbConfig.properties and are built from sqlMapConfig.xml and sqlMapConfigGlobalQuery.xml.
 * All files come from the directory in the VND-PERSIST-DIR system property, and a missing file or
 * an IOException ends initialization with a RuntimeException.
 */
package com.dalvevan.vnd;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * A Facade for accessing NRM Database.
 */
@Stateless
public class NrmDBFacade implements NrmDBFacadeLocal
{

    private static final Logger log = Logger.getLogger(NrmDBFacade.class);
    private static final String resource = "sqlMapConfig.xml";
    private static final String resourceGlobalQuery = "sqlMapConfigGlobalQuery.xml";
    /**
     * Static, so every pooled instance of this stateless bean shares the same clients.
     */
    private static SqlMapClient sqlMap = null;
    private static SqlMapClient mirrorSqlMap = null;
    private static SqlMapClient mirrorSqlMapGlobalQuery = null;

    /**
     * static synchronized locks on the class, so concurrent first calls build the clients once; a
     * failure partway can leave some fields set and others null, and the next call then rebuilds
     * all three.
     */
    private static synchronized void getSqlMapClientToNrmDatabase()
    {
        if (sqlMap == null || mirrorSqlMap == null || mirrorSqlMapGlobalQuery == null)
        {
            Reader reader;
            try
            {
                String vndPersistDir = System.getProperty("VND-PERSIST-DIR");
                File cfgFile = new File(vndPersistDir, "nrmDbConfig.properties");
                Properties props = new Properties();
                // Checked first so that a missing file gives a clear fatal log entry and a
                // RuntimeException before any stream is opened.
                if (!cfgFile.exists())
                {
                    log.fatal("getSqlMapClientToMirrorDatabase: Unable to initialize read cfg file " //NON-NLS
                            + cfgFile.getAbsolutePath());
                    throw new RuntimeException("Error initializing SqlMapConfig class. Cause - file does not exist"); //NON-NLS
                }
                FileInputStream fis = new FileInputStream(cfgFile);
                try
                {
                    // The loaded properties go to the builder along with the XML configuration
                    // read next.
                    props.load(fis);
                } finally
                {
                    fis.close();
                }

                log.debug("Getting sql config file from " + vndPersistDir + "/" + resource); //NON-NLS
                reader = new FileReader(vndPersistDir + "/" + resource); //NON-NLS
                try
                {
                    sqlMap = SqlMapClientBuilder.buildSqlMapClient(reader, props);
                } finally
                {
                    reader.close();
                }

                // Open a client to the mirror database as well
                cfgFile = new File(vndPersistDir, "ncmDbConfig.properties");
                props = new Properties();
                if (!cfgFile.exists())
                {
                    log.fatal("getSqlMapClientToMirrorDatabase: Unable to initialize read cfg file " //NON-NLS
                            + cfgFile.getAbsolutePath());
                    throw new RuntimeException("Error initializing SqlMapConfig class. Cause - file does not exist"); //NON-NLS
                }
                FileInputStream mirrorFis = new FileInputStream(cfgFile);
                try
                {
                    props.load(mirrorFis);
                } finally
                {
                    mirrorFis.close();
                }
                log.debug("Getting sql config file from " + vndPersistDir + "/" + resource); //NON-NLS
                // The mirror client reuses sqlMapConfig.xml; only its properties differ, coming
                // from ncmDbConfig.properties.
                reader = new FileReader(vndPersistDir + "/" + resource); //NON-NLS
                try
                {
                    mirrorSqlMap = SqlMapClientBuilder.buildSqlMapClient(reader, props);
                } finally
                {
                    reader.close();
                }
                log.debug("Getting sql config file from " + vndPersistDir + "/" + resourceGlobalQuery); //NON-NLS
                reader = new FileReader(vndPersistDir + "/" + resourceGlobalQuery); //NON-NLS
                try
                {
                    // Shares the mirror properties with the client above but uses the global-query
                    // configuration.
                    mirrorSqlMapGlobalQuery = SqlMapClientBuilder.buildSqlMapClient(reader, props);
                } finally
                {
                    reader.close();
                }
            } catch (IOException e)
            {
                log.fatal("SqlMapConfig: Unable to initialize sqlMap", e);
                // Checked IOExceptions are wrapped so the getters need no throws clause.
                throw new RuntimeException("Error initializing SqlMapConfig class. Cause: " + e); //NON-NLS
            }
        }
    }

    @Override
    public SqlMapClient getSqlMapClient()
    {
        // Each getter triggers initialization; after the first success this only takes the lock
        // and checks the three fields.
        getSqlMapClientToNrmDatabase();
        return sqlMap;
    }

    @Override
    public SqlMapClient getMirrorSqlMapClient()
    {
        getSqlMapClientToNrmDatabase();
        return mirrorSqlMap;
    }

    @Override
    public SqlMapClient getMirrorSqlMapGlobalQueryClient()
    {
        getSqlMapClientToNrmDatabase();
        return mirrorSqlMapGlobalQuery;
    }
}
