/*
 * Serializable pair of a Long id and a name with plain accessors and no equality override, so two
 * instances with the same id are different keys in sets and maps.
 */
package com.dalvevan.vnd.circuit.dto;

import java.io.Serializable;

/**
 * A circuit type reduced to its id and name.
 */
public class CircuitTypeDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;

    public CircuitTypeDto() {
    }

    public CircuitTypeDto(Long id, String name) {
        this.id = id;
        this.name = name;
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
        // Prints both fields; a null id shows as null.
        return "CircuitTypeDto[id=" + id + ", name=" + name + "]";
    }
}
