/*
 * Local EJB contract for the item facade: lookups and name search, placement removal, format and
 * parse pairs for properties, rename hooks, the cascade trigger for placement deletion,
 * type-filtered child queries and an explicit flush.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.vinny.DeletionPlanContext;
import com.dalvevan.vnd.vinny.SpecialTriggerResult;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface VfdItemFacadeLocal extends KeyedFacade {
	/**
	 * The facade shown takes each placement out of both the item and its container before deleting
	 * it.
	 */
	void removeAllContainerPlacements(VfdItem item);

	void removeContainerPlacement(VfdItemPlacement placement);

	void afterSetUserPartialNameProperty(VfdItem item, Object value);

	void afterSetUserDisplayNameProperty(VfdItem item, Object value);

	VfdItem create();

	VfdItem edit(VfdItem item);

	VfdItem find(Object id);

	List<VfdItem> findAll();

	List<VfdItem> findByName(String name, int maxItems, boolean ignoreCase);

	List<VfdItem> findByPlanAndElevation(Plan plan, double elevationLowerBound, double elevationUpperBound);

	String formatDoubleProperty(double val);

	String formatPercentProperty(Double val);

	double parseDoubleProperty(String str) throws NumberFormatException;

	Double parsePercentProperty(String str) throws NumberFormatException;

	/**
	 * The facade shown returns CASCADEDELETE with a null second value for every call, whatever the
	 * arguments.
	 */
	SpecialTriggerResult reverseCascadeOnItemPlacement(DeletionPlanContext context, VfdItem member,
			VfdItemPlacement doomedPlacement);

	String formatVfditemnameProperty(String text);

	String parseVfditemnameProperty(String text);

	String formatVfdpartialnameProperty(String text);

	String parseVfdpartialnameProperty(String text);

	/**
	 * types holds class names placed as-is into a JPQL IN list, so each has to be a name JPQL
	 * accepts there.
	 */
	int countChildrenByType(VfdContainer ent, Set<String> types);

	List<VfdItemPlacement> getChildrenByType(VfdContainer ent, Set<String> types);

	void flush();

    String formatSharedObjectSummaryProperty(String unusedVal, VfdItem item);
}
