/*
 * Event carrying an int index returned by getMsg; as a primitive it cannot be null.
 */
package com.pelrira.toomao.eventbus_event;

public class MainTabChangeEvent {

	int index;
	
	public MainTabChangeEvent(int index){
		this.index = index;
	}
	
	public int getMsg(){
		return index;
	}
}
