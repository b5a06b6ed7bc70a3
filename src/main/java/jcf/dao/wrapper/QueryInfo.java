package jcf.dao.wrapper;

/**
 * One row of the query table: the SQL stored under an id and the type its rows are returned as.
 */
public class QueryInfo {

	private String id;

	private String query;

	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
