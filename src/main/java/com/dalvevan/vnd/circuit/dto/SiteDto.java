/*
 * Serializable id-and-name copy of a detached site, built from the site or filled field by field
 * through the setters.
 */
package com.dalvevan.vnd.circuit.dto;

import com.dalvevan.api.vnd.dto.network.DetachedSite;

import java.io.Serializable;

/**
 * A site reduced to its id and name.
 */
public class SiteDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;

    public SiteDto() {
    }

    /**
     * Copies both values once. A null site throws NullPointerException, and later changes to the
     * site do not reach this copy.
     */
    public SiteDto(DetachedSite site) {
        this.id = site.getId();
        this.name = site.getName();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "SiteDto[id=" + id + ", name=" + name + "]";
    }
}
