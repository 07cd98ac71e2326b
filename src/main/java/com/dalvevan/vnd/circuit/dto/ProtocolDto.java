/*
 * Serializable id-and-name pair for a protocol. Its natural order sorts by name with case ignored
 * and then by id.
 */
package com.dalvevan.vnd.circuit.dto;

import java.io.Serializable;

/**
 * A protocol reduced to its id and name, ordered by name (case ignored), then id.
 */
public class ProtocolDto implements Serializable, Comparable<ProtocolDto> {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;

    public ProtocolDto() {
    }

    public ProtocolDto(Long id, String name) {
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
    public int compareTo(ProtocolDto other) {
        // A null name counts as empty and so sorts before every non-empty name.
        String n1 = name == null ? "" : name;
        String n2 = other.name == null ? "" : other.name;
        int c = n1.compareToIgnoreCase(n2);
        if (c != 0) {
            return c;
        }
        // Reached only when the names are equal, and a null id counts as 0. Example: Alpha/3 and
        // alpha/5 compare equal by name, then 3 < 5 puts Alpha/3 first.
        long i1 = id == null ? 0 : id;
        long i2 = other.id == null ? 0 : other.id;
        return Long.compare(i1, i2);
    }

    @Override
    public String toString() {
        return "ProtocolDto[id=" + id + ", name=" + name + "]";
    }
}
