/*
 * Stores and finds StackModel entities through JPA and repairs models that lack a library
 * reference. patchStackModelWithLibRef loads those models and matches each one by name against the
 * library's stack types. It copies the matched spec's dimensions and catalogue fields onto the
 * model and returns a text summary of how many were updated and skipped.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vfd.dto.library.StackSpecDto;
import com.dalvevan.vfd.entity.model.StackModel;
import com.dalvevan.vfd.library.LibraryLocal;

import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class StackModelFacade implements StackModelFacadeLocal {
	private static final Logger log = Logger.getLogger(StackModelFacade.class);
	@PersistenceContext
	private EntityManager em;

	@EJB
        private LibraryLocal library;

	public StackModelFacade() {
	}

	@Override
	public StackModel create() {
		StackModel stackModel = new StackModel();
		em.persist(stackModel);
		return stackModel;
	}

	@Override
	public StackModel find(Object id) {
		return em.find(StackModel.class, id);
	}

	@Override
	public List<StackModel> findAll() {
		// Unlike the other lookups, this query is inline JPQL and its results are returned
		// unsorted.
		Query qry = em.createQuery("SELECT s FROM StackModel s");
		return qry.getResultList();
	}

	@Override
	public StackModel edit(StackModel item) {
		return em.merge(item);
	}

	@Override
	public List<StackModel> findByName(String name, int maxItems, boolean ignoreCase) {
		Query q;
		if (ignoreCase) {
			q = em.createNamedQuery("StackModel.findByNameIgnoreCase");
		} else {
			q = em.createNamedQuery("StackModel.findByName");
		}
		// Zero or negative maxItems means no row limit.
		if (maxItems > 0) {
			q.setMaxResults(maxItems);
		}
		q.setParameter("name", name);
		List<StackModel> list = q.getResultList();
		return list;
	}

        @Override
        @SuppressWarnings("unchecked")
        public String patchStackModelWithLibRef() {
        int modelsToUpdate = 0;
        int skippedModel = 0;
        Query qry = em.createNamedQuery("StackModel.getAllWithLibRefNull");
        List<StackModel> list = qry.getResultList();

        // A null or empty query result ends the method early with a fixed message and makes no
        // library calls.
        if (list == null || list.isEmpty()) {
            return ("No stackmodel to update");
        }
        modelsToUpdate = list.size(); 

            // The library map is keyed by stack type name; a model's own name is the lookup key,
            // so a renamed model will not find its spec.
            Map <String, String> allLibModel = library.listStackTypes();
            String LibID;


            for(StackModel stackModel : list) {
                LibID  = allLibModel.get(stackModel.getName());
                // Models with no matching or an empty library ID are logged and counted as
                // skipped; the rest of the list is still processed.
                if (LibID == null || LibID.isEmpty()){
                    log.error( "patchStackModelWithLibRef:: cant find a spec for stackname= "+stackModel.getName() +"\n"+
                            "stackModel="+stackModel.toString()+"\n this model will be skipped"
                            );
                    skippedModel++;
                    continue;
                }
                // The spec is fetched by library ID with a null second argument and must be a
                // StackSpecDto. The setters change entities returned by the query, so the changes
                // are written when the surrounding container transaction commits, without an
                // explicit merge.
                StackSpecDto stackSpec = (StackSpecDto) library.findSpec(LibID, null);
                stackModel.setDepth(stackSpec.getDepth());
                stackModel.setWidth(stackSpec.getWidth());
                stackModel.setHeight(stackSpec.getHeight());
                stackModel.setLibraryReference(stackSpec.getLibraryReference());
                stackModel.setVersion (stackSpec.getVersion());
                stackModel.setPartNumber(stackSpec.getPartNumber());
                stackModel.setContractId(stackSpec.getContractId());
                stackModel.setMaterialId(stackSpec.getMaterialId());
                stackModel.setDescription(stackSpec.getDescription());
                stackModel.setType (stackSpec.getType());
            }

            // For 5 models found and 2 skipped the result reads "Models to update = 5,   models
            // updated = 3,   skipped Models = 2".
            return ("Models to update = " + (modelsToUpdate) + ","+"   models updated = " +(modelsToUpdate-skippedModel)+ ",   skipped Models = " +skippedModel);
        }

}
