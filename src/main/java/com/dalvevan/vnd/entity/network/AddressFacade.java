/*
 * Stateless EJB that serves Address entities from its own EntityManager and routes address-string
 * work to AddressSource implementations contributed by plugins. Sources are gathered from the
 * PluginRegistryLocal into a static list shared by every instance of the bean. Each string-based
 * method then asks the sources in list order and hands the call to the first one that accepts the
 * string. Range support works in two steps: getAddressRangeData pairs the accepting source with
 * its opaque range data, and findAddressesInRange or isAddressInRange later unpack that pair and
 * call the same source.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.api.vnd.EntityFacadeProvider;
import com.dalvevan.api.vnd.PluginLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class AddressFacade implements AddressFacadeLocal {
    
    private static final Logger log = Logger.getLogger(AddressFacade.class);

    @PersistenceContext
    private EntityManager em;
    
    @EJB
    private PluginRegistryLocal pluginRegistry;
    
    @Override
    public Address create() {
        // Always throws; callers get addresses through findOrCreateAddress, which delegates to a
        // source.
        throw new UnsupportedOperationException("Address is an abstract class, and cannot be created.");
    }

    @Override
    public Address edit(Address address) {
        return em.merge(address);
    }

    @Override
    public Address find(Object id) {
        return em.find(Address.class, id);
    }

    @Override
    public List<Address> findAll() {
        Query qry = em.createNamedQuery("Address.getAll");
        return qry.getResultList();
    }

    /**
     * Static and lazily filled, so the list is shared across all pooled instances of this bean.
     * Access is guarded by locking on the list itself.
     */
    private static List<AddressSource> sources = new ArrayList<AddressSource>();
    public List<AddressSource> getAddressSources() {
        log.debug("gathering AddressSources");
        synchronized (sources) {
            // The plugin scan runs only while the list is empty, so if no plugin contributes a
            // source the scan repeats on every call. AddressFacade instances are skipped so the
            // facade never dispatches to itself.
            if (sources.isEmpty()) {
                for (PluginLocal plugin: pluginRegistry.getPlugins().values()) {
                    EntityFacadeProvider provider = plugin.getImplementationFor(EntityFacadeProvider.class);
                    if (provider!=null) {
                        for (EntityFacade entityFacade: provider.getFacadeMap().values()) {
                            if (entityFacade instanceof AddressSource && !(entityFacade instanceof AddressFacade)) {
                                log.debug("    adding " + entityFacade.getClass().getSimpleName());
                                sources.add((AddressSource) entityFacade);
                            }
                        }
                    }
                }
            }
            log.debug("found " + sources.size() + " AddressSources");
            // Returns the shared list itself, not a copy, and the methods below iterate over a
            // toArray snapshot of it rather than the live list.
            return sources;
        }
    }

    @Override
    public boolean isValidAddress(String addressString) {
        log.debug("isValidAddress(" + addressString + ")");
        if (addressString==null || addressString.isEmpty()) {
            return false;
        }
        // Null or empty strings are rejected before any source is asked. After that, the first
        // source that accepts the string decides, in the order sources were added during the scan.
        for (AddressSource source: getAddressSources().toArray(new AddressSource[]{})) {
            if (source.isValidAddress(addressString)) {
                log.debug("isValidAddress(" + addressString + ") -> " + true +
                       " by " + source.getClass().getCanonicalName());
                return true;
            }
        }
        log.debug("isValidAddress(" + addressString + ") -> false");
        return false;
    }

    @Override
    public Address findAddress(String addressString) {
        if (addressString==null || addressString.isEmpty()) {
            return null;
        }
        for (AddressSource source: getAddressSources().toArray(new AddressSource[]{})) {
            if (source.isValidAddress(addressString)) {
                // Only the first accepting source is asked; if it returns null, later sources are
                // not tried.
                return source.findAddress(addressString);
            }
        }
        log.warn("findAddress failed, invalid address string: " + addressString);
        return null;
    }

    @Override
    public Address findOrCreateAddress(String addressString) {
        log.debug("findOrCreateAddress(" + addressString + ")");
        if (addressString==null || addressString.isEmpty()) {
            return null;
        }
        for (AddressSource source: getAddressSources().toArray(new AddressSource[]{})) {
            if (source.isValidAddress(addressString)) {
                log.warn("findOrCreateAddress(" + addressString + ") accepted by " + source.getClass().getCanonicalName());
                return source.findOrCreateAddress(addressString);
            }
        }
        log.warn("findOrCreateAddress failed, invalid address string: " + addressString);
        return null;
    }

    @Override
    public boolean isValidAddressRange(String addressString) {
        if (addressString==null || addressString.isEmpty()) {
            return false;
        }
        for (AddressSource source: getAddressSources().toArray(new AddressSource[]{})) {
            if (source.isValidAddressRange(addressString)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object[] getAddressRangeData(String addressString) {
        if (addressString==null || addressString.isEmpty()) {
            return null;
        }
        for (AddressSource source: getAddressSources().toArray(new AddressSource[]{})) {
            if (source.isValidAddressRange(addressString)) {
                // Example: if source S accepts a range string and returns data D, the result is
                // {S, D}. If S returns null, the method returns null without trying other sources.
                Object data = source.getAddressRangeData(addressString);
                if (data==null) {
                    return null;
                }
                return new Object[] {source, data};
            }
        }
        return null;
    }

    @Override
    public List<Address> findAddressesInRange(Object[] rangeData) {
        if (rangeData==null || rangeData.length!=2) {
            return null;
        }
        // Element 0 must be the AddressSource placed there by getAddressRangeData; any other
        // two-element array fails with a ClassCastException.
        AddressSource source = (AddressSource) rangeData[0];
        return source.findAddressesInRange(rangeData[1]);
    }

    @Override
    public boolean isAddressInRange(Address address, Object[] rangeData) {
        if (rangeData==null || rangeData.length!=2) {
            return false;
        }
        // Same unpacking; a null or wrongly sized array yields false instead of an exception.
        AddressSource source = (AddressSource) rangeData[0];
        return source.isAddressInRange(address, rangeData[1]);
    }

}
