/*
 * Unchecked exception for data service failures, so callers need not declare it. It can carry a
 * message, a cause, or both.
 */
package com.brasanor.titan.framework.data.engine.support;

/**
 * 数据服务异常
 */
public class DataServiceException extends RuntimeException {

	public DataServiceException(String message) {
		super(message);
	}

	public DataServiceException(Throwable cause) {
		super(cause);
	}

	public DataServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
