/*
 * Holds the string keys of the broadcast Intents that report transfer progress: action names for
 * download completion, failure and progress, and for upload progress, plus the extra keys that
 * carry the transfer id and the current and total byte counts.
 */
package com.valdadex.plugin.http;

/**
 * Each value equals its field name; MultiHttpEntity sends ACTION_UPLOAD_PROGRESS with the three
 * upload extras, the id as a String and both counts as long.
 */
public class HttpConstant {
	/**
	 * 下载完成事件
	 */	
	public static final String ACTION_DOWNLOAD_COMPLETE = "ACTION_DOWNLOAD_COMPLETE";
	/**
	 * 下载失败事件
	 */	
	public static final String ACTION_DOWNLOAD_FAILED = "ACTION_DOWNLOAD_FAILED";
	/**
	 * 下载进度改变事件
	 */	
	public static final String ACTION_DOWNLOAD_PROGRESS = "ACTION_DOWNLOAD_PROGRESS";
	/**
	 * 下载标识
	 */	
	public static final String EXTRA_DOWNLOAD_ID = "EXTRA_DOWNLOAD_ID";
	/**
	 * 当前下载字节数
	 */	
	public static final String EXTRA_DOWNLOAD_CURRENT_BYTE = "EXTRA_DOWNLOAD_CURRENT_BYTE";
	/**
	 * 总共下载字节数
	 */	
	public static final String EXTRA_DOWNLOAD_TOTAL_BYTE = "EXTRA_DOWNLOAD_TOTAL_BYTE";
	
	/**
	 * 上传进度改变事件
	 */	
	public static final String ACTION_UPLOAD_PROGRESS = "ACTION_UPLOAD_PROGRESS";
	/**
	 * 上传标识。String
	 */	
	public static final String EXTRA_UPLOAD_ID = "EXTRA_UPLOAD_ID";
	/**
	 * 当前上传字节数。long
	 */	
	public static final String EXTRA_UPLOAD_CURRENT_BYTE = "EXTRA_UPLOAD_CURRENT_BYTE";
	/**
	 * 总共上传字节数。long
	 */	
	public static final String EXTRA_UPLOAD_TOTAL_BYTE = "EXTRA_UPLOAD_TOTAL_BYTE";
}
