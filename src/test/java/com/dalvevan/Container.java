package com.dalvevan;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Boots the module once per test run, as the start command does, and looks its Remote views up
 * as a remote caller does: over ejbd://localhost:4201 by mappedName.
 */
public final class Container {

    private static InitialContext remote;

    private Container() {
    }

    public static synchronized InitialContext remote() throws Exception {
        if (remote == null) {
            Start.boot();
            Properties p = new Properties();
            p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.client.RemoteInitialContextFactory");
            p.put(Context.PROVIDER_URL, "ejbd://localhost:4201");
            remote = new InitialContext(p);
        }
        return remote;
    }

    @SuppressWarnings("unchecked")
    public static <T> T lookup(String mappedName) throws Exception {
        return (T) remote().lookup(mappedName);
    }
}
