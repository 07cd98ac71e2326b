/*
 * JPA entity for a named template tied to a plugin. Its property definitions arrive through
 * TemplateProperty.with, which calls addToTemplateProperties, and getPropertyWithName searches
 * them by exact name. The cloud elements using it sit in an inverse set owned by the templates
 * field of CloudElement.
 */
package com.dalvevan.vnd.entity.cloud;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.dto.cloud.DetachedTemplate;
import com.dalvevan.vnd.entity.plugin.Plugin;

/**
 * A named set of template properties contributed by a plugin; cloud elements that carry the
 * template hold values (Property) for its properties.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    // findByName binds templateName and matches on name alone; findByNameAndPlugin binds name and
    // plugin and matches both.
    @NamedQuery(name = "Template.getAll", query = "SELECT o FROM Template o"),
    @NamedQuery(name = "Template.findByName", query = "SELECT o FROM Template o WHERE o.name = :templateName"),
    @NamedQuery(name = "Template.findByNameAndPlugin",
            query = "SELECT o FROM Template o WHERE o.name = :name AND o.plugin = :plugin")
})
public class Template implements DetachedTemplate, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    @ManyToOne
    private Plugin plugin;

    // Plain boolean, so a new template starts with false.
    private boolean defaultIFConnectionGrouped;

    @OneToMany(mappedBy = "template")
    private Set<TemplateProperty> templateProperties = new HashSet<>();

    @ManyToMany(mappedBy = "templates")
    private Set<CloudElement> cloudElements = new HashSet<>();

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        return new Key("template", id == null ? 0 : id);
    }

    // Sets only the name and plugin, without updating the plugin's side, and returns this for
    // chaining.
    public Template with(String name, Plugin plugin) {
        this.name = name;
        this.plugin = plugin;
        return this;
    }

    public String getName() {
        return name;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public boolean isDefaultIFConnectionGrouped() {
        return defaultIFConnectionGrouped;
    }

    public void setDefaultIFConnectionGrouped(boolean defaultIFConnectionGrouped) {
        this.defaultIFConnectionGrouped = defaultIFConnectionGrouped;
    }

    public Set<TemplateProperty> getTemplateProperties() {
        return templateProperties;
    }

    // Adds to the inverse set only; the owning template field is set by TemplateProperty.with,
    // which calls this method.
    public void addToTemplateProperties(TemplateProperty templateProperty) {
        templateProperties.add(templateProperty);
    }

    /**
     * The property of this template with exactly that name, or null.
     */
    public TemplateProperty getPropertyWithName(String name) {
        for (TemplateProperty templateProperty : templateProperties) {
            // The null check skips unnamed properties, so a null argument always yields null.
            // Matching is case-sensitive, and among duplicate names the one met first in the set's
            // unordered iteration wins.
            if (templateProperty.getName() != null && templateProperty.getName().equals(name)) {
                return templateProperty;
            }
        }
        return null;
    }

    public Set<CloudElement> getCloudElements() {
        return cloudElements;
    }

    // Changes only this inverse set. JPA stores the join from the owning templates collection on
    // CloudElement, which this method leaves alone.
    public void addToCloudElements(CloudElement cloudElement) {
        cloudElements.add(cloudElement);
    }
}
