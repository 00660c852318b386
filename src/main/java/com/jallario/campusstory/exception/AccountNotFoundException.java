package com.jallario.campusstory.exception;

/**
 * 
 * @ClassName: AccountNotFoundException 
 * @Description: TODO 账号不存在异常
 *
 */
public class AccountNotFoundException extends BusinessException {

	/**
	 * Carries no fields or message of its own, so callers tell this failure apart from other
	 * BusinessException cases by its type alone.
	 */
	private static final long serialVersionUID = -7448404269950921023L;

}
