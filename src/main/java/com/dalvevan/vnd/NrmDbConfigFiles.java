package com.dalvevan.vnd;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Puts the NRM database settings that NrmDBFacade reads into VND-PERSIST-DIR: sqlMapConfig.xml,
 * sqlMapConfigGlobalQuery.xml and nrmDbConfig.properties, each copied from the class path
 * (nrmdb/) when the directory does not hold it yet, so a deployment's own files are kept.
 */
public final class NrmDbConfigFiles {

    private static final String[] FILES = {"sqlMapConfig.xml", "sqlMapConfigGlobalQuery.xml", "nrmDbConfig.properties"};

    private NrmDbConfigFiles() {
    }

    public static void install() throws Exception {
        File dir = new File(System.getProperty("VND-PERSIST-DIR", "."));
        dir.mkdirs();
        for (String name : FILES) {
            File target = new File(dir, name);
            if (!target.exists()) {
                try (InputStream in = NrmDbConfigFiles.class.getResourceAsStream("/nrmdb/" + name)) {
                    Files.copy(in, target.toPath());
                }
            }
        }
    }
}
