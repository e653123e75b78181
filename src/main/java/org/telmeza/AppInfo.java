/*
 * Returns a fixed package name string for any caller that needs it.
 */
package org.telmeza;

public class AppInfo {
	 public static String getAppPackage() {
		  return "com.example.questions";
	 }
}
