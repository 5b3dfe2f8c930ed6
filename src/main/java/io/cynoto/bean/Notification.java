package io.cynoto.bean;

/**
 * 推送消息
 */
public class Notification extends Message{
	
}
