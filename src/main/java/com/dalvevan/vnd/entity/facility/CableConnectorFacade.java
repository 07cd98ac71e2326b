/*
 * Stateless bean for CableConnector entities. Besides plain create, merge, key lookup and
 * list-all, it searches by label, optionally with gender, through case-sensitive or
 * case-insensitive named queries. It also infers the type and gender that a connector presents on
 * a cable. A connector reports its own values unless its type is named ANY; in that case the
 * values come from the opposite end of the connector's mating on the given cable. The three
 * inference methods repeat the same branches, so a rule change must be made in all three.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vfd.dto.facility.Gender;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.Mating;
import com.dalvevan.vfd.entity.model.CableConnector;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.ConnectorType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class CableConnectorFacade implements CableConnectorFacadeLocal 
{
    @PersistenceContext
    private EntityManager em;

    @Override
    public CableConnector create() 
    {
        CableConnector connector = new CableConnector();

        em.persist(connector);
        
        return connector;
    }

    @Override
    public CableConnector find(Object id) 
    {
        return em.find(CableConnector.class, id);
    }

    @Override
    public List<CableConnector> findAll() 
    {
        Query qry = em.createNamedQuery("CableConnector.getAll");
        return qry.getResultList();
    }

    @Override
    public CableConnector edit(CableConnector item) 
    {
        return em.merge(item);
    }
    
    @Override
    public List<CableConnector> findByLabel(String label, int maxItems,
            boolean ignoreCase)
            
    {
        Query q;

        // Only the named query differs between the two cases; both bind the same label parameter,
        // so how letter case is matched is set in the query text.
        if (ignoreCase)
        {
            q = em.createNamedQuery("CableConnector.findByLabelIgnoreCase");
        } 
        else
        {
            q = em.createNamedQuery("CableConnector.findByLabel");
        }

        // A maxItems of zero or less leaves the result uncapped and returns every match.
        if (maxItems > 0)
        {
            q.setMaxResults(maxItems);
        }
        q.setParameter("label", label);

        List<CableConnector> list = q.getResultList();
        return list;
    }


    @Override
    public List<CableConnector> findByLabelAndGender(String label,
                    Gender gender, int maxItems,
                        boolean ignoreCase)
    {
        Query q;
        if (ignoreCase)
        {
            q = em.createNamedQuery("CableConnector.findByLabelAndGenderIgnoreCase");
        }
        else
        {
            q = em.createNamedQuery("CableConnector.findByLabelAndGender");
        }
        
        if (maxItems > 0)
        {
            q.setMaxResults(maxItems);
        }    
        
        q.setParameter("label", label);
        q.setParameter("gender", gender);
        
        List<CableConnector> list = q.getResultList();
        
        return list;
    }

    // An "ANY" connector takes its type from the connector it is mated to.
    @Override
    public ConnectorType getInferredType(Cable cable, Connector connector)
    {
        // The type name is compared case-sensitively to "ANY"; the connector, its type and that
        // name must all be non-null, or this throws NullPointerException.
        if(!connector.getConnectorType().getName().equals("ANY"))
        {
            return connector.getConnectorType();
        } else {
            Mating mating = cable.getMatingOnConnector(connector);
            // Without a mating on this cable there is no partner to copy from, so null is returned
            // and callers must expect it.
            if(mating == null)
            {
                return null;
            }
            // The partner is the end of the mating that is not this connector: if it is the A end,
            // the Z end's type is used, otherwise the A end's.
            if(mating.getAConnector().equals(connector))
            {
                return mating.getZConnector().getConnectorType();
            } else {
                return (mating.getAConnector().getConnectorType());
            }
        }
    }
    
    /**
     * Follows getInferredType's branches but yields a gender; a connector not of type ANY returns
     * its own stored gender unchanged.
     */
    @Override
    public Gender getInferredGender(Cable cable, Connector connector)
    {
        if(!connector.getConnectorType().getName().equals("ANY"))
        {
            return connector.getGender();
        } else {
            Mating mating = cable.getMatingOnConnector(connector);
            if(mating == null)
            {
                return null;
            }
            if(mating.getAConnector().equals(connector))
            {
                // The partner's gender is collapsed to two values: MALE stays MALE and anything
                // else, including null, becomes FEMALE.
                return mating.getZConnector().getGender() == Gender.MALE ? Gender.MALE : Gender.FEMALE;
            } else {
                return (mating.getAConnector().getGender() == Gender.MALE ? Gender.MALE : Gender.FEMALE);
            }
        }
    }
    
    /**
     * Computes type and gender together under the same rules as the two methods above and returns
     * them as one key/value pair, or null when an ANY connector has no mating.
     */
    @Override
    public Map.Entry<ConnectorType,Gender> getInferredInfo(Cable cable, Connector connector)
    {
        if(!connector.getConnectorType().getName().equals("ANY"))
        {
            Map<ConnectorType,Gender> map = new HashMap<ConnectorType,Gender>();
            map.put(connector.getConnectorType(), connector.getGender());
            // The map holds exactly one entry, so the first iterator element is the pair just put.
            return map.entrySet().iterator().next();
        } else {
            Mating mating = cable.getMatingOnConnector(connector);
            Map<ConnectorType,Gender> map = new HashMap<ConnectorType,Gender>();
            if(mating == null)
            {
                return null;
            }
            ConnectorType connType;
            Gender gender;
            if(mating.getAConnector().equals(connector))
            {
                connType = mating.getZConnector().getConnectorType();
                gender = mating.getZConnector().getGender() == Gender.MALE ? Gender.MALE : Gender.FEMALE;
            } else {
                connType = mating.getAConnector().getConnectorType();
                gender = mating.getAConnector().getGender() == Gender.MALE ? Gender.MALE : Gender.FEMALE;
            }
            map.put(connType, gender);
            return map.entrySet().iterator().next();
        }
    }

}
