/*
 * Holds the three values shared by connector DTOs; being abstract, it is built only through
 * subclasses such as CableConnectorDto.
 */
package com.dalvevan.api.vfd.dto.library;

import com.dalvevan.api.vfd.dto.facility.Gender;

import java.io.Serializable;

/**
 * Base of the connector DTOs of library specs: connector type, label and gender.
 */
public abstract class ConnectorDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String label;
    /**
     * Stored as the Gender enum, so only MALE, FEMALE, X or null are possible.
     */
    private Gender gender;

    public ConnectorDto(String type, String label, Gender gender) {
        this.type = type;
        this.label = label;
        this.gender = gender;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public Gender getGender() {
        return gender;
    }
}
