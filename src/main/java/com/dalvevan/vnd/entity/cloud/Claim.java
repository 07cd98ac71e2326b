/*
 * JPA entity for a claim, stored in a single-table hierarchy and identified by a generated id. It
 * exposes its fields only through getters, and its items are held in the inverse set of the
 * ClaimItem association.
 */
package com.dalvevan.vnd.entity.cloud;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.dto.cloud.DetachedClaim;

/**
 * A named claim on network resources made by an outside system (realm, external id); its items
 * name the claimed cloud elements.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    // Claim.getAll loads every claim, subclasses included, with no filter or order.
    @NamedQuery(name = "Claim.getAll", query = "SELECT o FROM Claim o")
})
public class Claim implements DetachedClaim, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    private String realm;

    private String externalId;

    // The claim field of ClaimItem owns this association, so adding to this set alone writes no
    // foreign key.
    @OneToMany(mappedBy = "claim")
    private Set<ClaimItem> claimItems = new HashSet<>();

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        // Until the id is generated it is null, and the key uses 0 instead.
        return new Key("claim", id == null ? 0 : id);
    }

    public String getName() {
        return name;
    }

    public String getRealm() {
        return realm;
    }

    public String getExternalId() {
        return externalId;
    }

    public Set<ClaimItem> getClaimItems() {
        return claimItems;
    }
}
