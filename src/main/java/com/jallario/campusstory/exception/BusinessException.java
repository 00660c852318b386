/*
 * Checked exception with no message or cause, for callers to catch and handle by its type.
 */
package com.jallario.campusstory.exception;

/**
 * 
 * @ClassName: BusinessException 
 * @Description: TODO 业务异常的基类,由调用者按类型分别处理
 *
 */
public class BusinessException extends Exception {

	private static final long serialVersionUID = -2317594405136370563L;

	public BusinessException() {
		super();
	}
}
