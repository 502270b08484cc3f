/*
 * Serializable holder for a list of SquareAll.AdvertsEntity items; the setter stores the caller's
 * list itself, not a copy.
 */
package com.pelrira.toomao.classes;

import java.io.Serializable;
import java.util.List;

public class AllAdvs implements Serializable{
	private List<SquareAll.AdvertsEntity> advJson;

	public void setAdvJson(List<SquareAll.AdvertsEntity> advJson) {
		this.advJson = advJson;
	}
	public List<SquareAll.AdvertsEntity> getAdvJson() {
		return advJson;
	}
	
	
}
