/*
 * Immutable description of one tappable game hotspot: an id, a rectangle given by its top-left
 * corner and size, and the path of its answer sound. Values are kept exactly as passed; nothing
 * here scales or checks them.
 */
package com.zalrino.books.beans;

/**
 * <p>Title: HotSpotConfig</p>
 * <p>Description: 游戏热点配置，cx/cy 为左上角（1280x680 设计坐标）</p>
 */
public class HotSpotConfig {

	private int id;
	private int cx;
	private int cy;
	private int width;
	private int height;
	/** 答案声音，相对回合目录 */
	private String answerPath = "";

	public HotSpotConfig(int id, int cx, int cy, int width, int height,
			String answerPath) {
		this.id = id;
		this.cx = cx;
		this.cy = cy;
		this.width = width;
		this.height = height;
		this.answerPath = answerPath;
	}

	public int getId() {
		return id;
	}

	public int getCx() {
		return cx;
	}

	public int getCy() {
		return cy;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getAnswerPath() {
		return answerPath;
	}

	/**
	 * Used for logging; it lists every field in declaration order.
	 */
	@Override
	public String toString() {
		return "HotSpotConfig [id=" + id + ", cx=" + cx + ", cy=" + cy
				+ ", width=" + width + ", height=" + height + ", answerPath="
				+ answerPath + "]";
	}
}
