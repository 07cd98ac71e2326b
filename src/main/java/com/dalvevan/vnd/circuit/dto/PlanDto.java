/*
 * Serializable id-and-name copy of a detached plan, made by the one-argument constructor or filled
 * through the setters.
 */
package com.dalvevan.vnd.circuit.dto;

import com.dalvevan.api.vfd.dto.facility.DetachedPlan;

import java.io.Serializable;

/**
 * A plan reduced to its id and name.
 */
public class PlanDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;

    public PlanDto() {
    }

    /**
     * Reads both values once, at construction. A null plan throws NullPointerException, and later
     * changes to the plan do not reach this copy.
     */
    public PlanDto(DetachedPlan plan) {
        this.id = plan.getId();
        this.name = plan.getName();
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
        return "PlanDto[id=" + id + ", name=" + name + "]";
    }
}
