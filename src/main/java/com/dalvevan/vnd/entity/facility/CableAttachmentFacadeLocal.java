/*
 * Local view of the CableAttachment bean; it extends KeyedFacade rather than EntityFacade and
 * declares create, edit, find and findAll.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.equipment.CableAttachment;

import java.util.List;

import javax.ejb.Local;

@Local
public interface CableAttachmentFacadeLocal extends KeyedFacade 
{
    CableAttachment create();

    CableAttachment edit(CableAttachment linkCableTie);

    CableAttachment find(Object id);

    List<CableAttachment> findAll();

}
