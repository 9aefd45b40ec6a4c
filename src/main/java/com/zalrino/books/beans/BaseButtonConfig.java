/*
 * Holds one page button's rectangle and kind, in background-image pixels, read-only after
 * construction. Neither constructor sets type, so it stays 0 unless a subclass changes it;
 * DialogButtonConfig sets 1.
 */
package com.zalrino.books.beans;

/**
 * <p>Title: BaseButtonConfig</p>
 * <p>Description: 页面按钮配置的基类，坐标和大小是背景图的像素</p>
 */
public class BaseButtonConfig {

	/** 按钮ID */
	protected int id;
	/** 左上角X */
	protected int cX;
	/** 左上角Y */
	protected int cY;
	/** 宽度 */
	protected int width;
	/** 高度 */
	protected int height;
	/** 类型：0 目录按钮，1 对话按钮 */
	protected int type;

	/**
	 * Leaves every field at 0.
	 */
	public BaseButtonConfig() {
	}

	public BaseButtonConfig(int id, int cX, int cY, int width, int height) {
		this.id = id;
		this.cX = cX;
		this.cY = cY;
		this.width = width;
		this.height = height;
	}

	public int getId() {
		return id;
	}

	public int getcX() {
		return cX;
	}

	public int getcY() {
		return cY;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getType() {
		return type;
	}
}
