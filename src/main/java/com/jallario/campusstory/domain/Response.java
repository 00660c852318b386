/*
 * Outcome of a server call: a status string, an error code and a description.
 */
package com.jallario.campusstory.domain;

import com.jallario.campusstory.webservice.Constants;

/**
 * 服务器回复的结果:状态、错误码和描述
 */
public class Response {

	private String Result;

	private String Code;

	private String Description;

	/**
	 * 状态为 Constants.RESULT_CODE_SUCCESS 时成功
	 */
	public boolean isSuccess() {
		// Calling equals on the constant makes a null Result count as failure instead of throwing.
		return Constants.RESULT_CODE_SUCCESS.equals(Result);
	}

	public String getCode() {
		return Code;
	}

	public String getDescription() {
		return Description;
	}
}
