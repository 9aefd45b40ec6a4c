/*
 * Serializable record of one downloaded game, carried between screens inside an Intent.
 */
package com.zalrino.books.beans;

import java.io.Serializable;

/**
 * <p>Title: GameData</p>
 * <p>Description: 已下载的数字游戏（GameData 表的一行），作为 Intent 的 "game" 传递</p>
 */
public class GameData implements Serializable {

	/**
	 * Fixed so that an instance serialized earlier still deserializes after compatible field
	 * changes. FolderName and Url keep capitalised names while id does not; the getters hide the
	 * difference.
	 */
	private static final long serialVersionUID = 1L;

	/** 游戏ID */
	private String id;
	/** 游戏目录名 */
	private String FolderName;
	/** 下载地址 */
	private String Url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFolderName() {
		return FolderName;
	}

	public void setFolderName(String folderName) {
		FolderName = folderName;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}
}
