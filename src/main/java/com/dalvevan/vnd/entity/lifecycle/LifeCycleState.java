package com.dalvevan.vnd.entity.lifecycle;

import java.util.Arrays;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.dto.lifecycle.DetachedLifeCycleState;

/**
 * A life-cycle state: a primary state (one of {@link DetachedLifeCycleState#PRIMARY_STATE_NAMES})
 * refined by a sub-state name; "None" is the reserved default sub-state. Ordered by primary state
 * (in life-cycle order), then by name.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "LifeCycleState.getAll", query = "SELECT o FROM LifeCycleState o"),
    @NamedQuery(name = "LifeCycleState.findByPrimaryStateName",
            query = "SELECT o FROM LifeCycleState o WHERE o.primaryStateName = :primaryStateName"),
    @NamedQuery(name = "LifeCycleState.findByPrimaryStateNameIgnoreCase",
            query = "SELECT o FROM LifeCycleState o WHERE lower(o.primaryStateName) = lower(:primaryStateName)"),
    @NamedQuery(name = "LifeCycleState.findByNames",
            query = "SELECT o FROM LifeCycleState o WHERE o.primaryStateName = :primaryStateName AND o.name = :name"),
    @NamedQuery(name = "LifeCycleState.findByNamesIgnoreCase",
            query = "SELECT o FROM LifeCycleState o WHERE lower(o.primaryStateName) = lower(:primaryStateName)"
                    + " AND lower(o.name) = lower(:name)")
})
public class LifeCycleState implements DetachedLifeCycleState, Keyed, Comparable<LifeCycleState> {

    private static final long serialVersionUID = 1L;

    private static final List<String> PRIMARY_NAMES = Arrays.asList(PRIMARY_STATE_NAMES);

    private static final String DECOMMISSIONED = "Decommissioned";

    @Id
    @GeneratedValue
    private Long id;

    private String primaryStateName;

    private String name;

    private boolean inherited;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        return new Key("life_cycle_state", id == null ? 0 : id);
    }

    public LifeCycleState with(String primaryStateName, String name, boolean inherited) {
        this.primaryStateName = primaryStateName;
        this.name = name;
        this.inherited = inherited;
        return this;
    }

    @Override
    public String getPrimaryStateName() {
        return primaryStateName;
    }

    public void setPrimaryStateName(String primaryStateName) {
        this.primaryStateName = primaryStateName;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isInherited() {
        return inherited;
    }

    /**
     * Same as {@link #isInherited()}; the query framework reads the criteria field "isInherited"
     * through this getter.
     */
    public boolean getIsInherited() {
        return inherited;
    }

    public void setInherited(boolean inherited) {
        this.inherited = inherited;
    }

    /**
     * "primary/name", for example "Sketch/None".
     */
    @Override
    public String getFullName() {
        return primaryStateName + "/" + name;
    }

    /**
     * The small icon for the primary state.
     */
    public String getIconUrl() {
        return "/CorePlugin/images/lifecycle/" + String.valueOf(primaryStateName).toLowerCase().replace(' ', '_') + ".png";
    }

    /**
     * True if the name is one of the allowed primary state names (exact case).
     */
    public static boolean isPrimaryName(String name) {
        return PRIMARY_NAMES.contains(name);
    }

    /**
     * Whether an object in containerState may hold (or depend on) an object in childState. A child
     * may not be further along the life cycle than its container (a Planned card cannot sit in a
     * Sketch rack, a Sketch card can sit in an Active rack); a Decommissioned child fits anywhere,
     * but a Decommissioned container holds only Decommissioned children. Only the primary states
     * count. A null state, or one with an unknown primary name, is compatible with anything.
     */
    public static boolean isContainerStateCompatibleWithChildState(DetachedLifeCycleState containerState,
            DetachedLifeCycleState childState) {
        if (containerState == null || childState == null) {
            return true;
        }
        int container = PRIMARY_NAMES.indexOf(containerState.getPrimaryStateName());
        int child = PRIMARY_NAMES.indexOf(childState.getPrimaryStateName());
        if (container < 0 || child < 0) {
            return true;
        }
        boolean containerDecommissioned = DECOMMISSIONED.equals(containerState.getPrimaryStateName());
        boolean childDecommissioned = DECOMMISSIONED.equals(childState.getPrimaryStateName());
        if (childDecommissioned) {
            return true;
        }
        if (containerDecommissioned) {
            return false;
        }
        return child <= container;
    }

    /**
     * Primary states in life-cycle order (unknown names last, alphabetically), then sub-state
     * names ignoring case.
     */
    @Override
    public int compareTo(LifeCycleState other) {
        int c = Integer.compare(rank(primaryStateName), rank(other.primaryStateName));
        if (c == 0) {
            c = compareNames(primaryStateName, other.primaryStateName);
        }
        if (c == 0) {
            c = compareNames(name, other.name);
        }
        return c;
    }

    private static int rank(String primary) {
        int i = PRIMARY_NAMES.indexOf(primary);
        return i < 0 ? PRIMARY_NAMES.size() : i;
    }

    private static int compareNames(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareToIgnoreCase(b);
    }

    @Override
    public String toString() {
        return getFullName();
    }
}
