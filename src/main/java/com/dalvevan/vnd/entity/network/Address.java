package com.dalvevan.vnd.entity.network;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.dto.network.DetachedAddress;

/**
 * A network address assigned to nodes and interfaces. Concrete kinds (e.g. {@link Ipv4Address})
 * come from the address sources and know how to show themselves.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "Address.getAll", query = "SELECT a FROM Address a")
})
public abstract class Address implements DetachedAddress {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @Override
    public Long getId() {
        return id;
    }

    /**
     * The address as users write it, e.g. "10.1.2.3/24".
     */
    public abstract String getDisplayString();
}
