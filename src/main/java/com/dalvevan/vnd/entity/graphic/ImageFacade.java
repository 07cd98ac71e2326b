/*
 * Stateless bean giving simple access to Image entities: create persists a new empty Image, edit
 * merges, find loads by id and findAll runs the Image.getAll named query.
 */
package com.dalvevan.vnd.entity.graphic;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class ImageFacade implements ImageFacadeLocal
{
    /* logger for this class */
    private static final Logger log = Logger.getLogger(ImageFacade.class);
    @PersistenceContext
    private EntityManager em;
    
    public ImageFacade()
    {
    }
    
    @Override
    public Image create()
    {
        Image image = new Image();
        // Persisting at once makes the new Image managed, so later changes are stored at commit.
        em.persist(image);
        return image;
    }
    
    @Override
    public Image edit(Image image)
    {
        return em.merge(image);
    }
    
    @Override
    public Image find(Object id)
    {
        return em.find(Image.class, id);
    }
    
    @Override
    public List<Image> findAll()
    {
        Query qry = em.createNamedQuery("Image.getAll");
        return qry.getResultList();
    }
    
}
