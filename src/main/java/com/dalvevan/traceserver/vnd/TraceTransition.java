/*
 * Holds one expansion step produced by a connection finder: the state reached and the TraceAction
 * that reaches it. The successor methods read both parts to build child SearchNodes. Equality
 * compares both fields null-safely, and the hash is fixed when the object is built.
 */
package com.dalvevan.traceserver.vnd;

public class TraceTransition
{
    private TraceState resultState;
    private TraceAction action;
    private int myHashCode;

    public TraceTransition( TraceState resultState, TraceAction action )
    {
        this.resultState = resultState;
        this.action = action;
        myHashCode = makeHashCode();
    }


    public TraceAction getAction()
    {
        return action;
    }

    public TraceState getResultState()
    {
        return resultState;
    }


    @Override
    public String toString()
    {
        return String.format("(Transition, %s, %s)", resultState, action);
    }

    @Override
    public boolean equals( Object obj )
    {
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final TraceTransition other = (TraceTransition)obj;
        // The reference check runs first, so two null fields count as equal without calling equals
        // on either.
        if (this.resultState != other.resultState && (this.resultState == null || !this.resultState.equals(other.resultState)))
        {
            return false;
        }
        if (this.action != other.action && (this.action == null || !this.action.equals(other.action)))
        {
            return false;
        }
        return true;
    }

    private int makeHashCode()
    {
        int hash = 3;
        // With both fields null the hash is 83 * (83 * 3 + 0) + 0 = 20667.
        hash = 83 * hash + (this.resultState != null ? this.resultState.hashCode() : 0);
        hash = 83 * hash + (this.action != null ? this.action.hashCode() : 0);
        return hash;
    }

    @Override
    public int hashCode()
    {
        return myHashCode;
    }

}
