/*
 * JPA entity defining one property of a template: its name, default value, arity bounds and a
 * validation string. It is set up through with, which ties it to its template on both sides; the
 * remaining fields are set through plain setters.
 */
package com.dalvevan.vnd.entity.cloud;

import java.io.Serializable;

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

/**
 * A named property of a template, with its default value, arity bounds and validation rule.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "TemplateProperty.getAll", query = "SELECT o FROM TemplateProperty o")
})
public class TemplateProperty implements Keyed, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    // Owning side of Template.templateProperties; this field holds the foreign key.
    @Cascade
    @ManyToOne
    private Template template;

    private String defaultValue;

    // Both arity bounds default to 0, and their setters accept any int, so nothing here keeps the
    // minimum at or below the maximum.
    private int minimumArity;

    private int maximumArity;

    // Stored as text; nothing in this class reads or applies it.
    private String validation;

    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        // A null id before the first save gives key number 0.
        return new Key("template_property", id == null ? 0 : id);
    }

    /**
     * Names this property and adds it to the template (both sides of the association).
     */
    public TemplateProperty with(Template template, String name) {
        this.template = template;
        this.name = name;
        // With a null template the property stays unattached. A template set by an earlier call
        // keeps this property in its set.
        if (template != null) {
            template.addToTemplateProperties(this);
        }
        return this;
    }

    public String getName() {
        return name;
    }

    public Template getTemplate() {
        return template;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getMinimumArity() {
        return minimumArity;
    }

    public void setMinimumArity(int minimumArity) {
        this.minimumArity = minimumArity;
    }

    public int getMaximumArity() {
        return maximumArity;
    }

    public void setMaximumArity(int maximumArity) {
        this.maximumArity = maximumArity;
    }

    public String getValidation() {
        return validation;
    }

    public void setValidation(String validation) {
        this.validation = validation;
    }
}
