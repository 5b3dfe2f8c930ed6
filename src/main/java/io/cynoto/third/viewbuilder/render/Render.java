/*
 * An enum with no constants, so no value of this type can exist.
 */
package io.cynoto.third.viewbuilder.render;

public enum Render {
	;
}
