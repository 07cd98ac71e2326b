/*
 * Builds and runs simple JPQL queries from a Properties map of attribute names to match values.
 * buildSql turns each entry into one where condition and fills a map of named parameters. find and
 * getCount bind those parameters before running the list or count query, and they wrap any runtime
 * failure in a QueryException. getQueryParameters works the other way, listing an entity class's
 * simple-typed getter properties together with their types.
 */
package com.dalvevan.vnd.query;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.log4j.Logger;

public class QueryHelper
{
    private static final Logger log = Logger.getLogger(QueryHelper.class);

	//
	// returns the SQL query string
	//
	/*------------------------------------------------------------------------*/

	private static String buildSql(
			boolean countOnly,
			String objectName,
			Properties params,
			boolean caseSensitive,
			Map<String, Object> qryParams)
	{
		String sql;
		if (countOnly) sql = "select COUNT(*)";
		else sql = "select DISTINCT e";
		
		// The entity's simple class name serves as the JPQL entity name, with alias e.
		sql += " from " + objectName + " e";

		boolean needsAnd = false;
		
		// Conditions follow the order of the key set and are joined by "and"; an empty map gives a
		// query with no where clause.
		String names[] = params.keySet().toArray(new String[0]);
	
		// Each key serves both as the attribute after "e." and as the named parameter, or as its
		// prefix for ranges.
		for (String name : names)
		{

			if (needsAnd) sql += " and ";
			else sql += " where ";
			needsAnd = true;
			
			Object val = params.get(name);
			
			if (val == null)
			{
				sql += "e."+name+" is null";
			}
			else if (val instanceof NotNull)
			{
				sql += "e." + name + " is not null";
			}
			else if (val instanceof String)
			{
				String str = (String) val;
				// A value that contains % or _ is treated as a LIKE pattern; any other string uses
				// equality. Case-insensitive matching wraps the attribute in UPPER and uppercases
				// the value, so name "ab%" gives "UPPER(e.name) like :name" bound to "AB%".
				if (str.indexOf('%') >= 0 || str.indexOf('_') >= 0)
				{
					if (caseSensitive)
					{
						sql += "e." + name + " like :" + name;
						qryParams.put(name, str);
					} else
					{
						sql += "UPPER(e." + name + ") like :" + name;
						qryParams.put(name, str.toUpperCase());
					}
				} 
				else
				{
					if (caseSensitive)
					{
						sql += "e." + name + " = :" + name;
						qryParams.put(name, str);
					} else
					{
						sql += "UPPER(e." + name + ") = :" + name;
						qryParams.put(name, str.toUpperCase());
					}
				}
			}
			else if (val instanceof Range<?>)
			{
				// A Range becomes inclusive bounds bound as name_FROM and name_TO; for example age
				// Range(1,5) gives "e.age >= :age_FROM and e.age <= :age_TO", and a null end drops
				// that bound.
				Range<?> r = (Range<?>) val;
				if (r.getFrom() != null)
				{
					sql += "e." + name + " >= :" + name + "_FROM";
					qryParams.put(name + "_FROM", r.getFrom());
					if (r.getTo() != null)
					{
						sql += " and e." + name + " <= :" + name + "_TO";
						qryParams.put(name + "_TO", r.getTo());
					}
				}
				else if (r.getTo() != null)
				{
					sql += "e." + name + " <= :" + name + "_TO";
					qryParams.put(name + "_TO", r.getTo());
				}
			}
			else
			{
				// Any other value, such as a number or a date, is compared by equality and bound
				// under the attribute name.
				sql += "e." + name + " = :" + name;
				qryParams.put(name, val);
			}
		}

        log.debug("--+ QueryHelper SQL for " + (countOnly ? "getCount":"find") + " " + objectName + ", caseSensitive=" + caseSensitive);
        log.debug(sql);
		return sql;			
	}
	
	//
	// runs the find query and returns the results
	//
	/*------------------------------------------------------------------------*/

