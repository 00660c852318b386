package com.jallario.campusstory.exception;

/**
 * 
 * @ClassName: UserNotExistException 
 * @Description: TODO 用户不存在异常
 *
 */
public class UserNotExistException extends BusinessException {

	/**
	 * Carries no fields or message of its own, so callers tell this failure apart from other
	 * BusinessException cases by its type alone.
	 */
	private static final long serialVersionUID = -1529783458039012708L;

}
