/*
 * Checks paged queries through the iBATIS DAO: seven order rows are inserted and the "getOrders"
 * statement is read one page at a time.
 */
package jcf.dao.ibatis;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import javax.sql.DataSource;

import jcf.model.PaginatedArrayList;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public class BaseSqlMapClientDAOTest {

	@Test
	public void paginatedListHoldsOnePageAndTheTotal() {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("jcf/test-context.xml");
		JdbcTemplate jdbc = new JdbcTemplate((DataSource) context.getBean("dataSource"));
		jdbc.execute("DROP ALL OBJECTS");
		jdbc.execute("CREATE TABLE orders (id INT, item VARCHAR(20))");
		for (int i = 1; i <= 7; i++) {
			jdbc.update("insert into orders values (?, ?)", new Object[] { new Integer(i), "item" + i });
		}
		BaseSqlMapClientDAO dao = (BaseSqlMapClientDAO) context.getBean("orderDao");

		// Page 3 at 3 rows a page covers rows 7 to 9, where only row 7 exists: one row, page size
		// 3 and total 7. Page 2 starts at row 4. The column comes back keyed as upper-case ITEM.
		PaginatedArrayList page = dao.executeQueryForPaginatedList("getOrders", null, 3, 3);
		assertEquals(1, page.size());
		assertEquals("item7", ((Map) page.get(0)).get("ITEM"));
		assertEquals(3, page.getPageSize());
		assertEquals(7, page.getTotalSize());
		assertEquals("item4", ((Map) dao.executeQueryForPaginatedList("getOrders", null, 2, 3).get(0)).get("ITEM"));
	}
}
