package com.dalvevan.vnd;

import com.dalvevan.api.vnd.CascadeBehaviorEnum;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.filestore.AdaptiveFileStoreLocal;
import com.dalvevan.mixin.MixinManager;
import com.dalvevan.security.Action;
import com.dalvevan.security.SecurityCommandsLocal;
import com.dalvevan.security.Veto;
import com.dalvevan.security.actions.DeleteAction;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.CableCableMating;
import com.dalvevan.vfd.entity.equipment.Mating;
import com.dalvevan.vnd.vinny.DeletionPlanContext;
import com.dalvevan.vnd.vinny.EntityRelationship;
import com.dalvevan.vnd.vinny.SpecialTriggerResult;
import com.dalvevan.vnd.vinny.TriggerResult;
import com.dalvevan.vnd.vinny.VinnyCommand;
import com.dalvevan.vnd.vinny.VinnyCommandDelete;
import com.dalvevan.vnd.vinny.VinnyCommandNullifyMappingField;
import com.dalvevan.vnd.vinny.VinnyCommandNullifyNonmappingField;
import com.dalvevan.vnd.vinny.VinnyCommandNullifyReferencesToMating;
import com.dalvevan.vnd.vinny.VinnyCommandRemoveFilestoreRef;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Vinny, the deletion consiglier. Vinny determines what related data to a
 * given entity must be hunted down and killed. Given a datastore full of
 * entities, a DBA would naturally determine what to delete, what to nullify,
 * and what to block. Vinny does all this automatically based on annotations.
 */
@Stateless
public class Vinny implements VinnyLocal {

	private static final Logger log = Logger.getLogger(Vinny.class);

	// This mutex causes the whackAll method to act like a synchronized
	// method.
	private static Object whackMutex = new Object();

	@PersistenceContext
	private EntityManager em;

	@EJB
	EntityHelperManagerLocal entityHelperManager;

	@EJB
	private AdaptiveFileStoreLocal fileStore;

	@EJB
	private MixinManager mixinManager;

	@EJB
	private MapsEntityRelationshipsLocal mapsEntityRelationships;

	@EJB
	private SecurityCommandsLocal securityCommands;

	// /////////////////////////////////////////////////////////////////
	//
	// These are methods used to find related entities
	//
	// /////////////////////////////////////////////////////////////////

	/**
	 * Given a doomedEntity R, find all the entities mapping onto R via the given
	 * relationship. For example, a circuitID (R) may have several
	 * ciruitLocations, so this call using a circuitLocation relationship would
	 * return all circuitLocations related to R
	 * 
	 * @param relationship
	 * @param doomedEntity
	 * @return
	 */
	private Collection<Object> findMappingEntitiesRelatedTo(
			EntityRelationship relationship, Object doomedEntity) {
		Collection<Object> result = findMappingEntitiesByGetter(relationship,
				doomedEntity);
		// A null result means the getter path gave no answer: there is no annotated getter, the
		// getter threw, or a collection-valued getter returned null. Only then is the JPQL query
		// used. An empty collection is a real answer and skips the query.
		if (result == null)
			result = findMappingEntitiesByGenericQuery(relationship, doomedEntity);
		return result;
	}

	/**
	 * Given a doomedEntity, find all the entities mapped to by doomedEntity via
	 * the list containdea in the given relationship. For example, a connection
	 * (R) may have a list of elements, so this call using a connectionElement
	 * relationship would return all connectionLements related to R
	 * 
	 * @param relationship
	 * @param doomedEntity
	 * @return
	 */
	private Collection<Object> findNonmappingEntitiesRelatedTo(
			EntityRelationship relationship, Object doomedEntity) {
		Collection<Object> result = findNonmappingEntitiesByGetter(relationship,
				doomedEntity);
		if (result == null)
			result = findNonmappingEntitiesByGenericQuery(relationship, doomedEntity);
		return result;
	}

	/**
	 * Given a doomedEntity, find all the entities mapping onto doomedEntity. For
	 * example, a circuit (R) may have several ciruitLocations, so this call using
	 * a circuitLocation relationship would return all circuitLocations related to
	 * R. This uses a getter method specifically annotated in the related entity
	 * 
	 * @param relationship
	 * @param doomedEntity
	 * @return collection of entities that map onto doomedEntity via
	 *         nonmappingField
	 */
	private Collection<Object> findMappingEntitiesByGetter(
			EntityRelationship relationship, Object doomedEntity) {
		Method nonmappingFieldGetter = relationship.getNonmappingFieldGetter();
		Collection<Object> result = null;
		if (nonmappingFieldGetter != null) {
			try {
				Object obj = nonmappingFieldGetter.invoke(doomedEntity);
				// Collection and single fields handle null differently. A null collection leaves
				// result null so the caller falls back to a query. A null single value yields an
				// empty list, meaning "nothing related", and no query runs.
				if (relationship.isNonmappingFieldIsCollection()) {
					if (obj != null)
						result = new ArrayList<Object>((Collection) obj);
				} else {
					result = new ArrayList<Object>();
					if (obj != null)
						result.add(obj);
				}
			} catch (Exception e) {
				// The exception is swallowed and result stays null, so the caller retries with the
				// generic query.
				log.warn("findMappingEntitiesByGetter: calling nonmappingFieldGetter failed",
						e);
			}
		}
		return result;
	}

