/*
 * Computes and changes the positions of items along a bayline, working on the ordered locations
 * and items that two named queries return for it. Space checks derive the free range of each gap
 * between neighbours from their x offsets, widths and clearances. Insertion picks a gap, checks
 * its slack and asks baylineLocationFacade for the new location, while removal and packing rewrite
 * x values on the fetched locations. Outside coordinates are mapped onto the bayline's x axis
 * through the inverse of its first container's transform.
 */
package com.dalvevan.vnd.entity.facility;

import com.google.inject.Inject;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.IClearance;
import com.dalvevan.vfd.entity.facility.IVolumetric;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.placement.BaylineLocation;
import com.dalvevan.vnd.VinnyLocal;

import java.util.Collections;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.media.j3d.Transform3D;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

/**
 * Manages baylines and the items placed in sequence along them. Items sit at an x offset
 * from the start of the bayline and are kept apart by their left and right clearances.
 */
@Stateless
public class BaylineFacade implements BaylineFacadeLocal {

	private static final Logger log = Logger.getLogger(BaylineFacade.class);

	@PersistenceContext
	@Inject
	private EntityManager em;

	/**
	 * Used only by removeItemAt, which hands it the location being removed.
	 */
	@EJB
	@Inject
	private VinnyLocal vinny;

	/**
	 * Both insertItem overloads use it to create the location for an inserted item.
	 */
	@EJB
	@Inject
	private BaylineLocationFacadeLocal baylineLocationFacade;

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.BaylineFacadeLocal#create()
	 */
	@Override
	public Bayline create() {
		Bayline bayline = new Bayline();
		em.persist(bayline);
		return bayline;
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.BaylineFacadeLocal#edit(com.dalvevan.vfd.entity.facility.Bayline)
	 */
	@Override
	public Bayline edit(Bayline bayline) {
		return em.merge(bayline);
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.BaylineFacadeLocal#find(java.lang.Object)
	 */
	@Override
	public Bayline find(Object id) {
		return em.find(Bayline.class, id);
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.BaylineFacadeLocal#findAll()
	 */
	@Override
	public List<Bayline> findAll() {
		Query qry = em.createNamedQuery("Bayline.getAll");
		List<Bayline> list = (List<Bayline>) qry.getResultList();
		Collections.sort(list);
		return list;
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.BaylineFacadeLocal#findByName(java.lang.String, int, boolean)
	 */
	@Override
	public List<Bayline> findByName(String name, int maxItems, boolean ignoreCase) {
		Query q;
		if (ignoreCase) {
			q = em.createNamedQuery("Bayline.findByNameIgnoreCase");
		} else {
			q = em.createNamedQuery("Bayline.findByName");
		}
		if (maxItems > 0) {
			q.setMaxResults(maxItems);
		}
		q.setParameter("name", name);
		List<Bayline> list = (List<Bayline>) q.getResultList();
		Collections.sort(list);
		return list;
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.BaylineFacadeLocal#findBestFitInsertPosition(com.dalvevan.vfd.entity.facility.Bayline, com.dalvevan.vfd.entity.facility.VfdItem, boolean)
	 */
	@Override
	public int findBestFitInsertPosition(Bayline bl, VfdItem item, boolean allowingAdjust) {
		List<BaylineLocation> locs = listLocationsInOrder(bl);
		// Gaps run from 0, before the first item, to size, after the last, so n items give n+1
		// gaps. Take length 100, A at 0 with width 30, B at 50 with width 30, and a 15-wide item
		// with no clearances. Gap 0 has slack -15 and gap 1 has 50-30-15=5, so 1 is returned; -1
		// means no gap fits.
		for (int pos = 0; pos <= locs.size(); ++pos) {
			if (hasEnoughSpace(bl, item, pos, allowingAdjust)) {
				return pos;
			}
		}
		return -1;
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.BaylineFacadeLocal#findItemPosition(com.dalvevan.vfd.entity.facility.Bayline, com.dalvevan.vfd.entity.facility.VfdItem)
	 */
	@Override
	public int findItemPosition(Bayline bl, VfdItem item) {
		List<VfdItem> list = listItemsInOrder(bl);
		return list.indexOf(item);
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.BaylineFacadeLocal#isHitOnItem(com.dalvevan.vfd.entity.facility.Bayline, com.dalvevan.vfd.entity.facility.VfdItem, double, double)
	 */
	@Override
	public boolean isHitOnItem(Bayline bl, VfdItem item, double xHit, double yHit) {
		int itemPosition = findItemPosition(bl, item);
		if (itemPosition == -1) {
			return false;
		}

		// The bayline's first container supplies the transform that maps the hit point onto its x
		// axis.
		VfdItemLocation loc = (VfdItemLocation) bl.getContainers().iterator().next();
		double xHitProjected = projectionOf(loc, xHit, yHit);
		// The index from the item list is used on the location list, so both named queries must
		// order items the same way.
		double itemLeft = listLocationsInOrder(bl).get(itemPosition).getX();
		double itemRight = itemLeft + getItemWidth(item);
		log.debug("isHitOnItem: test for " + itemLeft + " <= " + xHitProjected + " <= " + itemRight);
		// Only the projected x is tested, against a closed range: an item spanning 20 to 50 is hit
		// at exactly 20 or 50.
		return itemLeft <= xHitProjected && xHitProjected <= itemRight;
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.BaylineFacadeLocal#findNearestInsertPosition(com.dalvevan.vfd.entity.facility.Bayline, com.dalvevan.vfd.entity.facility.VfdItemLocation, double, double)
	 */
	@Override
	public int findNearestInsertPosition(Bayline bl, VfdItemLocation location, double x, double y) {
		double xSelected = projectionOf(location, x, y);
		int pos = 0;
		for (BaylineLocation loc : listLocationsInOrder(bl)) {
			VfdItem item = loc.getItem();
			double width = getItemWidth(item);
			// The point goes into the gap before the first item whose centre lies to its right.
			// With items spanning 0-30 and 50-80, the centres are 15 and 65, so x 40 gives
			// position 1 and x 10 gives 0.
			double xCenter = loc.getX() + width / 2;
			if (xSelected < xCenter) {
				break;
			}
			++pos;
		}
		return pos;
	}

	//negative positions count from the end; positions past the end are clamped to size
	private int normalizePositionArgument(int pos, int size) {
		if (pos < 0) {
			pos = size + pos;
		}
		if (pos > size) {
			pos = size;
		}
		return pos;
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.BaylineFacadeLocal#getItemAt(com.dalvevan.vfd.entity.facility.Bayline, int)
	 */
	@Override
	public VfdItem getItemAt(Bayline bl, int pos) {
		List<VfdItem> list = listItemsInOrder(bl);
		// A pos at or past the end clamps to size, which list.get does not accept. Callers must
		// pass a valid index, or a negative one counting from the end (with 4 items, -1 gives 3).
		pos = normalizePositionArgument(pos, list.size());

		return list.get(pos);
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.BaylineFacadeLocal#hasEnoughSpace(com.dalvevan.vfd.entity.facility.Bayline, com.dalvevan.vfd.entity.facility.VfdItem, int, boolean)
	 */
	@Override
	public boolean hasEnoughSpace(Bayline bl, VfdItem item, int pos, boolean allowingAdjust) {
		double slack = slackAt(bl, item, pos);
		// The small negative tolerance lets an exact fit pass despite floating-point rounding in
		// the subtraction.
		return slack >= -1e-9;
	}

	@Override
	public boolean hasEnoughSpaceNeglectCurItem(Bayline bl, VfdItem item, double newWidth, int pos) {
		// The room runs from the item's own x to the upper end of the space after it: the next
		// item, less the clearance between them, or the end of the bayline.
		double xUpper = getInsertionSpace(bl, item, pos + 1)[1];
		// With the item at x 20, the next item at 60 and a clearance of 4 between them, xUpper is
		// 56, so a new width of 30 leaves 6 and passes.
		return xUpper - listLocationsInOrder(bl).get(pos).getX() - newWidth >= -1e-9;
	}

	double getClearanceBetween(Bayline bl, VfdItem before, VfdItem after) {
		double[] beforeClearances = getItemClearances(before);
		double[] afterClearances = getItemClearances(after);
		// The side of an item that faces the next one depends on handedness and front alignment.
		// When both are true or both are false, the earlier item's right clearance meets the later
		// item's left; otherwise the roles swap.
		if (bl.isLeftHand() && bl.isFrontAligned() || !bl.isLeftHand() && !bl.isFrontAligned()) {
			// Facing clearances overlap instead of adding: a right clearance of 3 against a left
			// of 5 gives 5, not 8.
			return Math.max(beforeClearances[1], afterClearances[0]);
		} else {
			return Math.max(beforeClearances[0], afterClearances[1]);
		}
	}

	/**
	 * @param bl
	 * @param item
	 * @param pos
	 * @return array: {xLower, xUpper}; the free range available to the item at the given position
	 */
	double[] getInsertionSpace(Bayline bl, VfdItem item, int pos) {
		List<BaylineLocation> list = listLocationsInOrder(bl);
		// Gaps number one more than locations, so size+1 is the bound and pos may equal size; -1
		// then means the gap after the last item.
		int pos2 = normalizePositionArgument(pos, list.size() + 1);

		int pos1 = pos2 - 1;
		BaylineLocation prev = pos1 >= 0 && pos1 < list.size() ? list.get(pos1) : null;
		BaylineLocation next = pos2 >= 0 && pos2 < list.size() ? list.get(pos2) : null;
		VfdItem prevItem = prev == null ? null : prev.getItem();
		VfdItem nextItem = next == null ? null : next.getItem();
		// Null neighbours have zero clearance, so at either end only the item's own facing
		// clearance applies. For example, a previous item at 10 with width 20 ends at 30, and
		// max(its facing 2, the item's facing 5) gives xLower 35.
		double xLower = prev != null ? prev.getX() + getItemWidth(prevItem) : 0;
		xLower += getClearanceBetween(bl, prevItem, item);
		double xUpper = next != null ? next.getX() : bl.getLength();
		xUpper -= getClearanceBetween(bl, item, nextItem);
		return new double[] { xLower, xUpper };
	}

	double slackAt(Bayline bl, VfdItem itemToInsert, int pos) {
		double[] xs = getInsertionSpace(bl, itemToInsert, pos);
		// Negative slack means the item does not fit: a range of [35, 80] with width 50 gives -5.
		return xs[1] - xs[0] - getItemWidth(itemToInsert);
	}

	double getItemWidth(VfdItem item) {
		double width = 0;
		// Null items and items that are not IVolumetric count as zero width.
		if (item != null && item instanceof IVolumetric) {
			width = ((IVolumetric) item).getWidth();
		}
		return width;
	}

	double[] getItemClearances(VfdItem vfdItem) {
		double left = 0;
		double right = 0;
		if (vfdItem != null && vfdItem instanceof IClearance) {
			IClearance clearance = (IClearance) vfdItem;
			left = clearance.getLeftClearance();
			right = clearance.getRightClearance();
		}
		return new double[] { left, right };
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.BaylineFacadeLocal#insertItem(com.dalvevan.vfd.entity.facility.Bayline, com.dalvevan.vfd.entity.facility.VfdItem, double, double)
	 */
	@Override
	public BaylineLocation insertItem(Bayline bl, VfdItem item, double x, double y) {
		VfdItemLocation loc = (VfdItemLocation) bl.getContainers().iterator().next();
		int pos = findNearestInsertPosition(bl, loc, x, y);
		if (hasEnoughSpace(bl, item, pos, false)) {
			//calculate insertion point
			double width = getItemWidth(item);
			double[] xs = getInsertionSpace(bl, item, pos);
			// The item is centred on the projected point and then clamped into the gap. With gap
			// [35, 80] and width 20, a point at 40 gives 30, raised to 35. A point at 75 gives 65,
			// whose right edge of 85 passes 80, so it moves to 60.
			double llCornerX = projectionOf(loc, x, y) - width / 2;

			//adjust
			if (llCornerX < xs[0]) {
				llCornerX = xs[0];
			} else if (llCornerX + width > xs[1]) {
				llCornerX = xs[1] - width;
			}
			BaylineLocation result = baylineLocationFacade.create().with(llCornerX).with(item, bl);
			return result;
		}
		return null;
	}

	@Override
	public BaylineLocation insertItem(Bayline bl, VfdItem item, int pos, boolean adjust) {
		if (hasEnoughSpace(bl, item, pos, false)) {
			double[] xs = getInsertionSpace(bl, item, pos);
			// The item is placed flush with the lower end of the gap.
			return baylineLocationFacade.create().with(xs[0]).with(item, bl);
		}
		if (adjust && hasEnoughSpace(bl, item, pos, true)) {
			//shifting neighbouring items to make room is not implemented
			return null;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.BaylineFacadeLocal#listItemsInOrder(com.dalvevan.vfd.entity.facility.Bayline)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<VfdItem> listItemsInOrder(Bayline bl) {
		Query qry = em.createNamedQuery("Bayline.listItemsInOrder");
		qry.setParameter("bayline", bl);
		// Order comes from the named query and is not re-sorted here; positions used across this
		// class depend on it.
		List<VfdItem> list = qry.getResultList();
		return list;
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.BaylineFacadeLocal#listLocationsInOrder(com.dalvevan.vfd.entity.facility.Bayline)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<BaylineLocation> listLocationsInOrder(Bayline bl) {
		Query qry = em.createNamedQuery("Bayline.listLocationsInOrder");
		qry.setParameter("bayline", bl);
		return qry.getResultList();
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.BaylineFacadeLocal#removeExtraSpace(com.dalvevan.vfd.entity.facility.Bayline)
	 */
	@Override
	public void removeExtraSpace(Bayline bl) {
		// Locations are packed end to end by width from x 0: widths 30, 20 and 10 give x 0, 30 and
		// 50. The changes are made on the entities the query returned, with no merge call.
		List<BaylineLocation> list = listLocationsInOrder(bl);
		double x = 0;
		for (BaylineLocation loc : list) {
			loc.setX(x);
			double width = getItemWidth(loc.getItem());
			x += width;
		}
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.BaylineFacadeLocal#removeItem(com.dalvevan.vfd.entity.facility.Bayline, com.dalvevan.vfd.entity.facility.VfdItem, boolean)
	 */
	@Override
	public VfdItem removeItem(Bayline bl, VfdItem item, boolean adjust) {
		int pos = findItemPosition(bl, item);
		return pos < 0 ? null : removeItemAt(bl, pos, adjust);
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.BaylineFacadeLocal#removeItemAt(com.dalvevan.vfd.entity.facility.Bayline, int, boolean)
	 */
	@Override
	public VfdItem removeItemAt(Bayline bl, int pos, boolean adjust) {
		List<BaylineLocation> list = listLocationsInOrder(bl);
		pos = normalizePositionArgument(pos, list.size());
		if (pos >= list.size()) {
			return null;
		}
		BaylineLocation loc = list.get(pos);
		if (adjust) {
			// With adjust, every later location shifts left by the removed width: removing a
			// 20-wide item moves locations at 50 and 80 to 30 and 60.
			double dx = -getItemWidth(loc.getItem());
			for (int i = pos + 1; i < list.size(); ++i) {
				BaylineLocation movingLoc = list.get(i);
				movingLoc.setX(movingLoc.getX() + dx);
			}
		}
		// The item is read before the location is handed to whack, so it can still be returned.
		VfdItem removed = loc.getItem();
		vinny.whack(loc);
		return removed;
	}

	double projectionOf(VfdItemLocation loc, double x, double y) {
		Transform3D xform = loc.getXform();
		// Inverting the location's transform maps the outer point (x, y, 0) into the location's
		// own frame; only the local x is returned.
		xform.invert();
		Point3d p = new Point3d(x, y, 0);
		xform.transform(p);
		return p.x;
	}

	@Override
	public List<Bayline> findOnPlan(Plan plan, int maxItems) {
		Query qry = em.createNamedQuery("Bayline.findOnPlan");
		qry.setParameter("plan", plan);
		if (maxItems > 0) {
			qry.setMaxResults(maxItems);
		}
		List<Bayline> list = qry.getResultList();
		// The cap applies first and the sort by Bayline's natural order second, so the cap picks
		// rows in query order.
		Collections.sort(list);
		return list;
	}
	
	@Override
	public List<Bayline> findOnPlanByName(Plan plan, String name, int maxItems) {
		Query qry = em.createNamedQuery("Bayline.findOnPlanByNameIC");
		qry.setParameter("plan", plan);
		if (maxItems > 0) {
			qry.setMaxResults(maxItems);
		}
		qry.setParameter("name", name);
		List<Bayline> list = qry.getResultList();
		Collections.sort(list);
		return list;
	}

}
