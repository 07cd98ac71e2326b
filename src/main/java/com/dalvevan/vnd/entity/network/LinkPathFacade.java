/*
 * Stateless EJB that stores and queries LinkPath entities through the JPA EntityManager and wires
 * each path's sublinks, channelizations and interim connection points into the persistence
 * context. persistLinkPath and addSublinks follow the same pattern for each sublink: copy its
 * child lists, swap its end ties for managed copies from tieFacade, persist the sublink and
 * register it on both ties, then persist its children pointing back at it. Deletion goes through
 * vinny, and reverseCascadeOnSublink decides what happens to a path when one of its sublinks is
 * deleted.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.CascadeBehaviorEnum;
import com.dalvevan.api.vnd.reference.network.State;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.cloud.CloudElementFacadeLocal;
import com.dalvevan.vnd.vinny.DeletionPlanContext;
import com.dalvevan.vnd.vinny.SpecialTriggerResult;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Session Bean implementation class LinkPathFacade
 */
@Stateless
public class LinkPathFacade implements LinkPathFacadeLocal {

	private static final Logger log = Logger.getLogger(LinkPathFacade.class);

	@PersistenceContext
	private EntityManager em;

	@EJB CloudElementFacadeLocal cloudElementFacade;
	@EJB SublinkFacadeLocal sublinkFacade;
	@EJB LinkFacadeLocal linkFacade;
	@EJB TieFacadeLocal tieFacade;
	/**
	 * Deletion engine; deleteLinkPath hands the path to it instead of calling em.remove directly.
	 */
	@EJB VinnyLocal vinny;

	@Override
	public LinkPath create() {
		// The empty path is persisted at once, so the caller gets a managed instance that has no
		// link yet.
		LinkPath x = new LinkPath();
		em.persist(x);
		return x;
	}

	@Override
	public LinkPath edit(LinkPath linkPath) {
		return em.merge(linkPath);
	}

	@Override
	public LinkPath find(Object id) {
		return em.find(LinkPath.class, id);
	}

	@Override
	public List<LinkPath> findAll() {
		Query qry = em.createNamedQuery("LinkPath.getAll");
		return qry.getResultList();
	}

	@Override
	public LinkPath persistLinkPath(Link link, LinkPath linkPath) {
		// A null link is rejected before anything is persisted, so a failed call leaves no path
		// without a link.
		if(link==null)
			throw new IllegalArgumentException("LinkPaths require a link.");

		// The link is set before persist and the path is added to the link's collection, so both
		// sides of the relationship agree in this transaction.
		linkPath.setLink(link);
		em.persist(linkPath);
		link.addToPaths(linkPath);
		// Marked Modified first; fixState at the end recalculates the state once every sublink is
		// attached.
		linkPath.setState(State.Modified);

		for(Sublink sublink : linkPath.getSublinks()) {
			// Both child lists are copied into local lists before the sublink is persisted or its
			// ties replaced, so the loops below work from those copies.
			List<Channelization> channelizations = new ArrayList<Channelization>();
			if(sublink.getChannelizations()!=null)
				channelizations.addAll(sublink.getChannelizations());
			List<ConnectionPoint> connections = new ArrayList<ConnectionPoint>();
			if(sublink.getInterimConnectionPoints()!=null)
				connections.addAll(sublink.getInterimConnectionPoints());
			Tie aTie = sublink.getATie();
			if(aTie!=null) {
				// A tie passed in detached is replaced by the managed instance with the same id,
				// so the addToSublinks calls below change a tracked entity and are saved.
				aTie = tieFacade.find(aTie.getId()); // ensure tie is managed
				sublink.setATie(aTie);
			}
			Tie zTie = sublink.getZTie();
			if(zTie!=null) {
				zTie = tieFacade.find(zTie.getId()); // ensure tie is managed
				sublink.setZTie(zTie);
			}

			// The back-reference to the path is set before persist so the sublink is stored
			// already attached to it.
			sublink.setLinkPath(linkPath);
			em.persist(sublink);

			// Done after persist: the A tie records the sublink as leaving it, and the Z tie
			// records it as arriving at it.
			if(aTie!=null) aTie.addToSublinksFromMe(sublink);
			if(zTie!=null) zTie.addToSublinksToMe(sublink);

			log.debug("channelizations: "+channelizations);
			if(channelizations!=null && channelizations.size()>0) {
				for(Channelization channelization : channelizations) {
					// Each child is pointed at the now persisted sublink before it is itself
					// persisted.
					channelization.setSublink(sublink);
					em.persist(channelization);
				}
			}
			log.debug("connectionPoints: "+connections);
			for(ConnectionPoint co : connections) {
				co.setSublink(sublink);
				em.persist(co);
			}
		}

		linkPath.fixState(); // recalculate state

		return linkPath;
	}

