package com.dalvevan.vfd.entity.equipment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

import org.apache.log4j.Logger;

import com.dalvevan.api.vfd.dto.equipment.DetachedCable;
import com.dalvevan.vfd.entity.model.CableModel;
import com.dalvevan.vfd.entity.model.FiberBundleCableModel;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.LinkCableTie;

/**
 * A cable. A plain cable has two ends (0 = A end, 1 = Z end) and one strand (0); a fiber bundle
 * has as many strands as its model says, and each strand is mated separately at each end. The
 * ends are mated with connectors of other equipment, or attached to equipment (a rack, a frame)
 * without a mating. The route of the cable is the ordered list of its paths.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Cable.getAll", query = "SELECT o FROM Cable o"),
    @NamedQuery(name = "Cable.findByName",
            query = "SELECT o FROM Cable o WHERE o.name LIKE :name ESCAPE '\\'"),
    @NamedQuery(name = "Cable.findByNameIgnoreCase",
            query = "SELECT o FROM Cable o WHERE lower(o.name) LIKE lower(:name) ESCAPE '\\'")
})
public class Cable extends Equipment implements DetachedCable {

    private static final long serialVersionUID = 1L;

    private static final Logger log = Logger.getLogger(Cable.class);

    @OneToMany(mappedBy = "cable")
    private Set<CableAttachment> attachments = new HashSet<>();

    @OneToMany(mappedBy = "cable")
    private Set<Path> paths = new HashSet<>();

    @OneToMany(mappedBy = "cable")
    private Set<LinkCableTie> linkCableTies = new HashSet<>();

    /**
     * Gives the cable its model and automatic name.
     */
    public Cable with(CableModel model, String name) {
        setModel(model);
        setAutoDisplayName(name);
        return this;
    }

    /**
     * Copies the state a user may change from a detached copy of this cable: names and status.
     */
    public Cable with(DetachedCable cable) {
        copyEquipmentState(cable);
        return this;
    }

    @Override
    public String getLibraryReferenceType() {
        return "cable";
    }

    @Override
    public CableModel getModel() {
        return (CableModel) super.getModel();
    }

    /**
     * The length of the cable, as given by its model (metres); 0 without a model.
     */
    public double getLength() {
        return getModel() == null ? 0.0 : getModel().getLength();
    }

    /**
     * The attachments of the ends of this cable to equipment.
     */
    public Set<CableAttachment> getAttachments() {
        return attachments;
    }

    public void addToAttachments(CableAttachment attachment) {
        attachments.add(attachment);
    }

    /**
     * For a cable, the attachments of its own ends to equipment (see {@link #getAttachments()}).
     */
    @Override
    public Set<CableAttachment> getCableAttachments() {
        return attachments;
    }

    /**
     * The legs of the route of this cable, in no particular order.
     */
    public Set<Path> getPaths() {
        return paths;
    }

    public void addToPaths(Path path) {
        paths.add(path);
    }

    /**
     * A new list of the legs of the route, by sequence number.
     */
    public List<Path> getOrderedCablePaths() {
        List<Path> list = new ArrayList<>(paths);
        list.sort(Comparator.comparingInt(Path::getSequence));
        return list;
    }

    public Set<LinkCableTie> getLinkCableTies() {
        return linkCableTies;
    }

    /**
     * The links this cable is tied to.
     */
    public List<Link> getTiedLinks() {
        List<Link> links = new ArrayList<>();
        for (LinkCableTie tie : linkCableTies) {
            if (tie.getLink() != null && !links.contains(tie.getLink())) {
                links.add(tie.getLink());
            }
        }
        return links;
    }

    /**
     * The number of strands: that of a fiber bundle model, else 1.
     */
    private int getNumberOfStrands() {
        CableModel model = getModel();
        if (model instanceof FiberBundleCableModel) {
            return ((FiberBundleCableModel) model).getNumberStrands();
        }
        return 1;
    }

    /**
     * The lowest cable end (0, 1, 2 ...) that no mating of this cable uses; 2 when both ends of
     * the cable are mated.
     */
    public int getUnusedCableEnd() {
        Set<Integer> used = new HashSet<>();
        for (Mating m : getAllMatings()) {
            used.add(m.getCableEndOf(this));
        }
        int end = 0;
        while (used.contains(end)) {
            ++end;
        }
        return end;
    }

    /**
     * The lowest strand (0, 1, 2 ...) that no mating of this cable uses; the number of strands of
     * a fiber bundle when all of them are used.
     */
    public int getUnusedCableStrand() {
        Set<Integer> used = getUsedStrands();
        int strand = 0;
        while (used.contains(strand)) {
            ++strand;
        }
        return strand;
    }

    /**
     * The strands, in increasing order, that no mating of this cable uses.
     */
    public List<Integer> getUnusedCableStrands() {
        Set<Integer> used = getUsedStrands();
        List<Integer> unused = new ArrayList<>();
        int n = getNumberOfStrands();
        for (int strand = 0; strand < n; strand++) {
            if (!used.contains(strand)) {
                unused.add(strand);
            }
        }
        return unused;
    }

    private Set<Integer> getUsedStrands() {
        Set<Integer> used = new HashSet<>();
        for (Mating m : getAllMatings()) {
            used.add(m.getStrandOf(this));
        }
        return used;
    }

    /**
     * The strand of this cable that the mating uses (0 for a plain cable), or -1 when the mating
     * does not involve this cable.
     */
    public int getMatingStrand(Mating mating) {
        return mating.getStrandOf(this);
    }

    /**
     * The mating at the other end of this cable on the same strand as the given mating, or null
     * when that end of the strand is not mated.
     *
     * @param warnIfMissing log a warning when the other end is not mated
     */
    public Mating getOppositeMating(Mating mating, boolean warnIfMissing) {
        int end = mating.getCableEndOf(this);
        int strand = mating.getStrandOf(this);
        for (Mating m : getAllMatings()) {
            if (!m.equals(mating) && m.getCableEndOf(this) != end && m.getStrandOf(this) == strand) {
                return m;
            }
        }
        if (warnIfMissing) {
            log.warn("getOppositeMating: " + this + " has no mating opposite " + mating);
        }
        return null;
    }

    /**
     * The equipment at each end of the cable, by cable end: the equipment the end is attached to,
     * else the equipment mated with the end (the first found for a fiber bundle).
     */
    public Map<Integer, Equipment> getEndpointEquipment() {
        Map<Integer, Equipment> map = new TreeMap<>();
        for (CableAttachment ca : attachments) {
            if (ca.getEquipment() != null && !map.containsKey(ca.getCableEnd())) {
                map.put(ca.getCableEnd(), ca.getEquipment());
            }
        }
        for (Mating m : getAllMatings()) {
            int end = m.getCableEndOf(this);
            Equipment other = m.getOtherEquipment(this);
            if (other != null && !map.containsKey(end)) {
                map.put(end, other);
            }
        }
        return map;
    }

    /**
     * The distinct equipment mated with this cable, A end first.
     */
    public Collection<Equipment> getConnectedEquipment() {
        List<Mating> matings = new ArrayList<>(getAllMatings());
        matings.sort(Comparator.comparingInt((Mating m) -> m.getCableEndOf(this))
                .thenComparingInt(m -> m.getStrandOf(this)));
        Set<Equipment> set = new LinkedHashSet<>();
        for (Mating m : matings) {
            Equipment other = m.getOtherEquipment(this);
            if (other != null) {
                set.add(other);
            }
        }
        return set;
    }
}
