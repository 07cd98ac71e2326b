/*
 * Reconciles the cards placed in a device against a list of mirror card records, recursing into
 * sub-cards. Cards are paired by NCM element key. A pair whose model names agree keeps the device
 * card, takes the mirror name and recurses. A pair whose models disagree is replaced: the device
 * card is removed and the mirror card is created. Unpaired device cards are removed and unpaired
 * mirror cards are created through mirrorRecon, and each step appends report lines to the returned
 * string.
 */
package com.dalvevan.vnd.mirror.reconcilers;

import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.mirror.MirrorCardData;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.placement.DevicePlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.mirror.CorrelationConflictException;
import com.dalvevan.vnd.mirror.CreateResult;
import com.dalvevan.vnd.mirror.MirrorReconLocal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class CardListReconcilerImpl extends AbstractReconcilerImpl {

	private static final Logger log = Logger.getLogger(CardListReconcilerImpl.class);
	
	private Device parentDevice;
	private List<MirrorCardData> mirrorCards;
	private MirrorReconLocal mirrorRecon;
	private VinnyLocal vinny;

	public CardListReconcilerImpl(Device parentDevice, List<MirrorCardData> mirrorCards, MirrorReconLocal mirrorRecon, VinnyLocal vinny) {
		this.parentDevice = parentDevice;
		this.mirrorCards = mirrorCards;
		this.mirrorRecon = mirrorRecon;
		this.vinny = vinny;
	}

	@Override
	public String merge() throws CorrelationConflictException {
		return mergeMirrorCardsData(parentDevice, mirrorCards);
	}


	/**
	 * Works on two sets so that each handled card is taken out of its pool, and whatever stays in
	 * the pools after the pair loop is removed or created. A null mirrorCards list counts as
	 * empty, so every card placed in parentDevice is removed.
	 */
	private String mergeMirrorCardsData(Device parentDevice, List<MirrorCardData> mirrorCards)  {
		log.debug("mergeMirrorCardsData - started for " + parentDevice);
		StringBuilder sb = new StringBuilder();
		Set<MirrorCardData> unmatchedMirrorCards = new HashSet<MirrorCardData>();
		if (mirrorCards != null) {
			unmatchedMirrorCards.addAll(mirrorCards);
		}

		Set<Card> unmatchedNrmCards = new HashSet<Card>();

		// Only DevicePlacement entries holding a Card count as children here, so content in other
		// placement types is not removed.
		for(VfdItemPlacement placement : parentDevice.getContent()){
			if(placement instanceof DevicePlacement && placement.getItem() instanceof Card){
				unmatchedNrmCards.add((Card) placement.getItem());
			}
		}

		List<Device> deviceCardsToRemove = new ArrayList<Device>();
		List<MirrorCardData> mirrorCardsToAdd = new ArrayList<MirrorCardData>();

		// Slot matching is off, so pairs come from NCM keys alone; a device card with a null key
		// never pairs and is removed.
		List<Pair<MirrorCardData, Card>> matchingPairs = matchCards(unmatchedMirrorCards, unmatchedNrmCards, false);

		for (Pair<MirrorCardData, Card> matchingPair : matchingPairs) {
			Card nrmCard = matchingPair.getB();
			MirrorCardData mirrorCard = matchingPair.getA();

			// Same key but different model is treated as a different physical card, so the else
			// branch replaces it instead of updating it.
			if (cardModelMatches(nrmCard, mirrorCard)) {
				log.trace("mergeMirrorCardsData - mirrorCard and deviceCard model match for nrmCard: " + nrmCard + " in parent " + parentDevice);
				sb.append(setNameIfMismatch(mirrorCard.getName(), nrmCard)); 

				// The matched card becomes the parent for its own sub-cards. A null sub-card list
				// reaches the null check above, so all of that card's existing sub-cards end up
				// removed.
				sb.append(mergeMirrorCardsData(nrmCard, mirrorCard.getSubCards()));
				unmatchedNrmCards.remove(nrmCard);
				unmatchedMirrorCards.remove(mirrorCard);

			} else {
				log.trace("mergeMirrorCardsData - mirrorCard model (" + mirrorCardModelName(mirrorCard) + ") and deviceCard model ("
						+ cardModelName(nrmCard) + ") do not match for card: " + nrmCard + " in parent " + parentDevice);

				deviceCardsToRemove.add(nrmCard);
				unmatchedNrmCards.remove(nrmCard);
				log.trace("mergeMirrorCardsData - Marking device card for remove " + nrmCard);

				mirrorCardsToAdd.add(mirrorCard);
				unmatchedMirrorCards.remove(mirrorCard);
				log.trace("mergeMirrorCardsData - Marking mirror card for add " + mirrorCard.getName());
			}
		}

		// Removals run before additions in the same parent, and a replaced card appears in both
		// reports, once as DELETED and once as ADDED or COULD NOT ADD.
		deviceCardsToRemove.addAll(unmatchedNrmCards);
		String deleteDeviceCardsReport = deleteDeviceCards(deviceCardsToRemove, parentDevice);
		sb.append(deleteDeviceCardsReport);

		mirrorCardsToAdd.addAll(unmatchedMirrorCards);
		// The cast requires the parent's model to be a DeviceModel; any other model type throws
		// ClassCastException before a card is added.
		String addMirrorCardsReport = addMirrorCards(mirrorCardsToAdd, (DeviceModel) parentDevice.getModel(), parentDevice.getKey());
		sb.append(addMirrorCardsReport);
		log.debug("mergeMirrorCardsData - completed for " + parentDevice);
		return sb.toString();
	}

	/**
	 * The first pass compares every pair of cards and keeps the first pair found for a key, so
	 * each card is paired at most once. Example: mirror cards A and B both have key "k" and device
	 * card X has key "k"; only whichever of A or B the HashSet yields first is paired with X, and
	 * the other stays unpaired.
	 */
	public static List<Pair<MirrorCardData, Card>> matchCards(Set<MirrorCardData> mirrorCards, Set<Card> nrmCards, boolean useSlotInfo) {
		List<Pair<MirrorCardData, Card>> matchingPairs = new ArrayList<Pair<MirrorCardData, Card>>();

		Set<Card> matchedNrmCardsSet = new HashSet<Card>();
		Set<MirrorCardData> matchedMirrorCardsSet = new HashSet<MirrorCardData>();

		if (mirrorCards != null && mirrorCards.size() > 0 && nrmCards != null && nrmCards.size() > 0) {
			for (MirrorCardData mirrorCard : mirrorCards) {
				for (Card nrmCard : nrmCards) {
					if ( (nrmCard.getNcmElementKey() != null) &&  nrmCard.getNcmElementKey().equals(mirrorCard.getNcmElementKey())) {
						if (!matchedNrmCardsSet.contains(nrmCard) && !matchedMirrorCardsSet.contains(mirrorCard)) {
							matchedNrmCardsSet.add(nrmCard);
							matchedMirrorCardsSet.add(mirrorCard);
							matchingPairs.add(new Pair<MirrorCardData, Card>(mirrorCard, nrmCard));
						}
					}
				}
			}
		}

		// The second pass pairs cards that are still unmatched by slot number. A device card's
		// slot is the first slot of its first DevicePlacement container that has one. Example: an
		// unmatched device card in slot 3 and an unmatched mirror card with slotNum 3 form a pair.
		// If two cards share a slot, the one stored later in the map replaces the earlier one.
		if (useSlotInfo) {
			Map<Integer, Card> nrmCardsBySlotNumber = new HashMap<Integer, Card>();

			for (Card nrmCard : nrmCards) {
				if (!matchedNrmCardsSet.contains(nrmCard)) {
					// The value -1 is never stored, because the card is only entered in the map
					// when numberFound is set.
					int number = -1;
					boolean numberFound = false;
					for (VfdItemPlacement placement : nrmCard.getContainers()){
						if( !(placement instanceof DevicePlacement)){
							continue;
						}
						DevicePlacement devPlacement = (DevicePlacement) placement;
						if((devPlacement.getFirstSlot()) != null){
							number = devPlacement.getFirstSlot().getNumber();
							numberFound = true;
							break;
						}
					}
					if (numberFound) {
						nrmCardsBySlotNumber.put(number, nrmCard);
					}
				}
			}

			Map<Integer, MirrorCardData> mirrorCardsBySlotNumber = new HashMap<Integer, MirrorCardData>();

			for (MirrorCardData mirrorCard : mirrorCards) {
				if (!matchedMirrorCardsSet.contains(mirrorCard)) {
					mirrorCardsBySlotNumber.put(mirrorCard.getSlotNum(), mirrorCard);
				}
			}

			for (java.util.Map.Entry<Integer, Card> nrmCardEntry : nrmCardsBySlotNumber.entrySet()) {
				if (mirrorCardsBySlotNumber.get(nrmCardEntry.getKey()) != null) {
					Card matchingNrmCard = nrmCardEntry.getValue();
					MirrorCardData matchingMirrorCard = mirrorCardsBySlotNumber.get(nrmCardEntry.getKey());
					matchingPairs.add(new Pair<MirrorCardData, Card>(matchingMirrorCard, matchingNrmCard));
				}
			}
		}

		return matchingPairs;
	}

	/**
	 * All cards go to vinny.whackAll in one call, and the DELETED lines are built only after it
	 * returns, so if that call throws, no report lines are produced.
	 */
	private String deleteDeviceCards(List<Device> deviceCardsToRemove, Device parentDevice) {
		StringBuilder sb = new StringBuilder();
		vinny.whackAll(deviceCardsToRemove);
		for (Device deviceCardToRemove : deviceCardsToRemove)  {
			sb.append("DELETED: '" + deviceCardToRemove + "' FROM: '" + parentDevice + "'\n");
		}
		return sb.toString();
	}

	/**
	 * Each card is created separately. A failed CreateResult becomes a COULD NOT ADD line with its
	 * message and does not stop the remaining cards.
	 */
	private String addMirrorCards(List<MirrorCardData> mirrorCardsToAdd, DeviceModel parentModel, Key parentKey) {
		StringBuilder sb = new StringBuilder();
		for (MirrorCardData mirrorCard : mirrorCardsToAdd) {
			CreateResult result = mirrorRecon.createCardOnParent(mirrorCard, parentModel, parentKey);
			if (result.isSuccess()) {
				sb.append("ADDED: '" + mirrorCard + "' TO: '" + parentKey + "'\n");
			} else {
				sb.append("COULD NOT ADD: '" + mirrorCard + "' TO: '" + parentKey + "' REASON:'" + result.getMessage() + "'\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Returns false when the card has no model or the model has no name, even if the mirror model
	 * is also null.
	 */
	public static boolean cardModelMatches(Device card, MirrorCardData md) {
		if(card.getModel() != null && card.getModel().getName() != null && card.getModel().getName().equals(md.getModel())){
			return true;
		}
		return false;
	}

	private static String cardModelName(Device card) {
		return card.getModel() == null ? null : card.getModel().getName();
	}

	private static String mirrorCardModelName(MirrorCardData mirror) {
		return mirror.getModel();
	}

	/**
	 * Unlike the merge, this counts a Card held in any placement type, not just DevicePlacement.
	 */
	public static Set<Card> getChildrenCards(Device c){
		Set<Card> children = new HashSet<Card>();
		for(VfdItemPlacement p : c.getContent()){
			if(p.getItem() instanceof Card){
				children.add((Card)p.getItem());
			}
		}
		return children;
	}
}
