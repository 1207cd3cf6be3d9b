package er.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Handles the loading process of the languagefile and the config.
 */
public class PropertyUtilities {

	// Constants
	private static final String PROPERTY_NAME = "er.lang.messages";
	private static final String ORIGINAL_CONFIG_STRING = "/er/config.xml";
	private static final String CONFIG_STRING = "config.xml";

	private static final Properties config; // Config File

	static {

		config = new Properties();

		try {
				
			// The personal file is resolved against the working directory, not the classpath.
			String configString = new File(CONFIG_STRING).getAbsolutePath();

			// Bundled defaults load first so that personal values below override them key by key.
			InputStream in = PropertyUtilities.class.getResourceAsStream(ORIGINAL_CONFIG_STRING);
			config.loadFromXML(in);
			in.close();
			
			try (InputStream persIn = new FileInputStream(configString)) {
				
				Properties persConf = new Properties();
				persConf.loadFromXML(persIn);
				
				Enumeration<?> names = persConf.propertyNames();
				while(names.hasMoreElements()) {
					Object name = names.nextElement();
					config.put(name, persConf.getProperty(new StringBuilder().append(name).toString()));
				}
				
			
			} catch (FileNotFoundException exc) {
				// A missing personal file is not an error; it is created by the write below.
				System.out.println("New personal configuration was generated!");
			}

			// The merged set is written back, so the personal file also picks up defaults added
			// later.
			try (FileOutputStream out = new FileOutputStream(configString)) {
				
				// This sets a JVM-wide property, not one limited to this write.
				System.setProperty("javax.xml.transform.TransformerFactory", "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
				config.storeToXML(out, "");
			}
			
		} catch (IOException exc) {
			System.err.println("An error occured, while loading config file.");
			exc.printStackTrace();
		}

	}

	/**
	 * Loads a subtree out of the configuration file.
	 * @param prefix The (first) element of the key.
	 * @return Array with all keys.
	 */
	public static String[] getConfigKeys(String prefix) {
		ArrayList<String> keys = new ArrayList<String>();
		Enumeration i = config.propertyNames();
		while (i.hasMoreElements()) {
			// The cast holds because keys only come from loadFromXML and setProperty, which store
			// Strings.
			String key = (String) i.nextElement();
			// Plain prefix match: "log" also returns "log.debug" and "log.debug.level".
			if(key.startsWith(prefix)) {
				keys.add(key);
			}
		}
		
		return keys.toArray(new String[keys.size()]);
	}
	
	/**
	 * Reads a value out of the personal and/or default configuration file.
	 * @param key
	 * @return Value to the given key.
	 */
	public static String getConfig(String key) {
		return config.getProperty(key);
	}
	
	/**
	 * Sets a value to a key in the personal confuguration file and stores the file.
	 * @param key Key string inclusive namespace.
	 * @param value The new value to the key.
	 */
	public static void setConfig(String key, String value) {
		try {
			// The value is set in memory first. If the write fails, it stays in effect for this
			// run but is lost on restart.
			config.setProperty(key, value);
	
			String configString = new File(CONFIG_STRING).getAbsolutePath();
			
			try (FileOutputStream out = new FileOutputStream(configString)) {
				
				System.setProperty("javax.xml.transform.TransformerFactory", "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
				config.storeToXML(out, "");
			}
		
		} catch (IOException exc) {
			System.err.println("An error occured, while writing config file.");
			System.err.println(exc);
		}
	}
	
	/**
	 * Gets a string from the language properties file.
	 * @param key The key of the value.
	 * @return String out of the language properties file.
	 */
	public static String getMessage(String key) {
		return getMessage(key, Locale.getDefault());
	}
	
	/**
	 * Gets a string from the language properties file.
	 * @param key The key of the value.
	 * @param locale The language/locale, to use (without checking if exist).
	 * @return String out of the language properties file.
	 */
	public static String getMessage(String key, Locale locale) {
		// Never throws: a missing bundle or key gives "Missing Resource", and a null key gives
		// "null".
		try {
			ResourceBundle rb = ResourceBundle.getBundle(PROPERTY_NAME, locale);
			return rb.getString(key);
		} catch (MissingResourceException exc) {
			return "Missing Resource";
		} catch (NullPointerException exc) {
			return "null";
		}
	}

}