	/**
	 * Given a doomedEntity, find all the entities mapped to by doomedEntity via
	 * the list containdea in the given relationship. For example, a connection
	 * (R) may have a list of elements, so this call using a connectionElement
	 * relationship would return all connectionLements related to R. This uses a
	 * getter method specifically annotated in the related entity
	 * 
	 * @param relationship
	 * @param doomedEntity
	 * @return a collection of entities to which doomedEntity is mapped via
	 *         mappingField
	 */

	private Collection<Object> findNonmappingEntitiesByGetter(
			EntityRelationship relationship, Object doomedEntity) {
		Collection<Object> result = null;
		Method mappingFieldGetter = relationship.getMappingFieldGetter();
		if (mappingFieldGetter != null) {
			try {
				Object obj = mappingFieldGetter.invoke(doomedEntity);
				// Same null rule as findMappingEntitiesByGetter: a null collection leaves result
				// null (query fallback), and a null single value gives an empty list.
				if (relationship.isMappingFieldIsCollection()) {
					if (obj != null)
						result = new ArrayList<Object>((Collection) obj);
				} else {
					result = new ArrayList<Object>();
					if (obj != null)
						result.add(obj);
				}
			} catch (Exception e) {
				log.warn("findNonmappingEntitiesByGetter: calling mappingFieldGetter failed",
						e);
			}
		}
		return result;
	}

	/**
	 * Similar to findMappingEntitiesByGetter except the data is retrieved by
	 * executing a JPQL query on the entities rather than by invoking the getter
	 * of the field. Individual getters need not be annotated to make this work.
	 * The bad news is that the query could be expensive to execute
	 * 
	 * @param relationship
	 * @param doomedEntity
	 * @return
	 */

	private Collection<Object> findMappingEntitiesByGenericQuery(
			EntityRelationship relationship, Object doomedEntity) {
		// get entities of type mappingEntity that have a field "mappingField"
		// that contains doomedEntity. If mappingField is a collection, use the
		// "member of" operator. If it's a single field, use equals

		String queryString;
		// The entity and field names come from the relationship metadata and are formatted into
		// the JPQL text. Only the doomed entity is bound as a parameter. "member of" matches a
		// collection field; "=" matches a single reference.
		if (relationship.isMappingFieldIsCollection())
			queryString = String.format(
					"select mapping from %s mapping where :doomed member of mapping.%s",
					relationship.getMappingEntity().getName(), relationship
							.getMappingField().getName());
		else
			// not a collection
			queryString = String.format(
					"select mapping from %s mapping where mapping.%s = :doomed",
					relationship.getMappingEntity().getName(), relationship
							.getMappingField().getName());
		Collection<Object> result;
		result = em.createQuery(queryString).setParameter("doomed", doomedEntity)
				.getResultList();
		return result;
	}

	/**
	 * Similar to findNonmappingEntitiesByGetter except the data is retrieved by
	 * executing a JPQL query on the entities rather than by invoking the getter
	 * of the field. Individual getters need not be annotated to make this work.
	 * The bad news is that the query could be expensive to execute
	 * 
	 * @param relationship
	 * @param doomedEntity
	 * @return
	 */

	private Collection<Object> findNonmappingEntitiesByGenericQuery(
			EntityRelationship relationship, Object doomedEntity) {
		String queryString;

		// The mapping side is pinned to the doomed entity, and the nonmapping side is whatever
		// that entity's field holds. That is the collection's elements, or the single referenced
		// entity.
		if (relationship.isMappingFieldIsCollection())
			queryString = String
					.format(
							"select nonmapping from %s nonmapping, %s mapping where nonmapping member of mapping.%s and mapping = :doomed",
							relationship.getNonmappingEntity().getName(), relationship
									.getMappingEntity().getName(), relationship
									.getMappingField().getName());
		else
			queryString = String
					.format(
							"select nonmapping from %s nonmapping, %s mapping where mapping.%s = nonmapping and mapping = :doomed",
							relationship.getNonmappingEntity().getName(), relationship
									.getMappingEntity().getName(), relationship
									.getMappingField().getName());

		Collection<Object> result;
		result = em.createQuery(queryString).setParameter("doomed", doomedEntity)
				.getResultList();
		return result;
	}

	// /////////////////////////////////////////////////////////////////
	//
	// These are methods used to managed the deletion process
	//
	// /////////////////////////////////////////////////////////////////

	/**
	 * Delete an object and all dependent objects properly
	 * 
	 * @param entity
	 */
	@Override
	public void whack(Object entity) {
		// essentially a utility for calling whackAll
		List<Object> entities = new ArrayList<Object>(1);
		entities.add(entity);
		whackAll(entities);
	}

