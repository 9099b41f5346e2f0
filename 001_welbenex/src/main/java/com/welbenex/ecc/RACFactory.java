package com.welbenex.ecc;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the Resource Access Control module that the deploy settings name.
 */
public class RACFactory {

	/**
	 * @param className the RAC class
	 * @param classpath its jars or folders, split by the path separator; null or empty: the application's loader
	 * @return the RAC, or null when className is null or the class can't be loaded
	 */
	public static RAC getRAC(String className, String classpath) {
		if (className == null) {
			return null;
		}
		try {
			ClassLoader loader = RACFactory.class.getClassLoader();
			if (classpath != null && !classpath.isEmpty()) {
				List<URL> urls = new ArrayList<URL>();
				for (String entry : classpath.split(File.pathSeparator)) {
					urls.add(new File(entry).toURI().toURL());
				}
				loader = new URLClassLoader(urls.toArray(new URL[0]), loader);
			}
			return (RAC) Class.forName(className.trim(), true, loader).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | MalformedURLException | ClassCastException e) {
			return null;
		}
	}
}
