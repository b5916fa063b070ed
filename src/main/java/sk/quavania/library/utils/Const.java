/*
 * Holds the server base URL, taken from DevConsole when the class is first initialised.
 */
package sk.quavania.library.utils;

import sk.quavania.library.dev.DevConsole;

public class Const {
	public static String SERVER = DevConsole.getServerUrl();
}
