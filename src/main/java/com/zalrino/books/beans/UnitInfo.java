package com.zalrino.books.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: UnitInfo</p>
 * <p>Description: 每一个闯关的实体类</p>
 */
public class UnitInfo {
	/**闯关ID*/
	private String unitid = "";
	/**单个单元对应的集合礼物配置列表*/
	private List<GiftInfo> unitgift = new ArrayList<GiftInfo>();
	/**单个单元的答题时长(以秒为单位)*/
	private int unitAnswerTime = -1;
	/**单个单元的收集卡片时长(以秒为单位)*/
	private int unitCollectTime = -1;
	/**集卡宝箱的模式*/
	private String unitcollect = "";

	/**
	 * Every field is taken from the arguments, so the declared defaults are always overwritten.
	 */
	public UnitInfo(String unitid, List<GiftInfo> unitgift, int unitAnswerTime,
			int unitCollectTime, String unitcollect) {
		this.unitid = unitid;
		// Copies the list, so the caller's later changes do not reach this unit. A null list
		// throws NullPointerException.
		this.unitgift = new ArrayList<GiftInfo>(unitgift);
		this.unitAnswerTime = unitAnswerTime;
		this.unitCollectTime = unitCollectTime;
		this.unitcollect = unitcollect;
	}

	/**
	 * @return the unitcollect
	 */
	public String getUnitcollect() {
		return unitcollect;
	}

	/**
	 * @param unitcollect the unitcollect to set
	 */
	public void setUnitcollect(String unitcollect) {
		this.unitcollect = unitcollect;
	}
	
	/**
	 * @return the unitid
	 */
	public String getUnitid() {
		return unitid;
	}

	/**
	 * @param unitid the unitid to set
	 */
	public void setUnitid(String unitid) {
		this.unitid = unitid;
	}

	/**
	 * @return the unitgift
	 */
	public List<GiftInfo> getUnitgift() {
		// Returns the internal list, so changes made through it alter this unit.
		return unitgift;
	}

	/**
	 * @param unitgift the unitgift to set
	 */
	public void setUnitgift(List<GiftInfo> unitgift) {
		// Unlike the constructor, stores the given list without copying it.
		this.unitgift = unitgift;
	}

	/**
	 * @return the unitAnswerTime
	 */
	public int getUnitAnswerTime() {
		return unitAnswerTime;
	}

	/**
	 * @param unitAnswerTime the unitAnswerTime to set
	 */
	public void setUnitAnswerTime(int unitAnswerTime) {
		this.unitAnswerTime = unitAnswerTime;
	}

	/**
	 * @return the unitCollectTime
	 */
	public int getUnitCollectTime() {
		return unitCollectTime;
	}

	/**
	 * @param unitCollectTime the unitCollectTime to set
	 */
	public void setUnitCollectTime(int unitCollectTime) {
		this.unitCollectTime = unitCollectTime;
	}
	
}
