package com.valdadex.plugin.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * Blocking HTTP helpers. Each call builds a new DefaultHttpClient, so no connection or state is
 * shared between requests.
 */
public class HttpExecutor {
	/**
	 * 执行一个HTTP POST请求，返回请求的响应结果
	 * @param url 请求的URL地址
	 * @param params 请求的参数
	 * @param timeout 超时毫秒数
	 * @return 返回HTTP响应结果，状态码为200时包含响应实体
	 */
	public static HttpResult executePost(String url, HttpEntity params,int timeout) throws IOException {
		HttpPost method = new HttpPost(url);
		
		if(params != null)
			method.setEntity(params);
				
		// One timeout in milliseconds bounds both connecting and each wait for data; 0 means no
		// limit.
		final HttpParams httpParams=new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);	
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpClient client = new DefaultHttpClient(httpParams);
		HttpResponse response = client.execute(method);

		HttpResult result = new HttpResult(response.getStatusLine().getStatusCode());
		// Only status 200 keeps the entity, whose stream holds the connection open. Any other code,
		// including other 2xx codes, returns a result whose entity is null, and the connection is
		// closed.
		if (HttpStatus.SC_OK == result.getStatusCode())
			result.setEntity(response.getEntity());
		else
			client.getConnectionManager().shutdown();
		
		return result;
	}

	/**
	 * 执行一个HTTP GET请求，返回请求的响应结果
	 * @param url 请求的URL地址
	 * @param timeout 超时毫秒数
	 * @return 返回HTTP响应结果，状态码为200时包含响应实体
	 */
	public static HttpResult executeGet(String url, int timeout) throws IOException {
		HttpGet method = new HttpGet(url);

		final HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpClient client = new DefaultHttpClient(httpParams);
		HttpResponse response = client.execute(method);

		HttpResult result = new HttpResult(response.getStatusLine().getStatusCode());
		if (HttpStatus.SC_OK == result.getStatusCode())
			result.setEntity(response.getEntity());
		else
			client.getConnectionManager().shutdown();

		return result;		
	}
	
	/**
	 * 将Map中的参数转换成Http的请求参数
	 * @param params 参数对象
	 * @return HTTP的请求参数
	 */
	public static HttpEntity createHttpEntity(Map<String,String> params) throws UnsupportedEncodingException {
		List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
		// A null map throws NullPointerException; an empty map gives an empty body.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			BasicNameValuePair kv = new BasicNameValuePair(entry.getKey(), entry.getValue());
			formparams.add(kv);
		}
		// Keys and values are form-encoded as UTF-8.
		return new UrlEncodedFormEntity(formparams, HTTP.UTF_8);
	}
}
