/*
 * Stateless EJB giving JPA access to library images: create, merge, find, list all or only root
 * images, and search by name either everywhere or within one folder. A null folder means the root,
 * which switches to separate named queries that take no folder parameter. commitTransaction writes
 * pending changes to the database inside the caller's transaction.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.facility.LibraryImage;
import com.dalvevan.vfd.entity.facility.LibraryImageFolder;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class LibraryImageFacade implements LibraryImageFacadeLocal {
    @PersistenceContext
    private EntityManager em;

    public LibraryImage create() {
        LibraryImage image = new LibraryImage();
        em.persist(image);
        return image;
    }

    public LibraryImage edit(LibraryImage image) {
        return em.merge(image);
    }

    public LibraryImage find(Object id) {
        return em.find(LibraryImage.class, id);
    }

    public List<LibraryImage> findAll() {
        Query qry = em.createNamedQuery("LibraryImage.getAll");
        return qry.getResultList();
    }

    public List<LibraryImage> findRootImages() {
        Query qry = em.createNamedQuery("LibraryImage.getRootImages");
        return qry.getResultList();
    }

    public void commitTransaction() {
        // Joins the active JTA transaction first, so the flush runs within it; the commit itself
        // still happens when that transaction ends.
        em.joinTransaction();
        em.flush();
    }

    public List<LibraryImage> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("LibraryImage.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("LibraryImage.findByName");
        }
        // A maxItems of zero or less leaves the search unbounded.
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<LibraryImage> list = q.getResultList();
        return list;
    }

    public List<LibraryImage> findByNameInFolder(LibraryImageFolder folder, String name, int maxItems, boolean ignoreCase) {
        Query q;
        // A null folder selects the root-level queries, which take only the name; otherwise the
        // folder is bound as a second parameter.
        if (folder == null) {
            if (ignoreCase) {
                q = em.createNamedQuery("LibraryImage.findByNameICInRoot");
            } else {
                q = em.createNamedQuery("LibraryImage.findByNameInRoot");
            }
            if (maxItems > 0) {
                q.setMaxResults(maxItems);
            }
            q.setParameter("name", name);
        } else {
            if (ignoreCase) {
                q = em.createNamedQuery("LibraryImage.findByNameICInFolder");
            } else {
                q = em.createNamedQuery("LibraryImage.findByNameInFolder");
            }
            if (maxItems > 0) {
                q.setMaxResults(maxItems);
            }
            q.setParameter("name", name);
            q.setParameter("folder", folder);
        }
        List<LibraryImage> list = q.getResultList();
        return list;
    }
}
