/*
 * Adds DEBUG logging around NamedParameterJdbcTemplate calls: the SQL and map parameters go to the
 * java.sql.Statement logger, and returned rows go to the java.sql.ResultSet logger. Each logged
 * statement takes the next number from a shared static counter, and its parameter and result lines
 * reuse that number so they can be matched to the statement. Result rows are logged as one line of
 * column names followed by one line of values per row. Each method hands execution to the parent.
 */
package jcf.dao.wrapper;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.support.KeyHolder;

/**
 * Logging the dynamic parameters that were set into the prepared statement before after executing it. Need to modify
 * the implementation to handle the type as well.
 */
public class LoggingNamedParameterJdbcTemplate extends NamedParameterJdbcTemplate {

	private static final Logger statementLogger = Logger.getLogger(Statement.class);
	private static final Logger resultSetLogger = Logger.getLogger(ResultSet.class);
	/**
	 * Shared by all instances; it advances only when statement DEBUG logging is on, so result
	 * lines carry the number of the latest logged statement.
	 */
	private static long serialNo = 0;
	
	public LoggingNamedParameterJdbcTemplate(DataSource dataSource) {
		super(dataSource);
	}

	public void query(String sql, SqlParameterSource paramSource, RowCallbackHandler rch) throws DataAccessException {
		if (statementLogger.isDebugEnabled()) {
			statementLogger.debug("["+(++serialNo) + "] " + sql);
			logParams(paramSource);
		}
		super.query(sql, paramSource, rch);
	}				

	private void logParams(SqlParameterSource paramSource) {
		// Only map parameter sources are logged; bean-backed sources produce no parameter line.
		if (paramSource instanceof MapSqlParameterSource) {
			statementLogger.debug("["+serialNo + "] " + ((MapSqlParameterSource) paramSource).getValues());
		}
	}

	public List queryForList(String sql, SqlParameterSource paramSource) throws DataAccessException {
		if (statementLogger.isDebugEnabled()) {
			statementLogger.debug("["+(++serialNo) + "] " + sql);
			logParams(paramSource);
		}
		
		List result = super.queryForList(sql, paramSource);
		
		// The first row also logs a header of column names; logEntry returns false after that, so
		// later rows log only their values.
		if (resultSetLogger.isDebugEnabled()) {
			Iterator iter = result.iterator();
			boolean logKey = true;
			while(iter.hasNext()) {
				Object row = iter.next();
				logKey = logEntry(logKey, row);
			}
		}
		return result;
	}

	private boolean logEntry(boolean logKey, Object row) {
		// Bean rows become a property map through BeanUtils.describe, minus the class entry it
		// adds for getClass.
		Map map = row instanceof Map ? (Map) row : convertToMap(row);
		if (logKey) {
			logKey = false;
			resultSetLogger.debug("["+serialNo + "] " + getKeyString(map));
		}
		resultSetLogger.debug("["+serialNo + "] " + getValueString(map));
		return logKey;
	}

	private Map convertToMap(Object row) {
		Map map;
		try {
			map = BeanUtils.describe(row);
		} catch (Exception e) {
			throw new JDBCExecutorRuntimeException("Error logging results while converting bean to map.");
		}
		map.remove("class");
		return map;
	}

	private String getValueString(Map map) {
		Iterator iterator = map.entrySet().iterator();
		StringBuffer buffer = new StringBuffer();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			// Values are joined with two spaces in the map's iteration order, which lines them up
			// with the key line built from the same map.
			buffer.append(entry.getValue()+"  ");
		}
		return buffer.toString();
	}

	private String getKeyString(Map map) {
		Iterator iterator = map.entrySet().iterator();
		StringBuffer buffer = new StringBuffer();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			buffer.append(entry.getKey()+"  ");
		}
		return buffer.toString();
	}

	public Map queryForMap(String sql, SqlParameterSource paramSource) throws DataAccessException {
		if (statementLogger.isDebugEnabled()) {
			statementLogger.debug("["+(++serialNo) + "] " + sql);
			logParams(paramSource);
		}
		Map result = super.queryForMap(sql, paramSource);

		// Unlike queryForList, this call is not guarded by isDebugEnabled, so the row is always
		// formatted; log4j drops the lines when DEBUG is off.
		logEntry(true, result);
		return result;
	}

	public Object queryForObject(String sql, SqlParameterSource paramSource, Class requiredType) throws DataAccessException {
		if (statementLogger.isDebugEnabled()) {
			statementLogger.debug("["+(++serialNo) + "] " + sql);
			logParams(paramSource);
		}
		Object result = super.queryForObject(sql, paramSource, requiredType);
		resultSetLogger.debug("["+serialNo + "] " + result);
		return result;
	}

	/**
	 * Runs the parent query directly, with no statement or result logging.
	 */
	public Map queryForMapNoLogging(String sql, MapSqlParameterSource paramSource) {
		return super.queryForMap(sql, paramSource);
	}

	public int update(String sql, SqlParameterSource paramSource) throws DataAccessException {
		if (statementLogger.isDebugEnabled()) {
			statementLogger.debug("["+(++serialNo) + "] " + sql);
			logParams(paramSource);
		}
		return super.update(sql, paramSource);
	}

	/**
	 * Same logging as the two-argument update; the generated keys stay in the holder and are not
	 * logged.
	 */
	public int update(String sql, SqlParameterSource paramSource, KeyHolder generatedKeyHolder) throws DataAccessException {
		if (statementLogger.isDebugEnabled()) {
			statementLogger.debug("["+(++serialNo) + "] " + sql);
			logParams(paramSource);
		}
		return super.update(sql, paramSource, generatedKeyHolder);
	}

}
