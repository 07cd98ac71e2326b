/*
 * Local interface handing out the NRM client and two mirror-database SqlMapClient instances.
 */
package com.dalvevan.vnd;

import com.ibatis.sqlmap.client.SqlMapClient;

import javax.ejb.Local;

@Local
public interface NrmDBFacadeLocal
{
	public SqlMapClient getSqlMapClient();
	public SqlMapClient getMirrorSqlMapClient();
        public SqlMapClient getMirrorSqlMapGlobalQueryClient();
}
