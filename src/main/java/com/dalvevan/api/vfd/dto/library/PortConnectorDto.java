package com.dalvevan.api.vfd.dto.library;

import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.dto.facility.Gender;

import java.util.List;

/**
 * A connector of a port in a library spec, with the face it is on and its assignments to ports.
 */
public class PortConnectorDto extends ConnectorDto {

    private static final long serialVersionUID = 1L;

    private Face face;
    private List<PortConnectorAsgDto> portConnectorAsg;

    public PortConnectorDto(String type, String label, Gender gender, Face face,
            List<PortConnectorAsgDto> portConnectorAsg) {
        super(type, label, gender);
        this.face = face;
        this.portConnectorAsg = portConnectorAsg;
    }

    public Face getFace() {
        return face;
    }

    public List<PortConnectorAsgDto> getPortConnectorAsg() {
        return portConnectorAsg;
    }
}
