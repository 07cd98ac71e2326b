/*
 * Serializable id-and-name pair whose equality covers both fields, which decides how CircuitDto's
 * classification Set removes duplicates.
 */
package com.dalvevan.vnd.circuit.dto;

import java.io.Serializable;
import java.util.Objects;

/**
 * A security classification reduced to its id and name.
 */
public class ClassificationDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;

    public ClassificationDto() {
    }

    public ClassificationDto(Long id, String name) {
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
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance is not equal to a
        // ClassificationDto even with the same id and name.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ClassificationDto other = (ClassificationDto) obj;
        // Objects.equals treats two nulls as equal, so two no-arg instances are equal, while the
        // same id with different names is not.
        return Objects.equals(id, other.id) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal objects hash alike; changing a field
        // after adding the object to a HashSet leaves it under its old hash.
        return Objects.hash(id, name);
    }
    @Override
    public String toString() {
        return "ClassificationDto[id=" + id + ", name=" + name + "]";
    }
}