	/**
	 * Okay, now here's the money. Delete a list of objects and in the process,
	 * ensure all dependent objects either get deleted or have non-deleted
	 * mappings removed wherever the path is off the list.
	 * 
	 * Algorithm is essentially to repeatedly find related objects and delete
	 * those, thereby doing something to related objects.
	 * 
	 */
	@Override
	public void whackAll(@SuppressWarnings("rawtypes") List entities) {
		// grab the mutex. This has the effect of making whack basically
		// a monitor.
		synchronized (whackMutex) {

			// This whole body runs under the static whackMutex. Every bean instance in the pool
			// therefore shares one lock, and only one deletion plan is built and run at a time.
			if (log.isDebugEnabled()) {
				log.debug("whackAll started. Entities are:");
				for (Object entity : entities)
					log.debug(entity);
			}

			// This starts as true, so any exception raised before the security check is reported
			// as "whack failed" with its cause, not as a security refusal.
			boolean deletionAllowed = true;
			try {
				// Relationship metadata must be ready before makeDeletionPlan, which looks up
				// relationships for every class it visits.
				mapsEntityRelationships.initializeRelationshipData();

				// first, assemble the commands

				@SuppressWarnings("unchecked")
				List<VinnyCommand> commands = makeDeletionPlan(entities);

				// now, check for allowability, throw exception if not allowed
				deletionAllowed = isDeletionPlanAllowed(commands);

				// Throwing here routes a refusal through the catch below, which replaces it with
				// the security message. Nothing from the plan has been executed yet at this point.
				if (!deletionAllowed)
					throw new RuntimeException("kick out with debugAllowed == false");

				// commands look good, so execute deletion plan
				executeDeletionPlan(commands);
			} catch (Exception e) {
				// Every exception leaves as a RuntimeException. For a security refusal the
				// original cause is not attached.
				if (!deletionAllowed) {
					log.info("whackAll: delete not allowed by security rules");
					throw new RuntimeException("delete not allowed by security rules");
				} else {
					log.error("whack failed ", e);
					throw new RuntimeException("whack failed", e);
				}
			} finally {
				{
					if (log.isDebugEnabled()) {
						log.debug("whack finished. Entities were: ");
						for (Object entity : entities)
							log.debug(entity);
					}
				}
			}
		}
	}

	/**
	 * Given a list of entities to delete, make a deletion plan, a.k.a. a list of
	 * commands to execute
	 * 
	 * @param doomedEntities- list of objects originally intended for deletion
	 * @return- list of commands that will delete all doomed entities and their
	 *         related entities
	 */
	private List<VinnyCommand> makeDeletionPlan(List<Object> doomedEntities) {
		List<VinnyCommand> commands = new ArrayList<VinnyCommand>();
		Queue<Object> queue = new LinkedList<Object>();
		DeletionPlanContext context = new DeletionPlanContext();

		// Breadth-first walk: the entities passed in are processed first, in list order, then
		// whatever they trigger, in the order triggered.
		queue.addAll(doomedEntities);

		while (!queue.isEmpty()) {

			Object entityToDelete = queue.remove();
			log.trace("Processing entityToDelete for making dletion plan "
					+ entityToDelete);
			// each entity is processed only once
			if (!context.isDeleted(entityToDelete)) {
				// Marking before triggering means a cycle of relationships leading back to this
				// entity finds it already deleted and stops there.
				context.markAsDeleted(entityToDelete);

				List<TriggerResult> results = triggerRelatedEntities(context,
						entityToDelete);

				updateQueue(queue, results);
				updateCommands(commands, results);
			}
		}
		// All delete commands come after every nullify and file-store command. References to the
		// doomed entities are therefore cleared before any of them is removed.
		commands.addAll(context.getDeleteCommands());
		return commands;
	}

	/**
	 * Triggering an entity to delete might find related entities that must be
	 * either A) deleted, or B) have the entity field nullified. This method
	 * analyzes the triggering entity and returns what related entities trigger
	 * for deletion, what entities are nullified and all side effects that must be
	 * accounted for
	 * 
	 * @param context
	 * @param triggeringEntity
	 * @return
	 */
	private List<TriggerResult> triggerRelatedEntities(
			DeletionPlanContext context, Object triggeringEntity) {
		List<TriggerResult> results = new ArrayList<TriggerResult>();

		// first hack, for Cable/Circuit mating deletion
		results.addAll(applyCableMatingHack(triggeringEntity));

		// The walk covers the whole class hierarchy, so relationships declared on a superclass
		// also apply to subclass instances.
		Class k = triggeringEntity.getClass();

		while (k != null && k != Object.class) {
			// map Cglib-generated subclasses back to their entity class
			k = mapsEntityRelationships.resolveCglibEntity(k);
			// The superclass is taken from the resolved entity class, not from a generated
			// subclass.
			results.addAll(triggerRelatedEntitiesForClass(context, triggeringEntity,
					k));
			k = k.getSuperclass();
		}
		if (log.isTraceEnabled()) {
			log.trace("triggerRelatedEntities for " + triggeringEntity
					+ "returning: ");
			for (TriggerResult result : results) {
				log.trace(result);
			}
			log.trace("triggerRelatedEntities for " + triggeringEntity
					+ "completed");
		}
		return results;
	}

