/*
 * Handles one kind of data request: supports is tested against the DataOption type string, and
 * process returns any object for later conversion.
 */
package com.brasanor.titan.framework.data.engine;

import com.solmenia.html.view.data.DataOption;
import com.brasanor.framework.support.IUser;
import com.brasanor.titan.framework.data.IAdapter;

import java.util.Map;

/**
 * 业务逻辑处理命令接口
 */
public interface IDataServiceProcessor extends IAdapter<String> {
    boolean supports(String type);

    Object process(DataOption dataOption, Map<String, Object> requestParameter, IUser user);
}
