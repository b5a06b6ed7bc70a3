/*
 * Runs statements fetched by id through getQueryInfo against a NamedParameterJdbcOperations built
 * in setDataSource, passing the caller's Map or bean as named parameters. Query results come back
 * as column maps, or as beans of the class named in the query's type, and the two queryForMap
 * methods re-index a queryForList result by property. delete just runs update, and insert also
 * returns a generated key. setDataSource must run before any call, and afterPropertiesSet checks
 * that it did.
 */
package jcf.dao.wrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * Wrapper for NamedParameterJdbcTemplate.
 */
public class JDBCExecutorImpl extends AbstractSqlExecutor  implements JDBCExecutor, InitializingBean {

	private NamedParameterJdbcOperations jdbcTemplate;

	
	public Object queryForObject(String queryID, Object beanOrNameParams) {
		QueryInfo queryInfo = getQueryInfo(queryID);
		Object bean;
		// Both branches expect one row; the type column decides between a column map and a bean or
		// scalar.
		if (isMapType(queryInfo)) {		
			bean =  getJdbcTemplate().queryForMap(queryInfo.getQuery(), getParameterSource(beanOrNameParams));
		} else {
			
			bean = queryForBean(queryInfo.getQuery(), getParameterSource(beanOrNameParams), getClassForName(queryInfo));
			
		}
		return bean;
	}



	public int delete(String queryID, Object beanOrNameParams) {
		return update(queryID, beanOrNameParams); 
	}
	
	public Object insert(final String queryID, Object beanOrNameParams) {
		KeyHolder keyHolder = new GeneratedKeyHolder();
		getJdbcTemplate().update(getQueryInfo(queryID).getQuery(), getParameterSource(beanOrNameParams), keyHolder);
		// Returns the generated key as a Number, or null when none was generated; getKey throws
		// when the statement returned several keys.
		return keyHolder.getKey();
		
	}

	public int update(String queryID, Object beanOrNameParams) {
		
		return getJdbcTemplate().update(getQueryInfo(queryID).getQuery(), getParameterSource(beanOrNameParams));
	}

	public List queryForList(String queryID, Object beanOrNameParams) {
		QueryInfo queryInfo = getQueryInfo(queryID);
        List userBeanList = null;
        if (isMapType(queryInfo)) {
            userBeanList = getJdbcTemplate().queryForList(queryInfo.getQuery(), getParameterSource(beanOrNameParams));
        } else {
           List mapList = getJdbcTemplate().queryForList(queryInfo.getQuery(), getParameterSource(beanOrNameParams));
           Iterator mapIterator = mapList.iterator();
           userBeanList = new ArrayList();
           while (mapIterator.hasNext()) {
              // getClassForName is resolved again for each row, so a bad type fails at the first
              // row, while an empty result returns an empty list without checking the type.
              userBeanList.add(populateBean(getClassForName(queryInfo), (Map)mapIterator.next()));
           }      
       }
				
		
		return userBeanList;
	}
	
	
	public Map queryForMap(String queryID, Object beanOrNameParams,
			String key) {
		
		List list = queryForList(queryID, beanOrNameParams);
		Map map = new HashMap();
		Iterator iter = list.iterator();
		while(iter.hasNext()) {
			Object o =  iter.next();
			// Map rows are keyed by the value stored under that column name; bean rows go through
			// BeanUtils, giving String keys. Rows sharing a key overwrite earlier ones, so the
			// last row wins.
			Object keyValue = o instanceof Map ? ((Map)o).get(key) : getProperty(key, o);
			
			map.put(keyValue, o);
			
		}
		
		return map;
		
	}
	
	public Map queryForMap(String queryID, Object beanOrNameParams,
			String keyProperty, String valueProperty) {
		
		List list = queryForList(queryID, beanOrNameParams);
		Map map = new HashMap();
		Iterator iter = list.iterator();
		while(iter.hasNext()) {
			Object o =  iter.next();
			Object keyValue = o instanceof Map ? ((Map)o).get(keyProperty) : getProperty(keyProperty, o);
			Object valueValue = o instanceof Map ? ((Map)o).get(valueProperty) : getProperty(valueProperty, o);
			
			// Same re-indexing, but one property per row becomes the value: rows (1,'A') and
			// (2,'B') keyed by id with value name give {1=A, 2=B}, or {"1"="A", "2"="B"} for bean
			// rows.
			map.put(keyValue, valueValue);
			
		}
		
		return map;
		
	}


	public void queryWithRowHandler(String queryID,
			Object beanOrNameParams, RowCallbackHandler rowCallbackHandler) {
		QueryInfo queryInfo = getQueryInfo(queryID);
		
		// Rows are passed to the handler one at a time; nothing is collected or returned.
		getJdbcTemplate().query(queryInfo.getQuery(), getParameterSource(beanOrNameParams), rowCallbackHandler);
	}

	protected NamedParameterJdbcOperations getJdbcTemplate() {
		return jdbcTemplate;
	}
	
	public void setDataSource(DataSource dataSource) {
		// Wraps the data source in the logging template, which logs each statement, its parameters
		// and results when DEBUG is on for the java.sql.Statement and java.sql.ResultSet categories.
		jdbcTemplate = new LoggingNamedParameterJdbcTemplate(dataSource);
	}
}
