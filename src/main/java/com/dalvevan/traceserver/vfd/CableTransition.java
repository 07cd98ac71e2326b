/*
 * Immutable edge in the cable search: the state reached, the action taken and a reversed flag.
 * Equality compares only the target state and the action and ignores reversed. The hash is
 * computed once in the constructor from those same two fields.
 */
package com.dalvevan.traceserver.vfd;

public class CableTransition {

    private final CableState to;

    private final CableAction1 action;

    private final int myHashCode;
    
    private final boolean reversed;

    public CableTransition(CableState to, CableAction1 action, boolean isReversed){
        this.to = to;
        this.action = action;
        this.reversed = isReversed;
        // The hash is cached, so it matches equals only as long as the hash codes of to and action
        // do not change after construction.
        this.myHashCode = makeHashCode();
    }

    public boolean isReversed() {
        return reversed;
    }

    public CableAction1 getAction() {
        return action;
    }

    public CableState getResultState() {
        return to;
    }

    @Override
    public String toString() {
        return String
                .format("(Transition, %s, %s)", to, action);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CableTransition other = (CableTransition) obj;
        if (this.to != other.to && (this.to == null || !this.to.equals(other.to))) {
            return false;
        }
        if (this.action != other.action && (this.action == null || !this.action.equals(other.action))) {
            return false;
        }
        return true;
    }

    private int makeHashCode() {
        int hash = 3;
        hash = 83 * hash + (this.to != null ? this.to.hashCode() : 0);
        hash = 83 * hash + (this.action != null ? this.action.hashCode() : 0);
        return hash;
    }
    
    @Override
    public int hashCode() {
        return myHashCode;
    }
}
