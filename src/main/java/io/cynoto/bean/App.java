/*
 * A ClassUnit that also holds a list of child ClassUnit entries.
 */
package io.cynoto.bean;

import java.util.ArrayList;

public class App extends ClassUnit{

	private ArrayList<ClassUnit> classlist = new ArrayList<ClassUnit>();

	public ArrayList<ClassUnit> getClasslist() {
		return classlist;
	}
	
	
}
