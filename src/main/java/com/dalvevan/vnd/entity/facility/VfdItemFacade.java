/*
 * Handles item entities: it deletes their container placements, looks items up by id, name or plan
 * elevation, and converts property values to and from strings for percents, decimals, names and a
 * shared-object summary. Placement removal takes each placement out of its container's content and
 * its item's container set before deleting it. The after-set hooks pass the item to the injected
 * rename rulebase, and type-filtered child queries are built as JPQL text at call time.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vfd.dto.facility.Vector3D;
import com.dalvevan.api.vnd.CascadeBehaviorEnum;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.rulebase.RenameRulebaseLocal;
import com.dalvevan.vnd.shared.SharedObjectReference;
import com.dalvevan.vnd.vinny.DeletionPlanContext;
import com.dalvevan.vnd.vinny.SpecialTriggerResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

@Stateless
public class VfdItemFacade implements VfdItemFacadeLocal {
	private static final Logger log = Logger.getLogger(VfdItemFacade.class);

	@EJB
	private RenameRulebaseLocal renameRulebase;

	@PersistenceContext
	private EntityManager em;

	public VfdItemFacade() {
	}

	/**
	 * The placements are copied first because the loop changes the collections it would otherwise
	 * iterate; the item's own set is replaced with an empty one before any placement is removed.
	 */
	public void removeAllContainerPlacements(VfdItem item) {
		List<VfdItemPlacement> placements = new ArrayList<VfdItemPlacement>(item.getContainers());

		item.setContainers(new HashSet<>());
		for (VfdItemPlacement placement : placements) {
			placement.getContainer().getContent().remove(placement);
			placement.getItem().getContainers().remove(placement);

			em.remove(placement);
		}
	}

	/**
	 * Both in-memory collections lose the placement before em.remove, so neither the container nor
	 * the item still holds the deleted entity.
	 */
	public void removeContainerPlacement(VfdItemPlacement placement) {
		placement.getContainer().getContent().remove(placement);
		placement.getItem().getContainers().remove(placement);

		em.remove(placement);
	}

	/**
	 * Always throws; items are created through facades for concrete subtypes.
	 */
	public VfdItem create() {
		throw new UnsupportedOperationException("VfdItem is an abstract class, and cannot be created.");
	}

	public VfdItem edit(VfdItem item) {
		return (VfdItem) em.merge(item);
	}

	public VfdItem find(Object id) {
		return (VfdItem) em.find(VfdItem.class, id);
	}

	@SuppressWarnings("unchecked")
	public List<VfdItem> findAll() {
		Query qry = em.createNamedQuery("VfdItem.getAll");
		return qry.getResultList();
	}

	@SuppressWarnings("unchecked")
	public List<VfdItem> findByName(String name, int maxItems, boolean ignoreCase) {
		Query q;
		if (ignoreCase) {
			q = em.createNamedQuery("VfdItem.findByNameIgnoreCase");
		} else {
			q = em.createNamedQuery("VfdItem.findByName");
		}
		// Zero or negative maxItems means no limit; unlike the container and wallplate facades,
		// results keep the query's order.
		if (maxItems > 0)
			q.setMaxResults(maxItems);
		q.setParameter("name", name);
		List<VfdItem> list = q.getResultList();
		return list;
	}

	/**
	 * Scans the plan's placements in memory and keeps only item locations whose height lies in the
	 * band widened by 1e-9 at both ends; with bounds 0 and 3, z = 3.0 passes since 3.0 <
	 * 3.000000001, while z = 3.1 does not.
	 */
	public List<VfdItem> findByPlanAndElevation(Plan plan, double elevationLowerBound, double elevationUpperBound) {
		List<VfdItem> items = new ArrayList<>();
		for (VfdItemPlacement p : plan.getContent()) {
			if (p instanceof VfdItemLocation) {
				VfdItemLocation il = (VfdItemLocation) p;
				Vector3D vector = il.getPosition();
				if ((vector.getZ() >= (elevationLowerBound - 1e-09))
						&& (vector.getZ() < (elevationUpperBound + 1e-09))) {
					items.add(p.getItem());
				}
			}
		}
		return items;
	}

	/**
	 * Null passes through; otherwise the fraction is scaled to a whole percent in the default
	 * locale, so 0.25 gives "25%".
	 */
	public String formatPercentProperty(Double val) {
		return ((val == null) ? null : String.format("%.0f%%", val * 100.0));
	}

	/**
	 * Everything from the first percent sign on is dropped and the rest divided by 100, so "25 %"
	 * and "25" both give 0.25; a null or unparsable string throws.
	 */
	public Double parsePercentProperty(String str) throws NumberFormatException {
		int i = str.indexOf('%');
		if (i >= 0) {
			str = str.substring(0, i).trim();
		}
		return Double.parseDouble(str) / 100.0;
	}

	/**
	 * The dot check keeps whole numbers such as "100" intact; otherwise zeros are peeled off the
	 * end and a bare dot removed, so "2.500000" becomes "2.5" and "3.000000" becomes "3".
	 */
	private String stripTrailingZeros(String str) {
		if (!str.contains("."))
			return str;

		while (str.endsWith("0")) {
			str = str.substring(0, str.length() - 1);
		}
		if (str.endsWith("."))
			str = str.substring(0, str.length() - 1);

		return str;
	}

	/**
	 * Locale.ROOT forces a dot as decimal mark, which stripTrailingZeros relies on; six decimals
	 * are kept, so 0.1234567 gives "0.123457".
	 */
	public String formatDoubleProperty(double val) {
		return stripTrailingZeros(String.format(Locale.ROOT, "%.6f", val));
	}

	public double parseDoubleProperty(String str) throws NumberFormatException {
		return Double.parseDouble(str);
	}

	public SpecialTriggerResult reverseCascadeOnItemPlacement(DeletionPlanContext context, VfdItem member,
			VfdItemPlacement doomedPlacement) {
		// Just cascade delete everything - don't halt the other delete operations
		return new SpecialTriggerResult(CascadeBehaviorEnum.CASCADEDELETE, null);
	}

	public String formatVfditemnameProperty(String text) {
		return text;
	}

	/**
	 * An empty string becomes null; whitespace is kept as given, and a null argument throws.
	 */
	public String parseVfditemnameProperty(String text) {
		if (text.isEmpty())
			return null;
		return text;
	}

	public String formatVfdpartialnameProperty(String text) {
		return text;
	}

	public String parseVfdpartialnameProperty(String text) {
		if (text.isEmpty())
			return null;
		return text;
	}

	/**
	 * The value is not used; the whole item is handed to autoName once the property has changed.
	 */
	public void afterSetUserPartialNameProperty(VfdItem item, Object value) {
		renameRulebase.autoName(item);
	}

	public void afterSetUserDisplayNameProperty(VfdItem item, Object value) {
		renameRulebase.autoName(item);
	}

	/**
	 * Each type name goes verbatim into the JPQL IN list and the substring drops the trailing
	 * comma, so types {A, B} yield "... in (A,B)"; the Long count is narrowed to int.
	 */
	public int countChildrenByType(VfdContainer ent, Set<String> types) {
		String sql = "";
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT count(*) ");
		sb.append("FROM VfdItemPlacement as p ");
		sb.append("WHERE p.container.id = ");
		sb.append(ent.getId());
		sb.append(" and p.item.class in (");
		for (String type : types) {
			sb.append(type);
			sb.append(",");
		}
		sql = sb.substring(0, sb.length() - 1) + ")";
		Query q = em.createQuery(sql);
		return ((Long) q.getSingleResult()).intValue();
	}

	/**
	 * Same query text as countChildrenByType, but selecting the placements themselves, in no set
	 * order.
	 */
	public List<VfdItemPlacement> getChildrenByType(VfdContainer ent, Set<String> types) {
		String sql = "";
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT p ");
		sb.append("FROM VfdItemPlacement as p ");
		sb.append("WHERE p.container.id = ");
		sb.append(ent.getId());
		sb.append(" and p.item.class in (");
		for (String type : types) {
			sb.append(type);
			sb.append(",");
		}
		sql = sb.substring(0, sb.length() - 1) + ")";
		Query q = em.createQuery(sql);
		return q.getResultList();
	}

	/**
	 * Writes the persistence context's pending changes to the database before the transaction
	 * ends.
	 */
	public void flush() {
		em.flush();
	}

    private String getSharedObjectTableHead()
    {
        return "<table><thead><tr><th>Referrer</th><th>Global Id</th></tr></thead><tbody>";
    }

    private String getSharedObjectTableFooter()
    {
        return "</tbody></table>";
    }

    /**
     * Both cells are HTML-escaped, so characters such as < and & show as text rather than markup.
     */
    private String formatSharedObjectTableRow(String referrer, String globalId)
    {
        String row = "<tr>";
        row += "<td>" + StringEscapeUtils.escapeHtml(referrer) + "</td>";
        row += "<td>" + StringEscapeUtils.escapeHtml(globalId) + "</td>";
        row += "</tr>";
        return row;
    }

	/**
	 * unusedVal is ignored. No references gives an empty string; otherwise a heading line, then
	 * one row per reference in natural order, sorted on a copy so the item's collection is
	 * untouched.
	 */
	public String formatSharedObjectSummaryProperty(String unusedVal, VfdItem item) {
        if (item.getSharedObjectReferences().isEmpty())
        {
            return "";
        }
        String sharedObjectTable = "Shared Objects \n";
        sharedObjectTable += getSharedObjectTableHead();
        List<SharedObjectReference> references = new ArrayList<>(item.getSharedObjectReferences());
        Collections.sort(references);
        for (SharedObjectReference reference : references)
        {
            sharedObjectTable += formatSharedObjectTableRow(reference.getReferrer(), reference.getGlobalId());
        }
        sharedObjectTable += getSharedObjectTableFooter();
        return sharedObjectTable;
	}
}
