/*
 * Static-only holder; the private constructor prevents instances.
 */
package io.cynoto.bean;

public class DebugInfo {

	private DebugInfo(){}
	
	public static void printString(String str){
	}
}
