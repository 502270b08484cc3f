/*
 * Holds one area row. Setters fill all five fields, but only name and id have getters, so pinyin,
 * shouzimu and level are stored and never read back here.
 */
package com.pelrira.toomao.classes;

/**
 * A province, city or district row read from the local area database.
 */
public class Area {
	private String areaName;
	private String areaId;
	private String pinyin;
	private String shouzimu;
	private String level;

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setShouzimu(String shouzimu) {
		this.shouzimu = shouzimu;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
