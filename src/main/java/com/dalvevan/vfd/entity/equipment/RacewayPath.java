package com.dalvevan.vfd.entity.equipment;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * A leg of a cable route that runs through a raceway, either a horizontal or a vertical one (the
 * other reference is null).
 */
@Entity
public class RacewayPath extends Path {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private Raceway raceway;

    @ManyToOne
    private VerticalRaceway verticalRaceway;

    /**
     * Makes this leg number sequence of the cable's route, through the horizontal raceway.
     */
    public RacewayPath with(int sequence, Cable cable, Raceway raceway) {
        this.raceway = raceway;
        this.verticalRaceway = null;
        if (raceway != null) {
            raceway.getPaths().add(this);
        }
        setLeg(sequence, cable);
        return this;
    }

    /**
     * Makes this leg number sequence of the cable's route, through the vertical raceway.
     */
    public RacewayPath with(int sequence, Cable cable, VerticalRaceway verticalRaceway) {
        this.verticalRaceway = verticalRaceway;
        this.raceway = null;
        if (verticalRaceway != null) {
            verticalRaceway.getPaths().add(this);
        }
        setLeg(sequence, cable);
        return this;
    }

    /**
     * The horizontal raceway, or null when the leg runs through a vertical one.
     */
    public Raceway getRaceway() {
        return raceway;
    }

    /**
     * The vertical raceway, or null when the leg runs through a horizontal one.
     */
    public VerticalRaceway getVerticalRaceway() {
        return verticalRaceway;
    }
}
