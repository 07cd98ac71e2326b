/*
 * Local EJB contract for listing the referrers of shared objects and for creating shared-object
 * references to items, cloud elements and device ports.
 */
package com.dalvevan.shared;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.shared.SharedObjCloudElementReference;
import com.dalvevan.vnd.shared.SharedObjectPortReference;
import com.dalvevan.vnd.shared.SharedObjectVfdItemReference;

import java.util.List;

import javax.ejb.Local;

/**
 * Shared object Commands
 */
@Local
public interface SharedObjectCommandsLocal {

    /**
     * Returns the distinct referrers of a shareable entity, sorted. Returns null if the key finds
     * nothing or the entity is not shareable.
     */
    public List<String> getReferrersForEntity( Key key );

    /**
     * Does the same for the items or members inside a view, and also returns null for unsupported
     * view types.
     */
    public List<String> getReferrersForView( Key key );

    /**
     * The three overloads differ only in what the reference points to; the argument types at the
     * call site select one.
     */
    public SharedObjectVfdItemReference createSharedObjectReference( final String referrer,
                                                                     final String globalId,
                                                                     final VfdItem vfdItem);

    public SharedObjCloudElementReference createSharedObjectReference( final String referrer,
                                                                       final String globalId,
                                                                       final CloudElement cloudElement);

    public SharedObjectPortReference createSharedObjectReference( final String referrer,
                                                                  final String globalId,
                                                                  final Device device,
                                                                  final PortDescription portDescription);

}
