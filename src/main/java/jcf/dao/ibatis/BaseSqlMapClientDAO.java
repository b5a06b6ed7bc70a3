package jcf.dao.ibatis;

import com.ibatis.common.util.PaginatedList;

import java.util.List;

import jcf.model.PaginatedArrayList;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

/**
 * Base class of DAO using iBATIS SqlMap and Spring.
 * 
 */
public class BaseSqlMapClientDAO extends SqlMapClientDaoSupport {

	/**
	 * Clears the iBATIS data caches.
	 */
	public void flush() {
		getSqlMapClient().flushDataCache();
	}
	
	protected List executeQueryForList(String sql, Object beanOrMap) {
		return getSqlMapClientTemplate().queryForList(sql, beanOrMap);
	}


	/**
	 * Skips the first skip rows and returns at most max rows.
	 */
	protected List executeQueryForList(String sql, Object beanOrMap, int skip, int max) {
		return getSqlMapClientTemplate().queryForList(sql, beanOrMap, skip, max);
	}
	

	/**
	 * Page is 1-based and needs a second statement whose id is sql plus "Count" and which returns
	 * an Integer. For example, page 3 with 20 per page gives skip 40, and "getUsers" also runs
	 * "getUsersCount".
	 */
	protected PaginatedArrayList executeQueryForPaginatedList(String sql, Object beanOrMap,
			int page, int resultsPerPage) {
				
		int skip = (page - 1) * resultsPerPage;
		List list = getSqlMapClientTemplate().queryForList(sql, beanOrMap, skip, resultsPerPage);
		int count = ((Integer) getSqlMapClientTemplate().queryForObject(sql + "Count", beanOrMap)).intValue();
		
		return new PaginatedArrayList(list, resultsPerPage, count);
	}

	protected PaginatedList executeQueryForPaginatedList(String sql, Object beanOrMap, int pageSize) {
		return getSqlMapClientTemplate().queryForPaginatedList(sql, beanOrMap, pageSize);
	}

	protected Object executeQueryForObject(String sql, Object beanOrMap) {
		return getSqlMapClientTemplate().queryForObject(sql, beanOrMap);
	}

	protected int executeUpdate(String sql, Object beanOrMap) {
		return getSqlMapClientTemplate().update(sql, beanOrMap);
	}

	protected int executeDelete(String sql, Object beanOrMap) {
		return getSqlMapClientTemplate().delete(sql, beanOrMap);
	}
	
	/**
	 * Execute a dynamic query. The actual sql statement should be in sqlMap file and under the id of dynamicQuery.
	 * @param whereOrderByClause to the query that comes after FROM [tablename]
	 * @return Object db
	 */
	protected Object executeDynamicQueryForObject(String whereOrderByClause) {
		// The clause string itself is the parameter object of the mapped statement "dynamicQuery".
		return getSqlMapClientTemplate().queryForObject("dynamicQuery", whereOrderByClause);
	}
	
	/**
	 * Execute a dynamic query. The actual sql statement should be in sqlMap file and under the id of dynamicQuery.
	 * @param whereOrderByClause to the query that comes after FROM [tablename]
	 * @return List db
	 */
	protected List executeDynamicQueryForList(String whereOrderByClause) {
		return getSqlMapClientTemplate().queryForList("dynamicQuery", whereOrderByClause);
	}
}
