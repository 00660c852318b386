package com.jallario.campusstory.exception;

/**
 * 
 * @ClassName: UserAlreadyExistException 
 * @Description: TODO 用户已存在异常
 *
 */
public class UserAlreadyExistException extends BusinessException {

	/**
	 * Carries no fields or message of its own, so callers tell this failure apart from other
	 * BusinessException cases by its type alone.
	 */
	private static final long serialVersionUID = 765115059595710052L;
}
