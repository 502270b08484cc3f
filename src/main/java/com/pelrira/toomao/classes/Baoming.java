/*
 * Serializable bean with three String fields: maxUsers, userCnt and regEndDate. The counts and the
 * end date are all kept as text, so callers must parse them.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;

public class Baoming implements Serializable{
	String maxUsers;
	String userCnt;
	String regEndDate;
	public String getMaxUsers() {
		return maxUsers;
	}
	public void setMaxUsers(String maxUsers) {
		this.maxUsers = maxUsers;
	}
	public String getUserCnt() {
		return userCnt;
	}
	public void setUserCnt(String userCnt) {
		this.userCnt = userCnt;
	}
	public String getRegEndDate() {
		return regEndDate;
	}
	public void setRegEndDate(String regEndDate) {
		this.regEndDate = regEndDate;
	}
    
}
