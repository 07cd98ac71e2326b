/*
 * Stores a plugin under a full name (its uid) and a short name, and the named queries can look it
 * up by either one. Instances are filled through with(uid, name) and are only read afterwards.
 */
package com.dalvevan.vnd.entity.plugin;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;

/**
 * The stored record of a registered plugin: its uid (full name, e.g.
 * "com.dalvevan.vnd.plugin.core") and its short name (e.g. "Core").
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    // The finder parameters are bound under the lowercase names shortname and fullname, so callers
    // must use exactly those names.
    @NamedQuery(name = "Plugin.getAll", query = "SELECT o FROM Plugin o"),
    @NamedQuery(name = "Plugin.findByName", query = "SELECT o FROM Plugin o WHERE o.shortName = :shortname"),
    @NamedQuery(name = "Plugin.findByUid", query = "SELECT o FROM Plugin o WHERE o.fullName = :fullname")
})
public class Plugin implements Keyed, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private String fullName;

    private String shortName;

    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        return new Key("plugin", id == null ? 0 : id);
    }

    // The uid is stored as fullName and the name as shortName, while the id is left to the
    // generator.
    public Plugin with(String uid, String name) {
        this.fullName = uid;
        this.shortName = name;
        return this;
    }

    public String getFullName() {
        return fullName;
    }

    public String getShortName() {
        return shortName;
    }
}
