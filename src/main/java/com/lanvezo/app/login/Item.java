/*
 * Plain holder for one tag: an integer type that starts at zero, a name and a value.
 */
package com.lanvezo.app.login;

public final class Item {
	// 标签类型
	public int type = 0;
	// 标签值
	public String name;
	public String value;
}
