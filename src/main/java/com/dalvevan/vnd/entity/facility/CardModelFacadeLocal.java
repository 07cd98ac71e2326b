/*
 * Local contract for card model access; findByName's maxItems caps the result only when positive,
 * and edit returns the managed copy produced by merge.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.CardModel;

import java.util.List;

import javax.ejb.Local;

@Local
public interface CardModelFacadeLocal extends EntityFacade {
    CardModel create();
    CardModel edit(CardModel item);
    CardModel find(Object id);

    List<CardModel> findAll();

    List<CardModel> findByName(String name, int maxItems, boolean ignoreCase);

}
