package jcf.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one page, with the page size and the total number of rows over all pages.
 */
public class PaginatedArrayList extends ArrayList {

	private int pageSize;

	private int totalSize;

	public PaginatedArrayList(List rows, int pageSize, int totalSize) {
		super(rows);
		this.pageSize = pageSize;
		this.totalSize = totalSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalSize() {
		return totalSize;
	}
}
