package com.dalvevan.api.vfd.summary;

import com.dalvevan.api.vfd.dto.equipment.DetachedCard;
import com.dalvevan.api.vfd.dto.model.DetachedCardModel;

/**
 * Summary of a card and its model, with its ports and slots.
 */
public class CardSummary extends DeviceSummary {

    private static final long serialVersionUID = 1L;

    public CardSummary(DetachedCard card, DetachedCardModel model) {
        super(card, model);
    }
}
