/*
 * Lazily builds one iBATIS SqlMapClient shared by every instance of this session bean and hands it
 * out through getSqlMapClient. The build reads ncmDbConfig.properties from the directory named by
 * the VND-PERSIST-DIR system property. It passes those properties, together with the classpath
 * sqlMapConfig.xml, to SqlMapClientBuilder. If the build throws, the client stays null and the
 * next call tries again.
 */
package com.dalvevan.ncm;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class MirrorFacade implements MirrorFacadeLocal {

    private static final Logger log = Logger.getLogger(MirrorFacade.class);
    private static final String resource = "com/dalvevan/ncm/sqlmap/sqlMapConfig.xml";
    
    /**
     * Static, so the client is built once per class loader rather than once per bean instance.
     */
    private static SqlMapClient sqlMap = null;
    
    /**
     * Synchronized so that concurrent first calls build only one client; later calls just see it
     * is non-null.
     */
    private static synchronized void getSqlMapClientToMirrorDatabase() {
        if (sqlMap==null) {
            try {
                // If the property is unset it is null, and File then resolves the file name
                // against the working directory.
                String vndPersistDir = System.getProperty("VND-PERSIST-DIR");
                File cfgFile = new File(vndPersistDir,"ncmDbConfig.properties");
                Properties props = new Properties();
                if(!cfgFile.exists()) {
                    log.fatal("getSqlMapClientToMirrorDatabase: Unable to initialize read cfg file " + cfgFile.getAbsolutePath());
                    throw new RuntimeException("Error initializing SqlMapConfig class. Cause - file does not exist");
                }
                // Both the stream and the reader are closed in finally blocks, so a failed load or
                // build does not leak them.
                FileInputStream fis = new FileInputStream(cfgFile);
                try {
                    props.load(fis);
                } finally {
                    fis.close();
                }
                Reader reader = Resources.getResourceAsReader(resource);
                try {
                    sqlMap = SqlMapClientBuilder.buildSqlMapClient(reader, props);
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                log.fatal("SqlMapConfig: Unable to initialize sqlMap",e);
                throw new RuntimeException("Error initializing SqlMapConfig class. Cause: " + e);
            }
        }
    }
    @Override
    public SqlMapClient getSqlMapClient() {
        // Runs on every call; after the first success it only performs the null check.
        getSqlMapClientToMirrorDatabase();
        return sqlMap;
    }
}
