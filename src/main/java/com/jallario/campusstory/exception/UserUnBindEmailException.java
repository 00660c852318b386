package com.jallario.campusstory.exception;

/**
 * 
 * @ClassName: UserUnBindEmailException 
 * @Description: TODO 该用户未绑定邮箱
 *
 */
public class UserUnBindEmailException extends BusinessException {

	/**
	 * Carries no fields or message of its own, so callers tell this failure apart from other
	 * BusinessException cases by its type alone.
	 */
	private static final long serialVersionUID = -2822184416191199441L;

}
