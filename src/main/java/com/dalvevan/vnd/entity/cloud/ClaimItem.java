/*
 * JPA entity linking one claim to one cloud element, with the role, claim type and bandwidth of
 * that use. It is the owning side of both associations and offers only getters.
 */
package com.dalvevan.vnd.entity.cloud;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.api.vnd.dto.cloud.DetachedClaimItem;

/**
 * One item of a claim: a cloud element claimed in a role, with a claim type and a bandwidth.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "ClaimItem.getAll", query = "SELECT o FROM ClaimItem o")
})
public class ClaimItem implements DetachedClaimItem, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    // Owning side of Claim.claimItems; this field holds the foreign key to the claim.
    @Cascade
    @ManyToOne
    private Claim claim;

    @Cascade
    @ManyToOne
    private CloudElement cloudElement;

    private String role;

    private String claimType;

    // Boxed, so null stands for no stored bandwidth rather than 0.
    private Long bandwidth;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        // An unsaved item has a null id and gets key number 0.
        return new Key("claim_item", id == null ? 0 : id);
    }

    public Claim getClaim() {
        return claim;
    }

    public CloudElement getCloudElement() {
        return cloudElement;
    }

    public String getRole() {
        return role;
    }

    public String getClaimType() {
        return claimType;
    }

    public Long getBandwidth() {
        return bandwidth;
    }
}
