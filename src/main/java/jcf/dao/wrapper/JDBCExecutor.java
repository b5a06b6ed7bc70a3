package jcf.dao.wrapper;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * The class that uses NamedParameterJdbcTemplate for calling queries. This will cache the actual
 * sql statements using sql id supplied in the query_table as key
 * 
 */


public interface JDBCExecutor {
	// DML
	public Object insert(final String queryID, Object beanOrNameParams);
	/**
	 * queryID is the id of a row in the query table, not SQL text. Params are a Map or a bean, or
	 * null.
	 */
	public int update(String queryID, Object beanOrNameParams);
	public int delete(String queryID, Object beanOrNameParams);

	// DQL
	public Object queryForObject(String queryID, Object beanOrNameParams);
	public List queryForList(String queryID, Object beanOrNameParams);
	public void queryWithRowHandler(String queryID, Object beanOrNameParams, RowCallbackHandler rowCallbackHandler);
	
	// return a map with key-value pairs
	public Map queryForMap(String queryID, Object beanOrNameParams, String argsKey);
	public Map queryForMap(String queryID, Object beanOrNameParams, String key, String value);
}
