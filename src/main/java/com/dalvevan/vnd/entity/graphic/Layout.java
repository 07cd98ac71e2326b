package com.dalvevan.vnd.entity.graphic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.plugin.PluginPreference;

/**
 * A diagram (view) of a cloud: the graphic elements drawn for it and the plugins, in order of
 * preference, whose symbols it uses.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "Layout.getAll", query = "SELECT o FROM Layout o")
})
public class Layout implements Keyed, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    @Cascade
    @ManyToOne
    private Cloud cloud;

    @OneToMany(mappedBy = "layout")
    private Set<GraphicElement> graphicElements = new HashSet<>();

    @OneToMany(mappedBy = "layout")
    @OrderBy("preferenceOrder")
    private List<PluginPreference> pluginPreferences = new ArrayList<>();

    private String description;

    private boolean cloudHasChanged;

    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        return new Key("layout", id == null ? 0 : id);
    }

    /**
     * Names the layout and makes it a view of the cloud (both sides of the association).
     */
    public Layout with(String name, Cloud cloud, String description) {
        this.name = name;
        this.cloud = cloud;
        this.description = description;
        if (cloud != null) {
            cloud.getLayouts().add(this);
        }
        return this;
    }

    public String getName() {
        return name;
    }

    public Cloud getCloud() {
        return cloud;
    }

    public Set<GraphicElement> getGraphicElements() {
        return graphicElements;
    }

    /**
     * The plugin preferences, most preferred first.
     */
    public List<PluginPreference> getPluginPreferences() {
        return pluginPreferences;
    }

    /**
     * Whether the cloud changed since the layout was last brought up to date with it.
     */
    public boolean isCloudHasChanged() {
        return cloudHasChanged;
    }

    public void setCloudHasChanged(boolean cloudHasChanged) {
        this.cloudHasChanged = cloudHasChanged;
    }
}
