/*
 * Handles the SQL data source type by handing the data option and params to the injected
 * IViewCommonService.doSQl and returning its result unconverted; the user is not forwarded.
 */
package com.brasanor.titan.framework.data.engine.processor;

import com.solmenia.html.view.data.DataOption;
import com.solmenia.html.view.service.IViewCommonService;
import com.brasanor.framework.support.IUser;
import com.brasanor.titan.framework.data.engine.IDataServiceProcessor;
import com.brasanor.titan.framework.data.engine.support.DataServiceType;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * SQL查询数据源
 */
@Component
public class SQLServiceProcessor implements IDataServiceProcessor {
    /**
     * Protected so ProcedureServiceProcessor can call the same injected service.
     */
    @Autowired
    protected IViewCommonService iViewCommonService;

    @Override
    public boolean supports(String type) {
        return StringUtils.equalsIgnoreCase(type, DataServiceType.SQL.getValue());
    }

    @Override
    public Object process(DataOption dataOption, Map<String, Object> params, IUser user) {
        return iViewCommonService.doSQl(dataOption, params);
    }
}
