package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.equipment.PathInfo;
import com.dalvevan.vfd.entity.model.BoundConnector;

import java.util.List;

import javax.ejb.Local;

/** Access to a PathInfo. */
@Local
public interface PathInfoFacadeLocal extends KeyedFacade {

    /** Not supported: PathInfo is abstract and cannot be created. */
    PathInfo create();

    /** Save t to the database; t must exist in the database. */
    PathInfo edit(PathInfo t);

	/**
     * Locate instance by primary key.
     *
     * @param id corresponds to PathInfo.id 
     */
    PathInfo find(Object id);

    /** Locate all - note that some tables may be too large for this method. */
    List<PathInfo> findAll();
    
    /** Find all PathInfo objects running between the two bound connectors. */
    List<PathInfo> findByEnds( BoundConnector bceA, BoundConnector bceZ );

}
