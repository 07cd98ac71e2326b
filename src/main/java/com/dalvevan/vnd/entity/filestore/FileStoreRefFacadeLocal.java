/*
 * Local business interface for creating, merging and finding file store references, including
 * lookup of all references that share one MD5 digest.
 */
package com.dalvevan.vnd.entity.filestore;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.filestore.FileStoreRef;

import java.util.List;

import javax.ejb.Local;

@Local
public interface FileStoreRefFacadeLocal extends EntityFacade
{
    FileStoreRef create();
    
    FileStoreRef edit(FileStoreRef fileStoreRef);
    
    FileStoreRef find(Object id);
    
    List<FileStoreRef> findAll();
    
    List<FileStoreRef> findByMd5(String md5);
}
