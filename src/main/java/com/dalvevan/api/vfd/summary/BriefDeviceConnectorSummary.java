package com.dalvevan.api.vfd.summary;

import java.util.List;

import com.dalvevan.api.vfd.dto.model.DetachedPortConnectorAsg;
import com.dalvevan.api.vfd.dto.model.DetachedPortDescription;
import com.dalvevan.api.vfd.dto.model.DetachedPortType;

/**
 * Brief summary of a port connector of a device: the ports it is assigned to, their types, and,
 * when the connector is on a card, the cards and slots from the outermost device in.
 */
public class BriefDeviceConnectorSummary extends BriefEquipmentConnectorSummary {

    private static final long serialVersionUID = 1L;

    private List<DetachedPortConnectorAsg> asgs;

    private List<DetachedPortDescription> ports;

    private List<DetachedPortType> portTypes;

    private List<BriefCardSummary> cards;

    public List<DetachedPortConnectorAsg> getAsgs() {
        return asgs;
    }

    public void setAsgs(List<DetachedPortConnectorAsg> asgs) {
        this.asgs = asgs;
    }

    public List<DetachedPortDescription> getPorts() {
        return ports;
    }

    public void setPorts(List<DetachedPortDescription> ports) {
        this.ports = ports;
    }

    public List<DetachedPortType> getPortTypes() {
        return portTypes;
    }

    public void setPortTypes(List<DetachedPortType> portTypes) {
        this.portTypes = portTypes;
    }

    public List<BriefCardSummary> getCards() {
        return cards;
    }

    public void setCards(List<BriefCardSummary> cards) {
        this.cards = cards;
    }
}
