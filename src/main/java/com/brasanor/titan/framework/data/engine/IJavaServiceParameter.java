/*
 * Turns a string value into a parameter object when supports accepts the target class and the
 * value.
 */
package com.brasanor.titan.framework.data.engine;

import com.brasanor.framework.support.IUser;

import java.util.Map;

/**
 * java 参数转换类
 *
 */
public interface IJavaServiceParameter {

    boolean supports(Class<?> type, String value);

    Object transform(String value, Map<String, Object> requestParameter, IUser user);
}
