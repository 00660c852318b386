package com.jallario.campusstory.exception;

/**
 * 
 * @ClassName: PasswordIncorrectException 
 * @Description: TODO 密码不对异常
 *
 */
public class PasswordIncorrectException extends BusinessException {

	/**
	 * Carries no fields or message of its own, so callers tell this failure apart from other
	 * BusinessException cases by its type alone.
	 */
	private static final long serialVersionUID = 3253265253732587337L;

}
