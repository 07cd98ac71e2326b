package com.dalvevan.vnd.plugin.vlan;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vnd.api.impl.AbstractLinkTagSource;
import com.dalvevan.vnd.entity.network.Tie;
import com.dalvevan.vnd.entity.network.TieFacadeLocal;

/**
 * The tags of VLAN links: "VLAN:<number>", the number being the tag's one parameter.
 */
public class VlanTagSource extends AbstractLinkTagSource {

    public static final String PROTOCOL = "VLAN";

    private final TieFacadeLocal tieFacade;

    public VlanTagSource(TieFacadeLocal tieFacade) {
        super(PROTOCOL);
        this.tieFacade = tieFacade;
        addParameter("VLAN", "vlan", Integer.class);
    }

    @Override
    public EntityFacade getTieFacade() {
        return tieFacade;
    }

    /**
     * The tie keeps its number in its tag only, and the tie facade's create() refuses bare ties,
     * so the tie is made with _create().
     */
    @Override
    public Tie createTie(String tag) {
        getParametersFromTag(tag);
        Tie tie = tieFacade._create();
        tie.setProtocol(PROTOCOL);
        tie.setTag(tag);
        return tie;
    }
}
