/*
 * Gson target for one textbook edition. The capitalised field names are the JSON keys, so renaming
 * a field breaks parsing. EditionName starts as "" so that a reply without that key gives an empty
 * name rather than null.
 */
package com.zalrino.books.beans;

/**
 * <p>Title: EditionData</p>
 * <p>Description: 教材版本，字段名与服务器 EditionList 的键相同（Gson）</p>
 */
public class EditionData {

	/** 版本ID */
	private int EditionID;
	/** 版本名称 */
	private String EditionName = "";

	public int getEditionID() {
		return EditionID;
	}

	public void setEditionID(int editionID) {
		EditionID = editionID;
	}

	public String getEditionName() {
		return EditionName;
	}

	public void setEditionName(String editionName) {
		EditionName = editionName;
	}
}
