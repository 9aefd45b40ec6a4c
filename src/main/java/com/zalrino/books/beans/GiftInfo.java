package com.zalrino.books.beans;

/**
 * <p>Title: GiftInfo</p>
 * <p>Description: 礼物的实体类</p>
 */
public class GiftInfo {

	/**礼物ID*/
	private String giftid = "";
	/**礼物名称*/
	private String giftname = "";
	/**礼物资源*/
	private String giftsrc = "";
	/**礼物数量*/
	private int giftcount = -1;
	
	/**
	 * This is the only constructor and it sets all four fields, so the declared defaults are never
	 * seen. Count comes before src here, unlike the field order.
	 */
	public GiftInfo(String giftid, String giftname, int giftcount, String giftsrc) {
		this.giftid = giftid;
		this.giftname = giftname;
		this.giftcount = giftcount;
		this.giftsrc = giftsrc;
	}

	/**
	 * @return the giftid
	 */
	public String getGiftid() {
		return giftid;
	}

	/**
	 * @param giftid the giftid to set
	 */
	public void setGiftid(String giftid) {
		this.giftid = giftid;
	}

	/**
	 * @return the giftname
	 */
	public String getGiftname() {
		return giftname;
	}

	/**
	 * @param giftname the giftname to set
	 */
	public void setGiftname(String giftname) {
		this.giftname = giftname;
	}

	/**
	 * @return the giftsrc
	 */
	public String getGiftsrc() {
		return giftsrc;
	}

	/**
	 * @param giftsrc the giftsrc to set
	 */
	public void setGiftsrc(String giftsrc) {
		this.giftsrc = giftsrc;
	}

	/**
	 * @return the giftcount
	 */
	public int getGiftcount() {
		return giftcount;
	}

	/**
	 * @param giftcount the giftcount to set
	 */
	public void setGiftcount(int giftcount) {
		this.giftcount = giftcount;
	}

	@Override
	public String toString() {
		// Prints every field. giftcount is -1 only if -1 was passed in.
		return "GiftInfo [giftid=" + giftid + ", giftname=" + giftname
				+ ", giftsrc=" + giftsrc + ", giftcount=" + giftcount + "]";
	}
}
