/*
 * Holds a shop's counters and level, each kept as text with a getter and a setter. Because they
 * are strings, a screen can show them as received, but it must parse them before doing arithmetic
 * such as adding one fan.
 */
package com.pelrira.toomao.classes;

/**
 * The statistics of a shop: visitors, praises, fans, heat and level.
 */
public class ShopGrade {
	private String visitors;
	private String praises;
	private String fans;
	private String hot;
	private String level;

	public String getVisitors() {
		return visitors;
	}

	public void setVisitors(String visitors) {
		this.visitors = visitors;
	}

	public String getPraises() {
		return praises;
	}

	public void setPraises(String praises) {
		this.praises = praises;
	}

	public String getFans() {
		return fans;
	}

	public void setFans(String fans) {
		this.fans = fans;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