	/**
	 * Trigger related entities based on hack that CableCableMatings are somehow
	 * special. For a CableCableMating, the opposite matings of its A and Z
	 * cables are scheduled for deletion; for any other Mating, its opposite
	 * mating is. In each case the references to the mating are nullified by
	 * hand.
	 * 
	 * @param triggeringEntity
	 * @return
	 */
	private List<TriggerResult> applyCableMatingHack(Object triggeringEntity) {
		List<TriggerResult> results = new ArrayList<TriggerResult>();

		// Tested before Mating, so a CableCableMating never reaches the general Mating branch
		// below.
		if (triggeringEntity instanceof CableCableMating) {
			CableCableMating ccm = (CableCableMating) triggeringEntity;
			// The A and Z equipment are cast to Cable. Any other equipment type throws, and the
			// whole whack fails.
			Cable c = (Cable) ccm.getAEquipment();
			if (c != null) {
				Mating m = c.getOppositeMating(ccm, false);
				if (m != null) {
					log.debug("applyCableMatingHack - adding oppositeMating in cablecablemating to deletionPlan - "
							+ m
							+ " for triggeringEntity "
							+ triggeringEntity);
					TriggerResult triggerResult = new TriggerResult(m);
					triggerResult.setDeleteIndicated(true);
					triggerResult.addCommand(new VinnyCommandNullifyReferencesToMating(
							m));
					results.add(triggerResult);
				}
			}
			// The Z side gets the same treatment as the A side. Each opposite mating found is
			// queued for deletion along with a command that clears references to it.
			c = (Cable) ccm.getZEquipment();
			if (c != null) {
				Mating m = c.getOppositeMating(ccm, false);
				if (m != null) {
					log.debug("applyCableMatingHack - adding oppositeMating in cablecablemating to deletionPlan - "
							+ m
							+ " for triggeringEntity "
							+ triggeringEntity);
					TriggerResult triggerResult = new TriggerResult(m);
					triggerResult.setDeleteIndicated(true);
					triggerResult.addCommand(new VinnyCommandNullifyReferencesToMating(
							m));
					results.add(triggerResult);
				}
			}
		} else if (triggeringEntity instanceof Mating) {
			// For a plain mating, only its opposite is queued. The nullify command targets the
			// triggering mating itself.
			Mating m = (Mating) triggeringEntity;
			Mating oppositeMating = m.getOppositeMating(false);
			if (oppositeMating != null) {
				log.debug("applyCableMatingHack - adding oppositeMating to deletionPlan - "
						+ oppositeMating + " for triggeringEntity " + triggeringEntity);
				TriggerResult triggerResult = new TriggerResult(oppositeMating);
				triggerResult.setDeleteIndicated(true);
				triggerResult.addCommand(new VinnyCommandNullifyReferencesToMating(m));
				results.add(triggerResult);
			}
		}
		return results;
	}

	private List<TriggerResult> triggerRelatedEntitiesForClass(
			DeletionPlanContext context, Object triggeringEntity, Class k) {
		log.trace("triggerRelatedEntitiesForClass - Called for triggerEntity "
				+ triggeringEntity + " for class " + k);
		List<TriggerResult> results = new ArrayList<TriggerResult>();

		log
				.trace("triggerRelatedEntitiesForClass - Number of toRelationshipsFor class is "
						+ (mapsEntityRelationships.getMappedToRelationshipsFor(k) == null ? "empty"
								: mapsEntityRelationships.getMappedToRelationshipsFor(k)
										.size()));
		for (EntityRelationship relationship : mapsEntityRelationships
				.getMappedToRelationshipsFor(k)) {
			results.addAll(triggerRelationshipsWithNonmappingEntity(context,
					relationship, triggeringEntity));
		}

		log
				.trace("triggerRelatedEntitiesForClass - Number of fromRelationshipsFor class is "
						+ (mapsEntityRelationships.getMappedFromRelationshipsFor(k) == null ? "empty"
						: mapsEntityRelationships.getMappedFromRelationshipsFor(k).size()));
		for (EntityRelationship relationship : mapsEntityRelationships
				.getMappedFromRelationshipsFor(k)) {
			results.addAll(triggerRelationshipsWithMappingEntity(context,
					relationship, triggeringEntity));
		}

		log
				.trace("triggerRelatedEntitiesForClass - Number of fileStoreRelationshipsFor class is "
						+ (mapsEntityRelationships.getFileStoreRelationshipsFor(k) == null ? "empty"
						: mapsEntityRelationships.getFileStoreRelationshipsFor(k).size()));
		for (FileStoreRelationship relationship : mapsEntityRelationships
				.getFileStoreRelationshipsFor(k)) {
			results.addAll(triggerRelationshipsWithFileStore(context, relationship,
					triggeringEntity));
		}
		return results;
	}

