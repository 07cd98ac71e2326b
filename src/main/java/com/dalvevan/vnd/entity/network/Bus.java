package com.dalvevan.vnd.entity.network;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;

/**
 * A named group of ties on one node (a tag group): traffic entering the node on one of the ties
 * can leave on any other tie of the same bus.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "Bus.getAll", query = "SELECT b FROM Bus b"),
    @NamedQuery(name = "Bus.findByNodeAndName", query = "SELECT b FROM Bus b WHERE b.node = :node AND b.name = :name")
})
public class Bus implements Serializable, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    @Cascade
    @ManyToOne
    private Node node;

    @OneToMany(mappedBy = "bus")
    private Set<Tie> ties = new HashSet<>();

    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        return new Key("bus", id == null ? 0 : id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Node getNode() {
        return node;
    }

    public Set<Tie> getTies() {
        return ties;
    }

    /**
     * Takes the tie off this bus; the tie no longer points to the bus.
     */
    public void removeFromTies(Tie tie) {
        ties.remove(tie);
        if (tie.getBus() == this) {
            tie.with((Bus) null);
        }
    }

    /**
     * Places the bus on the node under the given name and adds it to the node's busses.
     */
    public Bus with(Node node, String name) {
        this.node = node;
        this.name = name;
        if (node != null) {
            node.getBusses().add(this);
        }
        return this;
    }
}
