/*
 * Wraps one list of HotSpotConfig entries that starts empty. The getter returns the live list, and
 * the setter replaces the reference.
 */
package com.zalrino.books.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: HotSpotConfigSet</p>
 * <p>Description: 排排坐热点配置集合管理</p>
 */
public class HotSpotConfigSet {/** 同音配置 */
	private List<HotSpotConfig> sameSounds = new ArrayList<HotSpotConfig>();

	public HotSpotConfigSet() {}

	public List<HotSpotConfig> getSameSounds() {
		return sameSounds;
	}

	/**
	 * Keeps the caller's list itself, so later changes to it show up here.
	 */
	public void setSameSounds(List<HotSpotConfig> sameSounds) {
		this.sameSounds = sameSounds;
	}

	@Override
	public String toString() {
		return "HotSpotConfigSet [sameSounds=" + sameSounds + "]";
	}
}