	/**
	 * Triggering an entity to delete may cause related files to be removed
	 * 
	 * @param context
	 * @param relationship
	 * @param triggeringEntity
	 * @return
	 */
	private List<TriggerResult> triggerRelationshipsWithFileStore(
			DeletionPlanContext context, FileStoreRelationship relationship,
			Object triggeringEntity) {

		List<TriggerResult> results = new ArrayList<TriggerResult>();

		try {
			Method m = relationship.getMappingEntity().getMethod(
					relationship.getGetterName());
			Long id = (Long) m.invoke(triggeringEntity);
			// A null or zero id is treated as "no file attached". A getter that is missing,
			// throws, or returns a non-Long is only logged. Deletion then continues without
			// removing the file.
			if (id != null && id != 0) {
				TriggerResult triggerResult = new TriggerResult(triggeringEntity);
				triggerResult.addCommand(new VinnyCommandRemoveFilestoreRef(id));
				results.add(triggerResult);
			}
		} catch (Exception e) {
			log
					.warn("triggerRelationshipsWithFileStore: got an exception: "
							+ e.getMessage());
		}
		return results;
	}

	/**
	 * Triggering an entity to delete may cause collections of related entities to
	 * be deleted, nullified, etc.
	 * 
	 * @param context
	 * @param relationship
	 * @param triggeringEntity
	 * @return
	 */
	private List<TriggerResult> triggerRelationshipsWithMappingEntity(
			DeletionPlanContext context, EntityRelationship relationship,
			Object triggeringEntity) {
		List<TriggerResult> results = new ArrayList<TriggerResult>();
		Collection<Object> relatedEntities = findNonmappingEntitiesRelatedTo(
				relationship, triggeringEntity);

		// The behavior is recomputed for each related entity, so one entity's override never leaks
		// to the next.
		CascadeBehaviorEnum behavior = CascadeBehaviorEnum.FAIL;

		for (Object relatedEntity : relatedEntities) {
			// Entities already in the deletion set are skipped, so no nullify commands are planned
			// for them in this direction.
			if (context.isDeleted(relatedEntity)) {
				// nothing to see here
				continue;
			}
			if (relationship.isReverseCascadeDelete()) {
				// by default, it is assumed that deletion will be handled by
				// reverse cascade, which applies to the NON-mapping entities of the
				// relationship. Note, however, that a special method could
				// override
				behavior = CascadeBehaviorEnum.CASCADEDELETE;
			} else
				behavior = CascadeBehaviorEnum.NULLIFY;

			// A special method decides the behavior outright. Its own TriggerResult, if any, is
			// added before the one produced by the switch below.
			if (relationship.getReverseCascadeDeleteMethod() != null) {
				// if there's a method, it'll override default relationship behavior
				SpecialTriggerResult specialTriggerResult = triggerReverseCascadeSpecial(
						context, relatedEntity, relationship, triggeringEntity);
				TriggerResult triggerResult = specialTriggerResult.getTriggerResult();
				if (triggerResult != null) {
					results.add(triggerResult);
				}
				behavior = specialTriggerResult.getBehavior();
			}

			switch (behavior) {
			case CASCADEDELETE:
				if (relationship.isNonmappingFieldIsCollection())
					results.add(triggerReverseCascadeDeleteCollection(context,
							relatedEntity, relationship, triggeringEntity));
				else
					results.add(triggerReverseCascadeDeleteSingle(context, relatedEntity,
							relationship, triggeringEntity));
				break;
			case NULLIFY:
				// Without a nonmapping entity there is no back-reference to clear, so NULLIFY
				// plans nothing here.
				if (relationship.getNonmappingEntity() != null)
					results.add(triggerReverseCascadeNullify(context, relatedEntity,
							relationship, triggeringEntity));
				// else: no nonmapping entity, so no nullification can take place
				break;
			// FAIL aborts plan building before anything executes. whackAll reports it as "whack
			// failed", not as a security refusal.
			case FAIL:
				// Note, this either coded relationship or method says that deletion of
				// the entity is illegal. Don't try to proceed
				log
						.fatal("triggerRelationshipsWithMappingEntity: cascade behavior failed ");
				throw new RuntimeException(
						"triggerRelationshipsWithMappingEntity: cascade behavior failed ");
			default:
				// any other behavior: nothing to do
			}

		}
		return results;
	}