	@Override
	public LinkPath addSublinks(LinkPath currentLinkpath, List<Sublink> sublinks) {

		// Same per-sublink steps as persistLinkPath, but the sublinks join an existing path and
		// the path's link is not touched; an empty list only resets the state.
		for(Sublink sublink : sublinks) {
			List<Channelization> channelizations = new ArrayList<Channelization>();
			if(sublink.getChannelizations()!=null)
				channelizations.addAll(sublink.getChannelizations());
			List<ConnectionPoint> connections = new ArrayList<ConnectionPoint>();
			if(sublink.getInterimConnectionPoints()!=null)
				connections.addAll(sublink.getInterimConnectionPoints());

			Tie aTie = sublink.getATie();
			if(aTie!=null) {
				aTie = tieFacade.find(aTie.getId()); // ensure tie is managed
				sublink.setATie(aTie);
			}
			Tie zTie = sublink.getZTie();
			if(zTie!=null) {
				zTie = tieFacade.find(zTie.getId()); // ensure tie is managed
				sublink.setZTie(zTie);
			}

			sublink.setLinkPath(currentLinkpath);
			em.persist(sublink);

			if(aTie!=null) aTie.addToSublinksFromMe(sublink);
			if(zTie!=null) zTie.addToSublinksToMe(sublink);

			if(channelizations!=null && channelizations.size()>0) {
				for(Channelization channelization : channelizations) {
					channelization.setSublink(sublink);
					em.persist(channelization);
				}
			}

			for(ConnectionPoint co : connections) {
				co.setSublink(sublink);
				em.persist(co);
			}
		}

		// Here the state is set only after all sublinks are attached, then recalculated.
		currentLinkpath.setState(State.Modified);
		currentLinkpath.fixState(); // recalculate state

		return currentLinkpath;
	}

	@Override
	public void deleteLinkPath(long id) {
		// An unknown id is ignored without error; a path that is found is passed to vinny.whack.
		LinkPath linkPath = find(id);
		if(linkPath!=null)
			vinny.whack(linkPath);
	}

	@Override
	public List<LinkPath> findByLinkAndPurpose(long circuitId, String purpose) {
		// The circuitId argument is bound to the query's linkId parameter.
		Query qry = em.createNamedQuery("LinkPath.getByCircuitIdAndPurpose");
		qry.setParameter("linkId", circuitId);
		qry.setParameter("purpose", purpose);
		return qry.getResultList();
	}

	@Override
	public SpecialTriggerResult reverseCascadeOnSublink(DeletionPlanContext context, LinkPath linkPath,
			Sublink doomedSublink) {

		// Cascade applies only when the doomed sublink is the path's sole sublink and the link is
		// a VLAN; e.g. a VLAN path with two sublinks still gets NULLIFY.
		if(linkPath.getSublinks().size()==1 && linkPath.getSublinks().get(0).equals(doomedSublink)) {
			// a VLAN's linkpath is cascade deleted along with its last sublink
			if(linkPath.getLink().isVlan()) {
				log.debug("reverseCascadeOnSublink - delete the linkpath!");
				return new SpecialTriggerResult(CascadeBehaviorEnum.CASCADEDELETE,
						null);
			}
		}

		// Every other case, including non-VLAN links losing their last sublink, returns NULLIFY.
		return new SpecialTriggerResult(CascadeBehaviorEnum.NULLIFY, null);
	}

}
