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
import com.dalvevan.api.vnd.dto.cloud.DetachedProperty;

/**
 * One value of a template property on a cloud element. A multi-valued template property is held
 * as several Property rows for the same element.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "Property.getAll", query = "SELECT o FROM Property o")
})
public class Property implements DetachedProperty, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private String val;

    @Cascade
    @ManyToOne
    private TemplateProperty templateProperty;

    @Cascade
    @ManyToOne
    private CloudElement element;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        return new Key("property", id == null ? 0 : id);
    }

    /**
     * Sets the value and the template property, and attaches this value to the element (both
     * sides of the association).
     */
    public Property with(String val, TemplateProperty templateProperty, CloudElement element) {
        this.val = val;
        this.templateProperty = templateProperty;
        this.element = element;
        if (element != null) {
            element.addToProperties(this);
        }
        return this;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public TemplateProperty getTemplateProperty() {
        return templateProperty;
    }

    public CloudElement getElement() {
        return element;
    }
}
