/*
 * Bean of seven String fields whose names are Chinese identifiers, each with a getter and setter
 * built from the same identifier. The setters' parameter names give English glosses, such as
 * net_content and shelf_life. If data is mapped onto this class by field name, it must use those
 * exact identifiers.
 */
package com.pelrira.toomao.classes;

public class GoodsParams {
	String 净含量;
	String 保质期;
	String 食材;
	String 口味;
	String 最佳季节;
	String 储藏方式;
	String 包装方式;

	public String get净含量() {
		return 净含量;
	}

	public void set净含量(String net_content) {
		this.净含量 = net_content;
	}

	public String get保质期() {
		return 保质期;
	}

	public void set保质期(String shelf_life) {
		this.保质期 = shelf_life;
	}

	public String get食材() {
		return 食材;
	}

	public void set食材(String food) {
		this.食材 = food;
	}

	public String get口味() {
		return 口味;
	}

	public void set口味(String taste) {
		this.口味 = taste;
	}

	public String get最佳季节() {
		return 最佳季节;
	}

	public void set最佳季节(String season) {
		this.最佳季节 = season;
	}

	public String get储藏方式() {
		return 储藏方式;
	}

	public void set储藏方式(String store_way) {
		this.储藏方式 = store_way;
	}

	public String get包装方式() {
		return 包装方式;
	}

	public void set包装方式(String package_way) {
		this.包装方式 = package_way;
	}
}
