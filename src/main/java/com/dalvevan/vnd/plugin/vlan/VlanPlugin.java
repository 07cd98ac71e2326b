/*
 * Answers plugin lookups for VlanProvisioning with the injected bean, and for
 * LinkTagSourceProvider with a provider whose map holds one VlanTagSource under the key "VLAN".
 * Any other class gives null from both lookup methods.
 */
package com.dalvevan.vnd.plugin.vlan;

import com.dalvevan.api.vnd.PluginLocal;
import com.dalvevan.vnd.api.impl.LinkTagSource;
import com.dalvevan.vnd.api.impl.LinkTagSourceProvider;
import com.dalvevan.vnd.entity.network.TieFacadeLocal;
import com.dalvevan.vnd.vndsu.VlanProvisioning;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;

/**
 * The VLAN plugin (java:global/dalvevan/VlanPlugin, registered at start as
 * "com.dalvevan.vnd.plugin.vlan"): VLAN provisioning and the tags of VLAN links.
 */
@Stateless(name = "VlanPlugin")
public class VlanPlugin implements PluginLocal {

    public static final String UID = "com.dalvevan.vnd.plugin.vlan";

    @EJB private VlanProvisioning vlanProvisioning;
    @EJB private TieFacadeLocal tieFacade;

    @Override
    public String getUid() {
        return UID;
    }

    @Override
    public String getName() {
        return "Vlan";
    }

    @Override
    public <T> T getImplementationFor(Class<T> clazz) {
        Object impl = null;
        if (clazz == VlanProvisioning.class) {
            impl = vlanProvisioning;
        } else if (clazz == LinkTagSourceProvider.class) {
            // A fresh tag source is built on each lookup around the injected tie facade, and
            // callers cannot change the singleton map.
            final Map<String, LinkTagSource> sources =
                    Collections.<String, LinkTagSource>singletonMap(VlanTagSource.PROTOCOL, new VlanTagSource(tieFacade));
            impl = new LinkTagSourceProvider() {
                public Map<String, LinkTagSource> getFactoryMap() {
                    return sources;
                }
            };
        }
        return clazz.cast(impl);
    }

    @Override
    public <T> List<T> getImplementationsFor(Class<T> clazz) {
        // No type here has several implementations, so the list holds the one implementation, or
        // null is returned.
        T impl = getImplementationFor(clazz);
        if (impl == null) {
            return null;
        }
        List<T> impls = new ArrayList<T>(1);
        impls.add(impl);
        return impls;
    }
}
