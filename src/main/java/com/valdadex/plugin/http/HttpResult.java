/*
 * Pairs an HTTP status code, fixed at construction, with a response entity that HttpExecutor sets
 * only for status 200 and otherwise leaves null.
 */
package com.valdadex.plugin.http;

import org.apache.http.HttpEntity;

public class HttpResult {
	private int statusCode;
	private HttpEntity entity;
	
	public HttpResult(int statusCode) {
		this.statusCode = statusCode;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public HttpEntity getEntity() {
		return entity;
	}
	
	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}
}
