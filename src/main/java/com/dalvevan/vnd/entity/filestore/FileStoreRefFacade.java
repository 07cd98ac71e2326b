/*
 * Stateless bean that persists, merges and loads FileStoreRef entities and finds every reference
 * with a given MD5 digest through named queries. Each call goes straight to the injected
 * EntityManager, so the bean holds no state apart from that manager and a class logger.
 */
package com.dalvevan.vnd.entity.filestore;

import com.dalvevan.vfd.entity.filestore.FileStoreRef;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class FileStoreRefFacade implements FileStoreRefFacadeLocal
{
    /* logger for this class */
    private static final Logger log = Logger.getLogger(FileStoreRefFacade.class);

    @PersistenceContext
    private EntityManager em;
    
    public FileStoreRefFacade()
    {
    }
    
    @Override
    public FileStoreRef create()
    {
        FileStoreRef fileStoreRef = new FileStoreRef();
        // Persisting at once makes the blank reference managed, so fields set on it later are
        // stored at commit.
        em.persist(fileStoreRef);
        return fileStoreRef;
    }
    
    @Override
    public FileStoreRef edit(FileStoreRef fileStoreRef)
    {
        return em.merge(fileStoreRef);
    }
    
    @Override
    public FileStoreRef find(Object id)
    {
        return em.find(FileStoreRef.class, id);
    }
    
    @Override
    public List<FileStoreRef> findAll()
    {
        Query qry = em.createNamedQuery("FileStoreRef.getAll");
        return qry.getResultList();
    }
    
    @Override
    public List<FileStoreRef> findByMd5(String md5)
    {
        // query that finds fileStoreRefs by md5
        Query q = em.createNamedQuery("FileStoreRef.findByMd5");

        // The digest string is bound as given, with no trimming or case change.
        q.setParameter("md5", md5); //$NON-NLS-N$

        List<FileStoreRef> list = q.getResultList();
        // An empty list comes back when nothing matches, and the debug line then reports 0
        // results.
        log.debug("findByMd5: found " + list.size() + " results for md5 " + md5); //$NON-NLS-N$ //$NON-NLS-N$
        return list;
    }
}
