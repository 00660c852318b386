/*
 * Response that also carries a payload of type T, which getResult returns.
 */
package com.jallario.campusstory.domain;

/**
 * 带数据部分(Constants.FIELD_DATA)的服务器回复
 */
public class TResponse<T> extends Response {

	private T Data;

	public T getResult() {
		return Data;
	}
}
