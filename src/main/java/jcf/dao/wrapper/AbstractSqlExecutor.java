/*
 * Looks up SQL text and a result type by query id from a database table, optionally caching each
 * lookup in an OSCache administrator under one group, and maps result rows onto beans through
 * their setters. Subclasses supply the NamedParameterJdbcOperations through setDataSource and
 * getJdbcTemplate. getQueryInfo chooses cache or table, and getQueryInfoFromTable reads one row
 * and turns it into a QueryInfo with populateBean. queryForBean, getParameterSource, isMapType and
 * getClassForName are helpers for the executor that runs the fetched query, and afterPropertiesSet
 * throws if no template is present.
 */
package jcf.dao.wrapper;

import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.general.GeneralCacheAdministrator;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**Common code for executor class.
 * 
 */
public abstract class AbstractSqlExecutor {

	/**
	 * The lookup statement must bind a named parameter :id and return columns whose lower-cased
	 * names match QueryInfo setters, since populateBean maps columns to setters by name.
	 */
	private static final  String DEFAULT_QUERY_STRING="select id, query, type from jcf_query where id = :id";
	private String  queryForStatementSQL = DEFAULT_QUERY_STRING;
	/**
	 * One cache administrator per executor instance; every entry it stores goes into the group
	 * named in groups, which flushCache() clears in one call.
	 */
	private GeneralCacheAdministrator admin = new GeneralCacheAdministrator();
	private boolean isCacheEnabled = true;
	private String[] groups ={"JDBCExecutorImpl"};


	/**
	 * A replacement statement must keep the :id parameter and return the same column names.
	 */
	public void setQueryString(String queryForStatementSQL) {
		this.queryForStatementSQL = queryForStatementSQL;
	}

	public boolean isCacheEnabled() {
		return isCacheEnabled;
	}

	public void setCacheEnabled(boolean isCacheEnabled) {
		this.isCacheEnabled = isCacheEnabled;
	}

	/*
	 * (non-Javadoc)
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	public void afterPropertiesSet() throws Exception {
		// Fails container initialization when the subclass provides no template, for example when
		// no data source was set.
		if (getJdbcTemplate() == null) {
			throw new BeanCreationException("dataSource should be set for JDBCExecutorImpl.");
		}
	}


protected abstract NamedParameterJdbcOperations  getJdbcTemplate();


public QueryInfo getQueryInfo(String id) {
	   
    // With caching on, the first call for an id reads the table and later calls reuse the cached
    // QueryInfo until it is flushed; with caching off, every call queries the table.
    return isCacheEnabled ? getQueryInfoFromCache(id) : getQueryInfoFromTable(id);
    
   }
   
   /** Flush cache.*/
   public void flushCache() {
      // Removes every entry this executor stored, since all of them are put under groups[0].
      admin.flushGroup(groups[0]);
   }
 
public void flushCache(String id) {
      // Drops one id, so its next lookup rereads the table.
      admin.flushEntry(id);
}
  
private QueryInfo getQueryInfoFromCache(String id) {
      QueryInfo cachedQueryInfo = null;
      
      try {
    	  // OSCache throws NeedsRefreshException when the entry is missing or stale, and holds the
    	  // entry for this caller until it is updated or the update is cancelled.
    	  cachedQueryInfo = (QueryInfo) admin.getFromCache(id);
      } catch (NeedsRefreshException e){
         try {
        	
        	cachedQueryInfo = getQueryInfoFromTable(id);
            admin.putInCache(id, cachedQueryInfo, groups);
         } catch (Throwable t) {
            // Releases the pending update on failure so other callers waiting on this id are not
            // blocked; the error then propagates wrapped.
            admin.cancelUpdate(id);
            throw new JDBCExecutorRuntimeException("Error while updating cache for queryStatement.", t);
         }
      } 
   
      return cachedQueryInfo;
   }
 
private QueryInfo getQueryInfoFromTable(String id) {
      try {
    	  // queryForMap expects one row; zero rows raise EmptyResultDataAccessException, which is
    	  // rewrapped with the id so the missing entry can be found.
    	  Map qryInfo = getJdbcTemplate().queryForMap(queryForStatementSQL, new MapSqlParameterSource("id", id));
    	  return (QueryInfo) populateBean(QueryInfo.class, qryInfo);
    	  
      } catch (EmptyResultDataAccessException e) {
    	  throw new JDBCExecutorRuntimeException("Error while querying SQL statement from Query Table.\n" +
    	  		"-- Ensure the query with the id ["+ id+ "] exists in the table.\n", e);	  
      }
   }


protected Object queryForBean(String queryStatement, SqlParameterSource mapParams, Class clazz) {
	   
	   Object rowBean = null;
	   	   
	   // Scalar types go through queryForObject with a required type, so the single column is
	   // converted directly; any other class is built from the row's column map, with one setter
	   // call per column.
	   if (Number.class.isAssignableFrom(clazz) || String.class.isAssignableFrom(clazz)) {
		   rowBean = getJdbcTemplate().queryForObject(queryStatement, mapParams, clazz);
	   } else {
	       Map queryResult = getJdbcTemplate().queryForMap(queryStatement, mapParams);  
	       rowBean = populateBean(clazz, queryResult);
	   }
	   
	   return rowBean;
   }
   
   

protected Object populateBean(Class beanClass, Map argsMap) {
	   
	   Object userTypeBean;
	   
	   try {
		   // The bean class needs an accessible no-argument constructor.
		   userTypeBean = beanClass.newInstance();
	   } catch (Exception e) {
		   throw new JDBCExecutorRuntimeException("Error popoulating bean [" + beanClass.getSimpleName() + "]",e);
	   }
	   
	   Map setterMethodMap = getBeanSetterMethodMap(userTypeBean);
	   
	   for (Iterator iterator = argsMap.entrySet().iterator(); iterator.hasNext();) {
		   Map.Entry mapEntry = (Map.Entry)iterator.next();
	       // Column names are lower-cased to match the lower-cased setter keys, so a column
	       // USER_ID becomes user_id and matches setUser_id but not setUserId.
	       Method m = (Method)setterMethodMap.get(StringUtils.lowerCase((String)mapEntry.getKey()));
	       try {
	         // A column without a matching setter leaves m null, so invoke fails and the error
	         // reports (no setter); the value is passed unconverted, so its type must fit the
	         // setter's parameter.
	         m.invoke(userTypeBean, new Object[] { mapEntry.getValue() });
	       } catch (Exception ex) {
	    	   throw new JDBCExecutorRuntimeException("Error populating bean [" + userTypeBean.getClass().getSimpleName() + "." + (m == null ? "(no setter)" : m.getName()) + "] with property [" +mapEntry.getKey() +"]", ex);
	       }
			
	   }
	   
	  return userTypeBean;
   }

