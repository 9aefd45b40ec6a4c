/*
 * Holds one textbook's download record: its IDs, grade and term names and IDs, version, cover
 * image URL, download state, MD5, file names, first page and page count. Numeric fields start at
 * -1 and strings at "", so an unset value can be told apart from a real one. Disable is kept as a
 * String that defaults to "true".
 */
package com.zalrino.books.beans;

/**
 * <p>Title: CourseInfo</p>
 * <p>Description: 下载相关的实体类</p>
 */
public class CourseInfo {
	/**
	 * 课本ID
	 */
	private String ID = "";
	/**
	 * 版本ID
	 */
	private int EditionID = -1;
	/**
	 * 年级信息
	 */
	private String GradeName = "";
	/**
	 * 学期信息
	 */
	private String TermName = "";
	/**
	 * 课本版本
	 */
	private String Version = "";
	/**
	 * 课本图片
	 */
	private String ImageURL = "";
	/**
	 * 课本下载状态
	 */
	private int State = -1;
	/**
	 * 课本的Md5
	 */
	private String Md5 = "";
	/**
	 * 课本名称
	 */
	private String fileName = "";
	/**
	 * 游戏的名称
	 */
	private String GameFileName = "";
	/**
	 * 课本从第几页开始播报
	 */
	private int firstPage = -1;
	
	/**
	 * 课本页数
	 */
	private int pageNum = -1;
	
	/** 学期ID */
	private int TermID = -1;
	/** 年级ID */
	private int GradeID = -1;
	
	/**是否可用*/
	private String Disable = "true";

	public CourseInfo() {}

	/**
	 * Sets only ID, GradeName and TermName; every other field keeps its -1 or "" default until its
	 * setter is called.
	 */
	public CourseInfo(String id, String grade, String term) {
		ID = id;
		GradeName = grade;
		TermName = term;
	}
	
	
	
	/**
	 * Returns the stored text as is, "true" unless set, and is never parsed to a boolean here.
	 */
	public String getDisable() {
		return Disable;
	}

	public void setDisable(String disable) {
		Disable = disable;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public int getEditionID() {
		return EditionID;
	}

	public void setEditionID(int editionID) {
		EditionID = editionID;
	}

	public String getGradeName() {
		return GradeName;
	}

	public void setGradeName(String gradeName) {
		GradeName = gradeName;
	}

	public String getTermName() {
		return TermName;
	}

	public void setTermName(String termName) {
		TermName = termName;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public String getImageURL() {
		return ImageURL;
	}

	public void setImageURL(String imageURL) {
		ImageURL = imageURL;
	}

	/**
	 * -1 until setState is called.
	 */
	public int getState() {
		return State;
	}

	public void setState(int state) {
		State = state;
	}
	
	/**
	 * Stored exactly as given; this class never computes or checks it.
	 */
	public String getMd5() {
		return Md5;
	}

	public void setMd5(String md5) {
		Md5 = md5;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName
	 *            the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the gameFileName
	 */
	public String getGameFileName() {
		return GameFileName;
	}

	/**
	 * @param gameFileName
	 *            the gameFileName to set
	 */
	public void setGameFileName(String gameFileName) {
		GameFileName = gameFileName;
	}
	
	/**
	 * @return the firstPage
	 */
	public int getFirstPage() {
		// -1 until setFirstPage is called.
		return firstPage;
	}

	/**
	 * @param firstPage
	 *            the firstPage to set
	 */
	public void setFirstPage(int firstPage) {
		this.firstPage = firstPage;
	}

	/**
	 * @return pageNum the pageNum to get
	 */
	public int getPageNum() {
		return pageNum;
	}

	/**
	 * @param pageNum
	 *            the pageNum to set
	 */
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getTermID() {
		return TermID;
	}

	public void setTermID(int termID) {
		TermID = termID;
	}

	public int getGradeID() {
		return GradeID;
	}

	public void setGradeID(int gradeID) {
		GradeID = gradeID;
	}

	/**
	 * Lists every field except Disable.
	 */
	@Override
	public String toString() {
		return "CourseInfo [ID=" + ID + ", EditionID=" + EditionID
				+ ", GradeName=" + GradeName + ", TermName=" + TermName
				+ ", Version=" + Version + ", ImageURL=" + ImageURL
				+ ", State=" + State + ", Md5=" + Md5 + ", fileName="
				+ fileName + ", GameFileName=" + GameFileName + ", firstPage="
				+ firstPage + ", pageNum=" + pageNum + ", TermID=" + TermID
				+ ", GradeID=" + GradeID + "]";
	}

	
}
