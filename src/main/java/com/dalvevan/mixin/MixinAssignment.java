package com.dalvevan.mixin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 *  Class representing a mixin assignment: which selectors and which mixin-names are associated with each other.
 *  Mixins(names) and selectors are a N:M relation.
 *
 */
public class MixinAssignment implements Cloneable {

    /** List of selectors  */
    private List<String> selectors;
    /** List of mixin-names  */
    private List<String> mixinNames;

    /** The match-all field.
     * If false (the default) then this mixin assignment will return a match,
     * if any of its selectors match any of the selectors.
     * If true, then this mixin assignment will only return a match,
     * when all of its selectors match any of the selectors.
     */
    private boolean matchAll = false;


    public List<String> getMixinNames() {
        return mixinNames;
    }

    /**
     * Stores the list reference as given, so later changes the caller makes to that list show
     * through here.
     */
    public void setMixinNames(List<String> mixinNames) {
        this.mixinNames = mixinNames;
    }

    /**
     * Copies the varargs into a new list and replaces any earlier list. Later changes to the array
     * are not seen. Passing no names leaves an empty list, not null.
     */
    public MixinAssignment mixinNames(String... mixinNames) {
        this.mixinNames = new ArrayList<String>(mixinNames.length);
        for (String name : mixinNames) {
            this.mixinNames.add(name);
        }
        return this;
    }

    public List<String> getSelectors() {
        return selectors;
    }

    public void setSelectors(List<String> selectors) {
        this.selectors = selectors;
    }

    public MixinAssignment selectors(String... selectors) {
        this.selectors = new ArrayList<String>(selectors.length);
        for (String sel : selectors) {
            this.selectors.add(sel);
        }
        return this;
    }

    
    public boolean isMatchAll() {
        return matchAll;
    }

    public void setMatchAll(boolean matchAll) {
        this.matchAll = matchAll;
    }

    public MixinAssignment matchAll() {
        this.matchAll = true;
        return this;
    }

    /**
     * Example with selectors [a, b] and entitySelectors [a]: any-mode returns true, match-all
     * returns false. With an empty selector list, match-all returns true and any-mode returns
     * false. Throws if selectors was never set.
     */
    public boolean matches(Collection<String> entitySelectors) {
        if (matchAll) {
            return entitySelectors.containsAll(this.selectors);
        } else {
            // any match will suffice
            for (String s : selectors) {
                if (entitySelectors.contains(s)) {
                    return true;
                }
            }
            return false;
        }
        
    }

// ============= EQUALS HASHCODE METHODS ============

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MixinAssignment other = (MixinAssignment) obj;

        // Lists compare null-safely and element by element in order, so [a, b] and [b, a] are not
        // equal.
        if (this.selectors != other.selectors && (this.selectors == null || !this.selectors.equals(other.selectors))) {
            return false;
        }
        if (this.mixinNames != other.mixinNames && (this.mixinNames == null || !this.mixinNames.equals(other.mixinNames))) {
            return false;
        }
        if (this.matchAll != other.matchAll) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Uses the same three fields as equals, which keeps equal objects on equal hashes. A field
        // added to one method must be added to the other.
        hash = 67 * hash + (this.selectors != null ? this.selectors.hashCode() : 0);
        hash = 67 * hash + (this.mixinNames != null ? this.mixinNames.hashCode() : 0);
        hash = 67 * hash + (this.matchAll ? 1 : 0);
        return hash;
    }

// ========== MISC



    @Override
    public String toString() {
        // matchAll is left out, so two assignments differing only in it print the same.
        return "MixinAssignment{s=" + selectors + ",m=" + mixinNames + "}";
    }

    @Override
    public MixinAssignment clone() {
        // Builds fresh lists instead of calling super.clone, so the copy shares no list with the
        // original. Throws if either list is null.
        MixinAssignment ret = new MixinAssignment();
        ret.selectors(selectors.toArray(new String[0]));
        ret.mixinNames(mixinNames.toArray(new String[0]));
        ret.setMatchAll(matchAll);
        return ret;
    }

}
