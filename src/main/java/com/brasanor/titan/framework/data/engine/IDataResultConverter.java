/*
 * Converter chosen by the runtime class of a processor's return value; transform turns that value
 * into a ProcessResult.
 */
package com.brasanor.titan.framework.data.engine;

import com.brasanor.titan.framework.data.IAdapter;
import com.brasanor.titan.framework.data.model.ProcessResult;

/**
 * 返回结果转换接口
 */
public interface IDataResultConverter extends IAdapter<Class<?>> {
    boolean supports(Class<?> type);

    ProcessResult transform(Object result);
}
