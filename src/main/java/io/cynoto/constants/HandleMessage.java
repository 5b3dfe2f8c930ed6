/*
 * Two message codes: DOWNLOAD is 101 and TASK is 201.
 */
package io.cynoto.constants;

public enum HandleMessage {
	DOWNLOAD(101),
	TASK(201);
	
	private int code;
	
	private HandleMessage(int code){
		this.code = code;
	}
	
	public int getCode(){
		return code;
	}
}
