package org.lanvodex.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesFiles {
	
	/**
	 * Reads a properties file (system.properties, ea.properties) from the classpath.
	 * @return the Properties of the file, empty if it could not be read
	 */
	public Properties ReadProperties(String fileName) {
		Properties properties = new Properties();
		InputStream in = PropertiesFiles.class.getClassLoader().getResourceAsStream(fileName);
		try {
			properties.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return properties;
	}
}
