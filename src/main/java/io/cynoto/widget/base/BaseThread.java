/*
 * Thread with no task: run defers to Thread.run and does nothing.
 */
package io.cynoto.widget.base;

public class BaseThread extends Thread{
	
	public BaseThread() {
		super();
	}
	
	@Override
	public void run() {
		super.run();
	}
}