   /**
    * Iterate through all the bean properties to find out
    * setter method for each property and creat a map using property name as
    * key and setter method as value. 
    *
    * @param beanWithSetters 
    * @return a map with property's namesetter method as value;
    * populate the selected row with this
    */
   private Map getBeanSetterMethodMap(Object beanWithSetters) {
   	
   	Iterator methodIterator = Arrays.asList(beanWithSetters.getClass().getMethods()).iterator();

   	Map methodMap = new HashMap();
   	while(methodIterator.hasNext()) {
   		Method m = (Method) methodIterator.next();
   		// Any public one-argument method whose name starts with set counts, inherited ones
   		// included; the rest of the name is lower-cased, so setName becomes the key name.
   		if (m.getName().startsWith("set") && m.getParameterTypes().length == 1) {
   			String key = StringUtils.lowerCase(m.getName().substring(3));
   			// Setters whose names differ only by case, or one-argument overloads of the same
   			// setter, map to the same key and are rejected instead of one silently replacing the
   			// other.
   			if (!methodMap.containsKey(key)) {
   				methodMap.put(key, m);
   			} else {
   				throw new JDBCExecutorRuntimeException("Duplicate bean setters.\n-- ["+ ((Method)methodMap.get(key)).getName() +"," + m.getName() +"] for bean [" +
   						beanWithSetters.getClass().getSimpleName()+"]\n" +
   								"-- check bean setter method's letter cases doesn't conflict.\n");
   			}
   		}
   		
   	}
   	
   	return methodMap;
   }

   protected SqlParameterSource getParameterSource(Object params) {
	   
	   // null stays null; a Map supplies named values by key, and any other object supplies them
	   // by bean property name.
	   return params == null ? null: (params instanceof Map ? new MapSqlParameterSource((Map) params) : new BeanPropertySqlParameterSource(params));
   }

   protected boolean isMapType(QueryInfo queryInfo) {
	   
	   // A blank type, or one of the three map names in any letter case, means rows are returned
	   // as column maps instead of beans.
	   return  StringUtils.isBlank(queryInfo.getType())|| 
       "map".equalsIgnoreCase(queryInfo.getType()) ||
       "hashMap".equalsIgnoreCase(queryInfo.getType()) || 
       "java.util.HashMap".equalsIgnoreCase(queryInfo.getType());
	   
   }  
   
   
protected Class getClassForName(QueryInfo queryInfo) {
	   
	   try {
		   // The type column must hold a fully qualified class name that this class's loader can
		   // find.
		   return Class.forName(queryInfo.getType());
	   } catch (ClassNotFoundException e) {
		   throw new JDBCExecutorRuntimeException("Error getting class for name [" + queryInfo.getType()+ "].\n" +
		   "-- check type mapping for id [" +queryInfo.getId()+"] in the query table.\n" +
		   "-- query\n" + queryInfo.getQuery() + "\n", e);
	   }
}   
 
   protected Object getProperty(String property, Object bean) {
	   
	   try {
		   
		   // BeanUtils returns the property converted to a String, so keys built from it are
		   // strings whatever the property's type.
		   return BeanUtils.getProperty(bean, property);
		   
	   } catch (Exception e) {
		   
		   throw new JDBCExecutorRuntimeException("Error getting property [" +property+ "]",e);
	   }
   }
   
   
   /**
    * Subclasses build their template here, and getJdbcTemplate returns it.
    */
   public abstract void setDataSource(DataSource dataSource);
}