	/**
	 * Triggering an entity to delete may cause collections of related entities to
	 * be deleted (i.e., the related entity mapps onto this entity), nullified,
	 * etc.
	 * 
	 * @param context
	 * @param relationship
	 * @param triggeringEntity
	 * @return
	 */
	private List<TriggerResult> triggerRelationshipsWithNonmappingEntity(
			DeletionPlanContext context, EntityRelationship relationship,
			Object triggeringEntity) {
		List<TriggerResult> results = new ArrayList<TriggerResult>();
		Collection<Object> relatedEntities = findMappingEntitiesRelatedTo(
				relationship, triggeringEntity);

		CascadeBehaviorEnum behavior = CascadeBehaviorEnum.FAIL;

		for (Object relatedEntity : relatedEntities) {

			// Unlike the mapped-from direction, related entities already deleted are not skipped
			// here. A re-queued one is dropped by the isDeleted check in makeDeletionPlan, but its
			// nullify commands still join the plan.
			if (relationship.isCascadeDelete())
				behavior = CascadeBehaviorEnum.CASCADEDELETE;
			else
				behavior = CascadeBehaviorEnum.NULLIFY;
			// A special method decides the behavior outright. Its own TriggerResult, if any, is
			// added before the one produced by the switch.
			if (relationship.getCascadeDeleteMethod() != null) {
				// if there's a method, it'll override default relationship behavior
				SpecialTriggerResult specialTriggerResult = triggerCascadeSpecial(
						context, relatedEntity, relationship, triggeringEntity);
				TriggerResult triggerResult = specialTriggerResult.getTriggerResult();
				if (triggerResult != null) {
					results.add(triggerResult);
				}
				behavior = specialTriggerResult.getBehavior();
			}

			switch (behavior) {
			case CASCADEDELETE:
				if (relationship.isMappingFieldIsCollection())
					results.add(triggerCascadeDeleteCollection(context, relatedEntity,
							relationship, triggeringEntity));
				else
					// something is mapped to this entity via a single field, so
					// cascade delete the mapping side
					results.add(triggerCascadeDeleteSingle(context, relatedEntity,
							relationship, triggeringEntity));
				break;
			case NULLIFY:
				results.add(triggerCascadeNullify(context, relatedEntity, relationship,
						triggeringEntity));
				break;
			case FAIL:
				// Note, this either coded relationship or method says that deletion of
				// the entity is illegal. Don't try to proceed
				log.fatal("triggerRelationshipsWithNonmappingEntity: cascade behavior failed ");
				throw new RuntimeException(
						"triggerRelationshipsWithNonmappingEntity: cascade behavior failed ");
			default:
				// any other behavior: nothing to do
			}

		}
		return results;
	}

	/**
	 * For each trigger result add the pending commands of its side effects to the
	 * plan
	 * 
	 * @param commands
	 *          - new commands are added to this list
	 * @param results
	 */
	private void updateCommands(List<VinnyCommand> commands,
			List<TriggerResult> results) {
		for (TriggerResult result : results) {
			// Side effects are appended in trigger order. Delete commands are added separately, at
			// the end of makeDeletionPlan.
			commands.addAll(result.getSideEffects());
		}
	}

	/**
	 * Add all entities newly marked for deletion to the queue
	 * 
	 * @param queue
	 *          - new entities are added to this queue
	 * @param results
	 */
	private void updateQueue(Queue<Object> queue, List<TriggerResult> results) {
		for (TriggerResult result : results) {
			// Only results flagged for deletion are queued. Nullify-only results contribute
			// commands but are never walked further.
			if (result.isDeleteIndicated())
				queue.add(result.getEntity());
		}
	}

	/**
	 * Backstop to the whackAll method. After the set of commands is collected,
	 * execute them in turn. Any failure aborts the delete.
	 * 
	 * @param commands
	 */
	private void executeDeletionPlan(List<VinnyCommand> commands) {
		log.info("executeDeletionPlan");
		log.info("commands\n\t" + StringUtils.join(commands, "\n\t"));
		// Only Keyed entities are collected. Their mixin data is deleted in one batch, and only
		// after every command has succeeded.
		Set<Keyed> removedSet = new HashSet<Keyed>();
		// for each command that's a delete, add the persistent object
		// to this set for batch processing.
		for (VinnyCommand command : commands) {
			try {
				// The command runs before its file-store removal. A failure stops the remaining
				// commands, but commands and file deletions already done are not undone here.
				command.execute(em);
				if (command instanceof VinnyCommandDelete) {
					Object obj = ((VinnyCommandDelete) command).getEntity();
					if (obj instanceof Keyed)
						removedSet.add((Keyed) obj);
				} else if (command instanceof VinnyCommandRemoveFilestoreRef) {
					Long removeId = ((VinnyCommandRemoveFilestoreRef) command)
							.getFilestoreRefId();
					fileStore.delete(removeId);
				}

			} catch (Exception e) {
				log.warn("exception while executing " + command + ": " + e.getMessage());
				log.warn("aborting delete");
				e.printStackTrace();
				throw new RuntimeException("executionDeletionPlan aborted", e);
			}
		}
		// delete mixin data (if any) of the removed entities
		mixinManager.deleteAllMixinDataForObjects(removedSet, false);
	}

