/*
 * Local contract for Report persistence, extending KeyedFacade with create, merge, find by id and
 * list all.
 */
package com.dalvevan.vnd.entity.report;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface ReportFacadeLocal extends KeyedFacade {
    
    Report edit(Report report);
    
    Report find(Object id);
    
    List<Report> findAll();
    
    Report create();
    
}
