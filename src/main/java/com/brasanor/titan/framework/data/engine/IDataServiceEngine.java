package com.brasanor.titan.framework.data.engine;

import com.solmenia.html.view.data.DataOption;
import com.brasanor.titan.framework.data.model.ProcessResult;

import java.util.Map;

/**
 * @desp 数据处理框架引擎
 */
public interface IDataServiceEngine {

    /**
     * 处理数据
     *
     * @param dataOption 数据定义
     * @param requestParameter 请求参数
     * @return 数据处理结果,封装到ProcessResult
     */
    ProcessResult processData(DataOption dataOption, Map<String, Object> requestParameter);

}
