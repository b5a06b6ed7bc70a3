/*
 * Checks that the sequence DAO numbers each name from 1 on a fresh schema, that the prefixed form
 * puts the prefix before the number, and that names count on their own, since "order" goes on at 4
 * after the invoice calls.
 */
package jcf.commons.id.dao;

import static org.junit.Assert.assertEquals;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public class SequenceDaoIbatisTest {

	@Test
	public void eachNameCountsFromOne() {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("jcf/test-context.xml");
		JdbcTemplate jdbc = new JdbcTemplate((DataSource) context.getBean("dataSource"));
		jdbc.execute("DROP ALL OBJECTS");
		// The schema is loaded again after dropping everything, so every sequence starts with no
		// rows.
		jdbc.execute("RUNSCRIPT FROM 'classpath:jcf/schema.sql'");
		SequenceDao sequenceDao = (SequenceDao) context.getBean("sequenceDao");

		assertEquals(1, sequenceDao.getNextId("order"));
		assertEquals(2, sequenceDao.getNextId("order"));
		assertEquals(3, sequenceDao.getNextId("order"));
		assertEquals("INV1", sequenceDao.getNextId("invoice", "INV"));
		assertEquals("INV2", sequenceDao.getNextId("invoice", "INV"));
		assertEquals(4, sequenceDao.getNextId("order"));
	}
}
