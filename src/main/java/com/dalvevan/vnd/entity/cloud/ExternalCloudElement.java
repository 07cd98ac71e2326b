/*
 * JPA entity recording the id under which a cloud element is known in an outside realm. It is set
 * up through with, which fills all three fields and adds itself to the element's collection of
 * external identities. The findbyExternalId query looks it up by external id and element.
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
import com.dalvevan.api.vnd.dto.cloud.DetachedExternalCloudElement;

/**
 * The identity of a cloud element in an outside system: a realm and the id it has there.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    // Both parameters, id and ce, must be bound, and the realm is not part of the match.
    @NamedQuery(name = "findbyExternalId",
            query = "SELECT o FROM ExternalCloudElement o WHERE o.externalId = :id AND o.cloudElement = :ce")
})
public class ExternalCloudElement implements DetachedExternalCloudElement, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private String realm;

    private String externalId;

    @Cascade
    @ManyToOne
    private CloudElement cloudElement;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        return new Key("external_cloud_element", id == null ? 0 : id);
    }

    public ExternalCloudElement with(String realm, String externalId, CloudElement cloudElement) {
        this.realm = realm;
        this.externalId = externalId;
        this.cloudElement = cloudElement;
        if (cloudElement != null) {
            // Keeps the element's in-memory collection in step with this owning field. When with
            // is called again, the previous element's collection is not touched.
            cloudElement.getExternalCloudElements().add(this);
        }
        return this;
    }

    public String getRealm() {
        return realm;
    }

    public String getExternalId() {
        return externalId;
    }

    public CloudElement getCloudElement() {
        return cloudElement;
    }
}