	/**
	 * Check that every delete command in the plan is permitted by the security
	 * rules.
	 * 
	 * @param commands
	 * @return
	 */
	private boolean isDeletionPlanAllowed(List<VinnyCommand> commands) {
		log.info("isDeletionPlanAllowed");
		for (VinnyCommand command : commands) {
			try {
				// Only delete commands are checked. The first veto rejects the whole plan, and no
				// command is executed.
				if (command instanceof VinnyCommandDelete) {
					Action action = new DeleteAction((((VinnyCommandDelete) command)
							.getEntity()));
					Veto veto = securityCommands.isAllowed(action);
					if (!veto.isAllowed()) {
						return false;
					}
				}
			} catch (Exception e) {
				log.warn("isDeletionPlanAllowed: exception while executing " + command
						+ ": " + e.getMessage());
				log.warn("isDeletionPlanAllowed: aborting delete");
				e.printStackTrace();
				throw new RuntimeException("executionDeletionPlan aborted", e);
			}
		}
		return true;
	}

	// /////////////////////////////////////////////////////////////////////////////
	// All the private methods critical to trigger related entities
	// /////////////////////////////////////////////////////////////////////////////

	/**
	 * Create a TriggerResult representing a given entity's relationship, resulting
	 * in the relatedEntity being deleted.
	 */
	private TriggerResult triggerCascadeDeleteSingle(
			DeletionPlanContext context, Object relatedEntity,
			EntityRelationship relationship, Object triggeringEntity) {
		// Both directions of the link are cleared, then the related entity is queued for deletion.
		TriggerResult triggerResult = new TriggerResult(relatedEntity);
		triggerResult.addCommand(new VinnyCommandNullifyNonmappingField(
				relationship, triggeringEntity, relatedEntity));
		triggerResult.addCommand(new VinnyCommandNullifyMappingField(relationship,
				relatedEntity, triggeringEntity));
		triggerResult.setDeleteIndicated(true);
		return triggerResult;
	}

	private TriggerResult triggerCascadeNullify(DeletionPlanContext context,
			Object relatedEntity, EntityRelationship relationship,
			Object triggeringEntity) {
		TriggerResult triggerResult = new TriggerResult(relatedEntity);
		triggerResult.addCommand(new VinnyCommandNullifyMappingField(relationship,
				relatedEntity, triggeringEntity));
		return triggerResult;
	}

	private TriggerResult triggerCascadeDeleteCollection(
			DeletionPlanContext context, Object relatedEntity,
			EntityRelationship relationship, Object triggeringEntity) {
		TriggerResult triggerResult = new TriggerResult(relatedEntity);
		// This counts the elements in the related entity's collection that are not yet marked
		// deleted. The triggering entity is already marked, so it is never counted. Example: the
		// collection holds A, B and C, A triggers, and B is already deleted. Size is 1 (only C
		// remains), so the related entity survives. Once C is deleted too, size is 0 and deletion
		// is indicated.
		int size = collectionFieldSize(context, relationship.getMappingField(),
				relatedEntity);
		triggerResult.addCommand(new VinnyCommandNullifyNonmappingField(
				relationship, triggeringEntity, relatedEntity));
		triggerResult.addCommand(new VinnyCommandNullifyMappingField(relationship,
				relatedEntity, triggeringEntity));
		// A count of 0 also results when the getter fails or returns null. In those cases the
		// related entity is deleted.
		if (size == 0)
			triggerResult.setDeleteIndicated(true);
		return triggerResult;
	}

	private SpecialTriggerResult triggerCascadeSpecial(
			DeletionPlanContext context, Object relatedEntity,
			EntityRelationship relationship, Object doomedEntity) {
		// entity specified a special method to be called on deletion triggered by
		// doomedEntity. Find it and invoke it.
		String methodName = relationship.getCascadeDeleteMethod();

		// find an <Entity>Facade class that has the method
		Class cls = relatedEntity.getClass();
		// The search walks up the related entity's class hierarchy. The first facade method
		// matching the name, three parameters and a SpecialTriggerResult return type is used, even
		// if an overload with the same name exists.
		while (cls != null && cls != Object.class) {
			EntityFacade facade = entityHelperManager.getHelperFor(cls);
			if (facade != null) {
				for (Method m : facade.getClass().getMethods()) {
					if (m.getName().equals(methodName)
							&& m.getParameterTypes().length == 3
							&& m.getReturnType() == SpecialTriggerResult.class) {
						// A failed invocation becomes FAIL, which stops the whole deletion. A
						// method that cannot be found falls back to the relationship's default
						// behavior instead.
						try {
							SpecialTriggerResult result = (SpecialTriggerResult) m.invoke(
									facade, context, relatedEntity, doomedEntity);
							return result;
						} catch (Exception e) {
							log.warn("cascadeSpecial: invoke failed on "
									+ cls.getSimpleName() + ": " + e.getMessage());
							return new SpecialTriggerResult(CascadeBehaviorEnum.FAIL, null);
						}
					}
				}
			}
			cls = cls.getSuperclass();
		}

		log.warn("cascadeSpecial: could not find method " + methodName + " on "
				+ cls.getCanonicalName() + " using default behavior = "
				+ relationship.getCascadeBehavior().toString() + ".");

		return new SpecialTriggerResult(relationship.getCascadeBehavior(), null);
	}

