package com.dalvevan.vnd.circuit.dto;

import java.io.Serializable;

/**
 * One mixin attribute value as exchanged with the circuit UI (dates as text).
 */
public class MixinValueDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object value;

    public MixinValueDto() {
    }

    public MixinValueDto(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "MixinValueDto[value=" + value + "]";
    }
}
