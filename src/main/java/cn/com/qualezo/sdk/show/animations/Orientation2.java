/*
 * Chooses the axis that SlideAnimation moves along: x for EHorizontal and y for EVertical.
 */
package cn.com.qualezo.sdk.show.animations;

public enum Orientation2
{
  EHorizontal, EVertical;
}