	private SpecialTriggerResult triggerReverseCascadeSpecial(
			DeletionPlanContext context, Object relatedEntity,
			EntityRelationship relationship, Object triggeringEntity) {
		// entity specified a special method to be called on deletion triggered by
		// triggeringEntity. Find it and invoke it.
		String methodName = relationship.getReverseCascadeDeleteMethod();
		Class cls = relatedEntity.getClass();

		// find an <Entity>Facade class that has the method
		while (cls != null && cls != Object.class) {
			EntityFacade facade = entityHelperManager.getHelperFor(cls);
			if (facade != null) {
				for (Method m : facade.getClass().getMethods()) {
					if (m.getName().equals(methodName)
							&& m.getParameterTypes().length == 3
							&& m.getReturnType() == SpecialTriggerResult.class) {
						try {
							SpecialTriggerResult result = (SpecialTriggerResult) m.invoke(
									facade, context, relatedEntity, triggeringEntity);
							return result;
						} catch (Exception e) {
							log.warn("reverseCascadeSpecial: invoke failed on "
									+ cls.getSimpleName() + ": " + e.getMessage());
							return new SpecialTriggerResult(CascadeBehaviorEnum.FAIL, null);
						}
					}
				}
			}
			cls = cls.getSuperclass();
		}

		log.warn("reverseCascadeSpecial: could not find method " + methodName
				+ " on " + relatedEntity.getClass().getSimpleName()
				+ " using default behavior = "
				+ relationship.getReverseCascadeBehavior().toString() + ".");

		return new SpecialTriggerResult(relationship.getReverseCascadeBehavior(),
				null);
	}

	/**
	 * Create a TriggerResult representing a given entity's relationship, resulting
	 * in the relatedEntity being deleted.
	 */
	private TriggerResult triggerReverseCascadeDeleteSingle(
			DeletionPlanContext context, Object relatedEntity,
			EntityRelationship relationship, Object triggeringEntity) {
		// These are the same commands as the forward cascade, with the entity arguments swapped,
		// because here the triggering entity is the mapping side.
		TriggerResult triggerResult = new TriggerResult(relatedEntity);
		triggerResult.addCommand(new VinnyCommandNullifyNonmappingField(
				relationship, relatedEntity, triggeringEntity));
		triggerResult.addCommand(new VinnyCommandNullifyMappingField(relationship,
				triggeringEntity, relatedEntity));
		triggerResult.setDeleteIndicated(true);
		return triggerResult;
	}

	/**
	 * Create a TriggerResult representing a given entity's relationship; the
	 * relatedEntity is deleted once no other undeleted entities remain in its
	 * collection.
	 */
	private TriggerResult triggerReverseCascadeDeleteCollection(
			DeletionPlanContext context, Object relatedEntity,
			EntityRelationship relationship, Object triggeringEntity) {
		TriggerResult triggerResult = new TriggerResult(relatedEntity);
		// The nonmapping collection is counted here, because the related entity holds the
		// collection. A count of 0, including when the getter fails, indicates deletion.
		int size = collectionFieldSize(context, relationship.getNonmappingField(),
				relatedEntity);
		triggerResult.addCommand(new VinnyCommandNullifyNonmappingField(
				relationship, relatedEntity, triggeringEntity));
		triggerResult.addCommand(new VinnyCommandNullifyMappingField(relationship,
				triggeringEntity, relatedEntity));
		if (size == 0)
			triggerResult.setDeleteIndicated(true);
		return triggerResult;
	}

	private TriggerResult triggerReverseCascadeNullify(
			DeletionPlanContext context, Object relatedEntity,
			EntityRelationship relationship, Object triggeringEntity) {
		TriggerResult triggerResult = new TriggerResult(relatedEntity);
		triggerResult.addCommand(new VinnyCommandNullifyNonmappingField(
				relationship, relatedEntity, triggeringEntity));
		return triggerResult;
	}

	private int collectionFieldSize(DeletionPlanContext context, Field field,
			Object object) {
		int result = 0;
		try {
			// The getter name is derived from the field name, for example "locations" becomes
			// "getLocations". getDeclaredMethod only finds it on the field's declaring class, not
			// on a superclass.
			Method getter = field.getDeclaringClass().getDeclaredMethod(
					"get" + upperCaseFirst(field.getName()));
			Collection collection = (Collection) getter.invoke(object);
			// The count uses a copy so the entity's own collection is never modified. A null
			// collection throws here and is counted as 0.
			Collection copy = new ArrayList(collection);
			copy.removeAll(context.deletedSet());
			result = copy.size();
		} catch (Exception e) {
			log.warn("nonmappingFieldCollectionSize: could not get collection object for "
					+ field.getDeclaringClass().getSimpleName()
					+ "."
					+ field.getName()
					+ ": "
					+ e.getMessage());
		}
		return result;
	}

	private String upperCaseFirst(String s) {
		// Expects a non-empty name. An empty string throws StringIndexOutOfBoundsException.
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}
}
