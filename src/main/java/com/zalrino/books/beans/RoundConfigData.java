/*
 * Pairs a round ID, default -1, with its gift list, which starts as a new empty list.
 */
package com.zalrino.books.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: RoundConfigData</p>
 * <p>Description: 游戏一轮的配置集合实体类</p>
 */
public class RoundConfigData {
	
	/**一轮ID*/
	private int RoundID = -1;
	/**奖励的信息列表*/
	private List<GiftInfo> RoundGift = new ArrayList<GiftInfo>();

	public RoundConfigData() {
		super();
	}

	/**
	 * Keeps the caller's list reference without copying it, so later edits to that list show up
	 * here. setRoundGift does the same.
	 */
	public RoundConfigData(int roundID, List<GiftInfo> roundGift) {
		RoundID = roundID;
		RoundGift = roundGift;
	}

	public int getRoundID() {
		return RoundID;
	}

	public void setRoundID(int roundID) {
		RoundID = roundID;
	}

	public List<GiftInfo> getRoundGift() {
		return RoundGift;
	}

	public void setRoundGift(List<GiftInfo> roundGift) {
		RoundGift = roundGift;
	}

	@Override
	public String toString() {
		return "RoundConfigData [RoundID=" + RoundID + ", RoundGift="
				+ RoundGift + "]";
	}


}
