package com.dalvevan.vnd.entity.plugin;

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
import com.dalvevan.vnd.entity.graphic.Layout;

/**
 * A plugin preferred by a layout for its symbols; a layout's preferences are consulted in
 * ascending preference order (0 first).
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "PluginPreference.getAll", query = "SELECT o FROM PluginPreference o")
})
public class PluginPreference implements Keyed, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @Cascade
    @ManyToOne
    private Plugin plugin;

    @Cascade
    @ManyToOne
    private Layout layout;

    private int preferenceOrder;

    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        return new Key("plugin_preference", id == null ? 0 : id);
    }

    /**
     * Makes the plugin the layout's preference at the given position (both sides of the
     * association).
     */
    public PluginPreference with(Plugin plugin, Layout layout, int preferenceOrder) {
        this.plugin = plugin;
        this.layout = layout;
        this.preferenceOrder = preferenceOrder;
        if (layout != null) {
            layout.getPluginPreferences().add(this);
        }
        return this;
    }

    public Plugin getPlugin() {
        return plugin;
    }
}
