/*
 * Holds one catalogue button: the position and size passed to BaseButtonConfig, plus a grade, a
 * linked page and a label. Both constructors set the inherited type field to 0.
 */
package com.zalrino.books.beans;

/**
 * <p>Title: CatalogueButtonConfig</p>
 * <p>Description: 目录按钮配置管理</p>
 */
public class CatalogueButtonConfig extends BaseButtonConfig {

	/** 年级 */
	private int grade = -1;
	/** 链接页码 */
	private int linkPagination = -1;
	/** 文字 */
	private String text = "";


	/**
	 * grade and linkPagination stay -1 and text stays empty until the setters fill them.
	 */
	public CatalogueButtonConfig() {
		super();
		type = 0;
	}

	public CatalogueButtonConfig(int id, int cX, int cY, int width, int height,
			int grade, int linkPagination, String text) {
		super(id, cX, cY, width, height);
		type = 0;
		this.grade = grade;
		this.linkPagination = linkPagination;
		this.text = text;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getLinkPagination() {
		return linkPagination;
	}

	public void setLinkPagination(int linkPagination) {
		this.linkPagination = linkPagination;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