	public static <T> List<T> find(
                EntityManager em,
                Class<T> entityClass,
                Properties params,
                boolean caseSensitive)
		throws QueryException
	{
		try
		{				
			// buildSql fills this map and the loop below binds it, so each named parameter in the
			// query text receives its value.
			Map<String, Object> qryParams = new HashMap<String, Object>();
			
			String sql = buildSql(false, entityClass.getSimpleName(), params, caseSensitive, qryParams);
			Query qry = em.createQuery(sql);
			for (Map.Entry<String, Object> ent : qryParams.entrySet()) 
			{
			    qry.setParameter(ent.getKey(), ent.getValue());
			}
			List<T> s = new ArrayList<T>();
			log.debug("-- QueryHelper.find executing query: " + sql);
			// The result list replaces the empty list created above; the cast to List<T> is
			// unchecked.
			s = qry.getResultList();
			log.debug("-- QueryHelper.find get "+s.size()+" results");
			return s;
		}
		catch(RuntimeException ex)
		{
			ex.printStackTrace();
			// Only the string form of the exception is kept, not the exception itself as a cause.
			throw new QueryException(ex.toString());
		}
	}

	
	//
	// getCount returns a count
	// of the result from the find query
	//
	/*------------------------------------------------------------------------*/
	public static <T> Long getCount(
                EntityManager em,
                Class<T> entityClass,
                Properties params,
                boolean caseSensitive)
		throws QueryException
	{

		try
		{
			Map<String, Object> qryParams = new HashMap<String, Object>();			
			String sql = buildSql(true, entityClass.getSimpleName(), params, caseSensitive, qryParams);
			Query qry = em.createQuery(sql);
			for (Map.Entry<String, Object> ent : qryParams.entrySet()) 
			{
				// The toString call cannot meet a null, because buildSql only adds non-null values
				// to the map.
				log.debug(String.format("   -- param: %s=%s",ent.getKey(),ent.getValue().toString()));
			    qry.setParameter(ent.getKey(), ent.getValue());
			}
			log.debug("-- QueryHelper.getCount executing query: " + sql);
			// The single COUNT result is cast to Long.
			return (Long) qry.getSingleResult();
		}
		catch(RuntimeException ex)
		{
			ex.printStackTrace();
			throw new QueryException(ex.toString());
		}
	}

	/**
	 * Return types accepted as query fields. Subclasses also pass, so Long, Integer and BigDecimal
	 * match through Number, and java.sql.Timestamp matches through Date.
	 */
	private static Class[] allowedFieldTypes = new Class[]
	{
			String.class,
			Number.class,
			Boolean.class,
			Date.class
	};
	
	/**
	 * Scans public no-argument methods, inherited ones included, and maps each derived property
	 * name to its return type rather than to a value. Exclusions are matched against method names,
	 * so "getId" must be listed to exclude the id property.
	 */
	public static Properties getQueryParameters(Class entityClass, String[] excludeFields){
		Properties params = new Properties();
		Set<String> exclude = new HashSet<String>();
		if (excludeFields != null){
			for (String name : excludeFields){
				exclude.add(name);
			}
		}
		for (Method m : entityClass.getMethods()){
			if (m.getParameterTypes().length == 0){
				boolean allowed = false;
				// Only the boolean, long, int and double primitives are boxed; other primitives
				// such as float stay primitive and so never match an allowed type.
				Class retType = m.getReturnType();
				if (retType == java.lang.Boolean.TYPE){
					retType = Boolean.class;
				} else if (retType == java.lang.Long.TYPE){
					retType = Long.class;
				} else if (retType == java.lang.Integer.TYPE){
					retType = Integer.class;
				} else if (retType == java.lang.Double.TYPE){
					retType = Double.class;
				}
				for (Class c : allowedFieldTypes){
					if (c.isAssignableFrom(retType)){
						allowed = true;
					}
				}
				if (allowed){
					String name = m.getName();
					if (!exclude.contains(name)){
						// "isActive" returning boolean becomes "active" and "getName" becomes
						// "name". An "is" method with a non-Boolean return, or any other method
						// name, adds nothing.
						if (name.startsWith("is") && name.length() >= 3 && retType == Boolean.class){
							name = name.substring(2);
							if (name.length() == 1){
								name = name.toLowerCase();
							} else {
								name = name.substring(0,1).toLowerCase() + name.substring(1);
							}
							params.put(name, retType);
						} else if (name.startsWith("get") && name.length() >= 4) {
							name = name.substring(3);
							// A one-letter remainder is simply lower-cased, so "getX" gives "x".
							if (name.length() == 1){
								name = name.toLowerCase();
							} else {
								name = name.substring(0,1).toLowerCase() + name.substring(1);
							}
							params.put(name, retType);
						}
					}
				}
			}
		}
		return params;
	}

}
