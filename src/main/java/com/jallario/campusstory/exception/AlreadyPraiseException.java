package com.jallario.campusstory.exception;

/**
 * 
 * @ClassName: AlreadyPraiseException 
 * @Description: TODO 重复点赞异常
 *
 */
public class AlreadyPraiseException extends BusinessException {

	/**
	 * Thrown by the praise methods when the server answers with code "500005", so callers can
	 * handle a repeat praise apart from other web service errors.
	 */
	private static final long serialVersionUID = 5517582234382604239L;

}
