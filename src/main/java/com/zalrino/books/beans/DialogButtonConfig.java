/*
 * A button config of type 1 that also carries the recording that a tap plays.
 */
package com.zalrino.books.beans;

/**
 * <p>Title: DialogButtonConfig</p>
 * <p>Description: 对话按钮配置，点击播放一句录音</p>
 */
public class DialogButtonConfig extends BaseButtonConfig {

	/** 录音文件，相对课本目录 */
	private String soundFilePath = "";

	public DialogButtonConfig(int id, int cX, int cY, int width, int height,
			String soundFilePath) {
		super(id, cX, cY, width, height);
		// The base constructor never sets type, so it is assigned here after super.
		type = 1;
		this.soundFilePath = soundFilePath;
	}

	public String getSoundFilePath() {
		return soundFilePath;
	}
}
