/*
 * Loads app.properties from the context class loader once, when the class initializes, and serves
 * its values by key as strings, ints or booleans through static getters.
 */
package jcf.configuration;

import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Read from class path app.properties and get values for the key.
 *
 */
public class ApplicationProperty {
	
	private static Log log = LogFactory.getLog(ApplicationProperty.class); 
	
	static Properties props;
	
	static {
		props = new Properties();
		try (InputStream in = Thread.currentThread().getContextClassLoader()
				.getResourceAsStream("app.properties")) {
			props.load(in);
		} catch (Exception e) {
			if (log.isWarnEnabled()) {
				log.warn(e);
			} else {
				e.printStackTrace();
			}
		
		}
	}
	
	public static String get(String key) {
		return props.getProperty(key);
	}
	
	public static int getInt(String key) {
		// A missing key passes null to parseInt, which throws NumberFormatException.
		return Integer.parseInt(props.getProperty(key));
	}
	
	public static boolean getBoolean(String key) {
		// Only a value equal to true, ignoring case, yields true; a missing key yields false.
		return Boolean.valueOf(props.getProperty(key)).booleanValue();
	}
}
