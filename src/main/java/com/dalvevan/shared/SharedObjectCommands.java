/*
 * Reports which referrers hold shared-object references to an entity or to the contents of a view,
 * and creates new references of three kinds. Both lookups resolve a Key through the plugin
 * registry and collect referrer strings into a set so that each appears once. They return the
 * strings sorted with AlphaNumericComparator, or null when the key resolves to nothing or to a
 * type they do not handle. Creation delegates to one facade per reference kind: VfdItem, cloud
 * element or device port.
 */
package com.dalvevan.shared;

import com.dalvevan.api.util.AlphaNumericComparator;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.facility.FacilityMap;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.cloud.CloudMember;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;
import com.dalvevan.vnd.shared.Shareable;
import com.dalvevan.vnd.shared.SharedObjCloudElementReference;
import com.dalvevan.vnd.shared.SharedObjCloudElementReferenceFacadeLocal;
import com.dalvevan.vnd.shared.SharedObjectPortReference;
import com.dalvevan.vnd.shared.SharedObjectPortReferenceFacadeLocal;
import com.dalvevan.vnd.shared.SharedObjectReference;
import com.dalvevan.vnd.shared.SharedObjectVfdItemReference;
import com.dalvevan.vnd.shared.SharedObjectVfdItemReferenceFacadeLocal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class SharedObjectCommands implements SharedObjectCommandsLocal {

    private static final Logger log = Logger.getLogger( SharedObjectCommands.class );

    @EJB
    private PluginRegistryLocal pluginRegistry;

    @EJB
    private SharedObjectVfdItemReferenceFacadeLocal sharedObjectVfdItemReferenceFacade;

    @EJB
    private SharedObjCloudElementReferenceFacadeLocal sharedObjCloudElementReferenceFacade;

    @EJB
    private SharedObjectPortReferenceFacadeLocal sharedObjectPortReferenceFacade;

    @Override
    public List<String> getReferrersForEntity( Key key ) {
        Set<String> referrers = new HashSet<String>();
        // This null, like the one for a non-Shareable entity, lets callers tell a missing or
        // unsupported entity from one that has no referrers, which gets an empty list.
        Keyed ent = pluginRegistry.findEntity( key );
        if ( ent == null ) {
            log.debug( "getReferrersForEntity: no entity found" );
            return null;
        }
        if ( ent instanceof Shareable ) {
            Shareable shareable = (Shareable)ent;
            for ( SharedObjectReference s : shareable.getSharedObjectReferences() ) {
                // Duplicates collapse in the set: references with referrers x, y and x give a
                // two-element result.
                referrers.add( s.getReferrer() );
            }
            List<String> result = new ArrayList<String>( referrers );
            // Sorting happens after deduplication because a HashSet has no useful order.
            Collections.sort( result, new AlphaNumericComparator( false ) );
            return result;
        }
        return null;
    }

    @Override
    public List<String> getReferrersForView( Key key ) {
        // Locate the view for the supplied Key
        Set<String> referrers = new HashSet<String>();
        Keyed ent = pluginRegistry.findEntity( key );
        if ( ent == null ) {
            log.debug( "getReferrersForView: no view entity found" );
            return null;
        }
        // For Plan, Rack, Frame and FacilityMap, referrers come from the item of each placement in
        // getContent; the view object's own references are not read.
        if ( ent instanceof Plan ) {
            Plan plan = (Plan)ent;
            for ( VfdItemPlacement placement : plan.getContent() ) {
                VfdItem vfdItem = placement.getItem();
                for ( SharedObjectReference s : vfdItem.getSharedObjectReferences() ) {
                    referrers.add( s.getReferrer() );
                }
            }
        }
        else if ( ent instanceof Rack ) {
            Rack rack = (Rack)ent;
            for ( VfdItemPlacement placement : rack.getContent() ) {
                VfdItem vfdItem = placement.getItem();
                for ( SharedObjectReference s : vfdItem.getSharedObjectReferences() ) {
                    referrers.add( s.getReferrer() );
                }
            }
        }
        else if ( ent instanceof Frame ) {
            Frame frame = (Frame)ent;
            for ( VfdItemPlacement placement : frame.getContent() ) {
                VfdItem vfdItem = placement.getItem();
                for ( SharedObjectReference s : vfdItem.getSharedObjectReferences() ) {
                    referrers.add( s.getReferrer() );
                }
            }
        }
        else if ( ent instanceof FacilityMap ) {
            FacilityMap map = (FacilityMap)ent;
            for ( VfdItemPlacement placement : map.getContent() ) {
                VfdItem vfdItem = placement.getItem();
                for ( SharedObjectReference s : vfdItem.getSharedObjectReferences() ) {
                    referrers.add( s.getReferrer() );
                }
            }
        }
        else if ( ent instanceof Cloud ) {
            Cloud cloud = (Cloud)ent;
            // For a Cloud, each member's own references are read directly, with no placement step.
            for ( CloudMember member : cloud.getCloudMembers() ) {
                for ( SharedObjectReference s : member.getSharedObjectReferences() ) {
                    referrers.add( s.getReferrer() );
                }
            }
        }
        else {
            // Any other view type is logged and gets null, unlike a supported view with no
            // referrers, which gets an empty list.
            log.warn( "getReferrersForView: unsupported view type: " + ent.getClass().getSimpleName() );
            return null;
        }
        // Return a sorted list
        List<String> result = new ArrayList<String>( referrers );
        Collections.sort( result, new AlphaNumericComparator( false ) );
        return result;
    }

    public SharedObjectVfdItemReference createSharedObjectReference( final String referrer,
                                                                     final String globalId,
                                                                     final VfdItem vfdItem) {
        // Each overload takes a new reference from its facade's create() and fills it through
        // with(); the result is whatever with returns.
        return sharedObjectVfdItemReferenceFacade.create().with( referrer, globalId, vfdItem );
    }

    public SharedObjCloudElementReference createSharedObjectReference( final String referrer,
                                                                       final String globalId,
                                                                       final CloudElement cloudElement) {
        return sharedObjCloudElementReferenceFacade.create().with( referrer, globalId, cloudElement );
    }

    public SharedObjectPortReference createSharedObjectReference( final String referrer,
                                                                  final String globalId,
                                                                  final Device device,
                                                                  final PortDescription portDescription) {
        // The port kind needs both the device and the port description to name what is shared.
        return sharedObjectPortReferenceFacade.create().with( referrer, globalId, device, portDescription );
    }
}
