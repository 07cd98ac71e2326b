/*
 * Stateless EJB serving Equipment: key lookup, sorted listings and name searches through named
 * queries, and library-resource URLs for pictures and thumbnails, built from the equipment's model
 * and checked against LibraryLocal. It also builds an HTML fragment for a lifecycle state. Its
 * main rule decides what happens to equipment when a mating it holds is deleted.
 * reverseCascadeProcessEquipmentOnDoomedMating calls shouldCableBeDeleted, which calls
 * allMatingsMarkedForDeletion and, for fiber bundle cables, bothEndsIntact, all reading the same
 * DeletionPlanContext.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.CascadeBehaviorEnum;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.CableAttachment;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Mating;
import com.dalvevan.vfd.entity.model.FiberBundleCableModel;
import com.dalvevan.vfd.entity.model.VfdModel;
import com.dalvevan.vfd.library.LibraryLocal;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleState;
import com.dalvevan.vnd.vinny.DeletionPlanContext;
import com.dalvevan.vnd.vinny.SpecialTriggerResult;
import com.dalvevan.vnd.vinny.TriggerResult;

import java.util.Collections;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class EquipmentFacade implements EquipmentFacadeLocal {

    private static final Logger log = Logger.getLogger(EquipmentFacade.class);
    @PersistenceContext
    private EntityManager em;
    /**
     * Library service consulted to learn whether a model version has a picture or a thumbnail.
     */
    @EJB
    private LibraryLocal library;

    @Override
    public Equipment create() {
        // Equipment cannot be created here. Every call throws, so callers must create a concrete
        // equipment type by other means.
        throw new UnsupportedOperationException("EquipmentFacade is an abstract class, and cannot be created.");
    }

    @Override
    public Equipment find(Object pkey) {
        return em.find(Equipment.class, pkey);
    }

    @Override
    public List<Equipment> findAll() {
        Query qry = em.createNamedQuery("Equipment.getAll");
        List<Equipment> list = (List<Equipment>) qry.getResultList();
        // make find all consistent with findByName by sorting
        Collections.sort(list);
        return list;
    }

    @Override
    public Equipment edit(Equipment item) {
        return em.merge(item);
    }

    @Override
    public List<Equipment> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("Equipment.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("Equipment.findByName");

        }
        // A maxItems of zero or less means no limit. The limit is applied by the query before the
        // in-memory sort, so the sort only orders the rows already kept and does not choose which
        // ones survive.
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<Equipment> list = (List<Equipment>) q.getResultList();
        Collections.sort(list);
        return list;
    }

    @Override
    public boolean isUsed(String libraryReference, String version) {
        Query q = em.createNamedQuery("Equipment.findModelUsage");
        q.setParameter("libReference", libraryReference);
        q.setParameter("version", version);
        List<Equipment> list = (List<Equipment>) q.getResultList();
        // Any equipment row matching the library reference and version makes the answer true; an
        // empty result means that model version is not in use.
        if (list.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Builds the library-resource URL for one equipment. It returns null when there is no model,
     * or when urlType is "picture" or "thumbnail" and the library lacks that image; any other
     * urlType gets a URL with no check. For reference type T, reference R and version V with
     * "picture", the result is /nrm/LibraryResource?key=libraryreference_T:R:V&picture.
     */
    private String getUrl(Equipment equipment, String urlType) {
        VfdModel model = equipment.getModel();
        if (model == null) {
            return null;
        }
        String libraryReference = model.getLibraryReference();
        String version = model.getVersion();
        if (urlType.equals("picture") && !library.hasPrettyPicture(libraryReference, version)) {
            return null;
        }
        if (urlType.equals("thumbnail") && !library.hasThumbnail(libraryReference, version)) {
            return null;
        }

        return String.format("/nrm/LibraryResource?key=libraryreference_%s:%s:%s&%s",
                equipment.getLibraryReferenceType(), libraryReference, version, urlType);
    }

    @Override
    public String formatImageUrlProperty(String unusedVal, Equipment equipment) {
        String url = getImageUrl(equipment);
        return url != null ? url : "";
    }

    @Override
    public String getImageUrl(Equipment equipment) {
        return getUrl(equipment, "picture");
    }

    /**
     * Same as formatImageUrlProperty, but for the thumbnail URL; null is again mapped to an empty
     * string.
     */
    @Override
    public String formatThumbnailUrlProperty(String unusedVal, Equipment equipment) {
        String url = getThumbnailUrl(equipment);
        return url != null ? url : "";
    }

    @Override
    public String getThumbnailUrl(Equipment equipment) {
        return getUrl(equipment, "thumbnail");
    }

    /**
     * A maxItems of zero or less means no limit. Unlike findByName, the results keep the query's
     * own order and are not sorted.
     */
    @Override
    public List<Equipment> findByModel(VfdModel model, int maxItems) {
        Query qry = em.createNamedQuery("Equipment.findByModel");
        qry.setParameter("model", model);
        if (maxItems > 0) {
            qry.setMaxResults(maxItems);
        }
        List<Equipment> equipment = (List<Equipment>) qry.getResultList();
        return equipment;
    }

    @Override
    public String formatLifecycleiconProperty(LifeCycleState state) {
        // Produces an img tag for the state's icon followed by the state's full name, both
        // inserted as given; a null state throws NullPointerException.
        return "<img src='" + state.getIconUrl() + "' style='border:0; vertical-align:bottom;'/>" + state.getFullName();
    }

    /**
     * Decides the cascading behavior for equipment whose mating(s) are being
     * deleted. If the equipment is a Cable and all the matings of the cable
     * are being deleted, the cable is marked for deletion, except for a
     * FiberBundleCableModel cable whose both ends remain intact. For any other
     * equipment the mating reference is nullified.
     *
     * @param context - grab info about the deletion plan
     * @param equipment whose mating is being deleted
     * @param doomedMating the mating being removed
     *
     * @return The result of this evaluate
     */
    @Override
    public SpecialTriggerResult reverseCascadeProcessEquipmentOnDoomedMating(DeletionPlanContext context,
            Equipment equipment, Mating doomedMating) {
        CascadeBehaviorEnum behavior = CascadeBehaviorEnum.FAIL;
        TriggerResult triggerResult = null;
        // Only a Cable can be deleted along with its matings. Any other equipment, and any cable
        // that should survive, takes the NULLIFY branch.
        if (equipment instanceof Cable && shouldCableBeDeleted((Cable) equipment, context)) {
            log.debug("reverseCascadeProcessEquipmentOnDoomedMating - whacking cable " + equipment.toString());
            // A cable already in the plan gets no new trigger, so it is not queued twice, but the
            // behavior is still NOOP.
            if (!context.isDeleted(equipment)) {
                triggerResult = new TriggerResult(equipment);
                // This trigger asks the deletion plan to delete the cable itself.
                triggerResult.setDeleteIndicated(true);
            }
            // NOOP because the cable is being deleted, so its mating reference needs no change.
            behavior = CascadeBehaviorEnum.NOOP;
        } else {
            log.debug("reverseCascadeProceeEquipmentOnDoomedMating - not a cable " + equipment.toString());
            behavior = CascadeBehaviorEnum.NULLIFY;
        }
        SpecialTriggerResult specialResult = new SpecialTriggerResult(behavior, triggerResult);
        return specialResult;
    }

    private boolean shouldCableBeDeleted(Cable cable, DeletionPlanContext context) {
        // A cable with no matings passes this test, because allMatingsMarkedForDeletion finds
        // nothing to fail on.
        if (allMatingsMarkedForDeletion(cable, context)) {
            if (cable.getModel() instanceof FiberBundleCableModel) {
                // Example: a fiber bundle cable whose A end attaches to kept equipment and whose Z
                // end attaches to equipment in the plan is not intact, so it is deleted.
                return !bothEndsIntact(cable, context);
            } else { // do NOT and in bothEndsIntact here
                return true;
            }
        }
        return false;

    }

    /**
     * Scans attachments, note that any A or Z is in deletion plan. true if
     * cable has both A end and Z End, not in the deletion plan.
     *
     * @param cable whose ends we're interested in
     * @param context deletion plan
     * @return true if cable has both ends defined and not in plan
     */
    private boolean bothEndsIntact(Cable cable, DeletionPlanContext context) {
        boolean aEndIntact = false;
        boolean zEndIntact = false;
        // Fewer than two attachments cannot cover both ends, so the scan is skipped.
        if (cable.getAttachments().size() < 2) {
            return false;
        }
        for (CableAttachment ca : cable.getAttachments()) {
            // An attachment counts only if it points back to this cable and to equipment that
            // exists and is not in the plan.
            if (cable.equals(ca.getCable()) && ca.getEquipment() != null
                    && !context.isDeleted(ca.getEquipment())) {
                // End 0 is the A end; every other end value is treated as the Z end.
                if (ca.getCableEnd() == 0) {
                    aEndIntact = true;
                } else {
                    zEndIntact = true;
                }
            }
        }
        return aEndIntact && zEndIntact;
    }

    private boolean allMatingsMarkedForDeletion(Cable cable, DeletionPlanContext context) {
        for (Mating m : cable.getAllMatings()) {
            // Returns false at the first mating not in the plan; an empty mating collection leaves
            // the loop and yields true.
            if (!context.isDeleted(m)) {
                return false;
            }
        }
        return true;
    }
}
