/*
 * Local EJB interface through which callers obtain the shared SqlMapClient.
 */
package com.dalvevan.ncm;

import com.ibatis.sqlmap.client.SqlMapClient;

import javax.ejb.Local;

@Local
public interface MirrorFacadeLocal {
    public SqlMapClient getSqlMapClient(); 
}
