package com.dalvevan.api.vfd.dto.library;

import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.dto.facility.Gender;

/**
 * A connector on the front or back of a junction in a library spec.
 */
public class JunctionConnectorDto extends ConnectorDto {

    private static final long serialVersionUID = 1L;

    private Face face;

    public JunctionConnectorDto(String type, String label, Gender gender, Face face) {
        super(type, label, gender);
        this.face = face;
    }

    public Face getFace() {
        return face;
    }
}
