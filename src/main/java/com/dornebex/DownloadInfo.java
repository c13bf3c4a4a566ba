/*
 * Holds one download's name, save path and address, set at construction and changeable by setters,
 * plus its total and completed lengths, both zero until set.
 */
package com.dornebex;

public class DownloadInfo {

	/**
	 * 下载文件名称
	 */
	private String name;
	/**
	 * 保存路径
	 */
	private String path;
	/**
	 * 下载地址
	 */
	private String url;
	/**
	 * 长度
	 */
	private long contentLen;
	/**
	 * 完成度
	 */
	private volatile long completedLen;

	public DownloadInfo(String name, String path, String url) {
		this.name = name;
		this.path = path;
		this.url = url;
	}

	public long getCompletedLen() {
		return completedLen;
	}

	public long getContentLen() {
		return contentLen;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * completedLen is volatile, so a value set here on one thread is seen by getCompletedLen on
	 * another without locking.
	 */
	public void setCompletedLen(long completedLen) {
		this.completedLen = completedLen;
	}

	public void setContentLen(long contentLen) {
		this.contentLen = contentLen;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
