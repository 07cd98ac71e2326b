/*
 * Search state for a trace: it wraps one Tie and exposes that tie's tag, network interface and
 * node, which the trace problems read for loop checks, tabu sets and penalties. Equality and
 * hashing depend on the tie alone, and the hash is computed once in the constructor.
 */
package com.dalvevan.traceserver.vnd;

import com.dalvevan.search.IState;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.Tie;

public class TraceState implements IState
{

    private Tie tie;
    /**
     * Cached at construction; because tie is never reassigned, this stays consistent with equals
     * only while the tie's own hash does not change.
     */
    private int myHashCode;

    public TraceState( Tie tie )
    {
        this.tie = tie;
        myHashCode = makeHashCode();
    }

    public Tie getTie()
    {
        return tie;
    }

    public String getTag()
    {
        return tie.getTag();
    }

    public NetworkInterface getNetworkInterface()
    {
        return tie.getNetworkInterface();
    }

    public Node getNode()
    {
        return tie.getNode();
    }

    private int makeHashCode()
    {
        int hash = 5;
        // For a null tie the result is 89 * 5 + 0 = 445.
        hash = 89 * hash + (this.tie != null ? this.tie.hashCode() : 0);
        return hash;
    }

    @Override
    public int hashCode()
    {
        return myHashCode;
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
        final TraceState other = (TraceState)obj;
        if (this.tie != other.tie && (this.tie == null || !this.tie.equals(other.tie)))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return String.format("(TraceState, %s node %s)", tie, tie.getNode().getName());
    }
}
