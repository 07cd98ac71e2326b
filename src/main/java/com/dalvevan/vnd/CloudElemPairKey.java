/*
 * Builds a key for an unordered pair of CloudElements by storing the element with the lower id
 * first, so that (a, b) and (b, a) give equal keys and hash codes.
 */
package com.dalvevan.vnd;

import com.dalvevan.vnd.entity.cloud.CloudElement;

class CloudElemPairKey
{
    private CloudElement ce1;
    private CloudElement ce2;

    /**
     * Calls getId on both arguments, so a null element throws NullPointerException. When the ids
     * are equal, the given order is kept.
     */
    public CloudElemPairKey(CloudElement ce1, CloudElement ce2)
    {
        // stabilize comparisons
        if(ce1.getId() <= ce2.getId())
        {
            this.ce1 = ce1;
            this.ce2 = ce2;
        }
        else
        {
            this.ce1 = ce2;
            this.ce2 = ce1;
        }
    }

    public CloudElement getCe1() { return ce1; }
    public CloudElement getCe2() { return ce2; }

    @Override
    public String toString()
    {
        return "<" + ce1 + ", " + ce2 + ">";
    }

    /**
     * Compares positions after normalization; each slot is checked null-safely through
     * CloudElement.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CloudElemPairKey other = (CloudElemPairKey) obj;
        if (this.ce1 != other.ce1 && (this.ce1 == null || !this.ce1.equals(other.ce1))) {
            return false;
        }
        if (this.ce2 != other.ce2 && (this.ce2 == null || !this.ce2.equals(other.ce2))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + (this.ce1 != null ? this.ce1.hashCode() : 0);
        hash = 97 * hash + (this.ce2 != null ? this.ce2.hashCode() : 0);
        return hash;
    }
}
