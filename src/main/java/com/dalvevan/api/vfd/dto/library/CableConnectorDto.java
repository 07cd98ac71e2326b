package com.dalvevan.api.vfd.dto.library;

import com.dalvevan.api.vfd.dto.facility.Gender;

import java.util.List;

/**
 * A connector at an end of a cable in a library spec, with its assignments to the cable.
 */
public class CableConnectorDto extends ConnectorDto {

    private static final long serialVersionUID = 1L;

    private List<CableConnectorAsgDto> cableConnectorAsgDto;

    public CableConnectorDto(String type, String label, Gender gender,
            List<CableConnectorAsgDto> cableConnectorAsgDto) {
        super(type, label, gender);
        this.cableConnectorAsgDto = cableConnectorAsgDto;
    }

    public List<CableConnectorAsgDto> getCableConnectorAsgDto() {
        return cableConnectorAsgDto;
    }
}
