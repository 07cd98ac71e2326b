package com.dalvevan.vnd.entity.network;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

import com.dalvevan.api.vnd.dto.network.DetachedAddress;
import com.dalvevan.vnd.entity.cloud.CloudElement;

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

    @ManyToMany(mappedBy = "addresses")
    private Set<NetworkInterface> networkInterfaces = new HashSet<>();

    @OneToMany(mappedBy = "address")
    private Set<Node> nodes = new HashSet<>();

    @Override
    public Long getId() {
        return id;
    }

    /**
     * The interfaces and nodes that hold this address.
     */
    public Set<CloudElement> getCloudElements() {
        Set<CloudElement> cloudElements = new LinkedHashSet<>(networkInterfaces);
        cloudElements.addAll(nodes);
        return cloudElements;
    }

    /**
     * The address as users write it, e.g. "10.1.2.3/24".
     */
    public abstract String getDisplayString();
}
