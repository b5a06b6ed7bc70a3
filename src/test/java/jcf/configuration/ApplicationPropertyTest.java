/*
 * Reads values from the application properties as text and as an int, and expects getBoolean to
 * give false both for a value that is not a boolean and for a missing key.
 */
package jcf.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ApplicationPropertyTest {

	@Test
	public void valuesComeFromAppProperties() {
		assertEquals("com/example/jcf/web/taglib/templates/sort.vm", ApplicationProperty.get("sort.template.location"));
		assertEquals(10, ApplicationProperty.getInt("page.index.size"));
		assertFalse(ApplicationProperty.getBoolean("page.index.size"));
		assertFalse(ApplicationProperty.getBoolean("no.such.key"));
	}
}
