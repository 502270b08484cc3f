/*
 * Event wrapping a list of string-to-string maps; getMsg returns the very list the constructor
 * received, so changes made by sender or receiver are seen by both.
 */
package com.pelrira.toomao.eventbus_event;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfirmOrderRefresh {

	ArrayList<HashMap<String, String>> list;
	
	public ConfirmOrderRefresh(ArrayList<HashMap<String, String>> list){
		this.list = list;
	}
	
	public ArrayList<HashMap<String, String>> getMsg(){
		return list;
	}
}
