/*
 * Two app task states, WAIT then CONFIRMED, with no attached value.
 */
package io.cynoto.constants.persistence;

/**
 * APP任务的状态：待确认、已确认
 */
public enum AppTaskStatus {

	WAIT, CONFIRMED
	
}
