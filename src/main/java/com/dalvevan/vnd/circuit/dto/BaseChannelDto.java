/*
 * Carries a channel type's id and name in serializable form, filled field by field, copied from a
 * DetachedChannel, or set one by one after the empty constructor. equals and hashCode look only at
 * the id, while compareTo sorts by name first, so sets and maps treat same-id objects as one entry
 * while sorted lists order them by name.
 */
package com.dalvevan.vnd.circuit.dto;

import com.dalvevan.api.vnd.dto.network.DetachedChannel;

import java.io.Serializable;
import java.util.Objects;

/**
 * A channel type reduced to its id and name. Equal by id; ordered by name (case ignored), then
 * id.
 */
public class BaseChannelDto implements Serializable, Comparable<BaseChannelDto> {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;

    public BaseChannelDto() {
    }

    public BaseChannelDto(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Copies the id and name values once, so later changes to the channel's fields do not reach
     * this object.
     */
    public BaseChannelDto(DetachedChannel channel) {
        this.id = channel.getId();
        this.name = channel.getName();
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
    public int compareTo(BaseChannelDto other) {
        // Null names count as empty, so they sort before any non-empty name; null against "E1"
        // gives a negative result.
        String n1 = name == null ? "" : name;
        String n2 = other.name == null ? "" : other.name;
        int c = n1.compareToIgnoreCase(n2);
        if (c != 0) {
            return c;
        }
        // A null id counts as 0 for ordering, so null and 0 tie here, though equals still tells
        // them apart.
        long i1 = id == null ? 0 : id;
        long i2 = other.id == null ? 0 : other.id;
        return Long.compare(i1, i2);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BaseChannelDto)) {
            return false;
        }
        return Objects.equals(id, ((BaseChannelDto) obj).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return "BaseChannelDto[id=" + id + ", name=" + name + "]";
    }
}
