/*
 * Acts as a map key that joins a parent class and a relationship name, such as the keys
 * getQueryRelationships builds.
 */
package com.dalvevan.vnd;

public class BoundRelationship
{
    private Class parentClass;
    private String relationshipName;

    public BoundRelationship(Class parentClass, String relationshipName)
    {
        this.parentClass = parentClass;
        this.relationshipName = relationshipName;
    }

    public Class     getParentClass()        { return parentClass;}
    public String    getRelationshipName()   { return relationshipName;}

    /**
     * Both fields are compared null-safely; the getClass test makes instances of a subclass
     * unequal to this class.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BoundRelationship other = (BoundRelationship) obj;
        if (this.parentClass != other.parentClass && (this.parentClass == null || !this.parentClass.equals(other.parentClass))) {
            return false;
        }
        if ((this.relationshipName == null) ? (other.relationshipName != null) : !this.relationshipName.equals(other.relationshipName)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 23 * hash + (this.parentClass != null ? this.parentClass.hashCode() : 0);
        hash = 23 * hash + (this.relationshipName != null ? this.relationshipName.hashCode() : 0);
        return hash;
    }

    public String toString()
    {
        return String.format("BoundRelationship(%s:%s)",parentClass.getSimpleName(),relationshipName);
    }


}
