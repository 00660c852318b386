/*
 * Marker business exception that adds only a serialization id, so callers tell it apart by type
 * alone.
 */
package com.jallario.campusstory.exception;

/**
 * 
 * @ClassName: AccountFormatIncorrectException 
 * @Description: TODO 账号格式不对异常
 *
 */
public class AccountFormatIncorrectException extends BusinessException {

	private static final long serialVersionUID = 5596979546902919547L;

}
