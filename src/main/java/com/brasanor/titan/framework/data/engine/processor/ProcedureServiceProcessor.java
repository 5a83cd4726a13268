/*
 * Handles the stored procedure data source type by reusing the IViewCommonService injected in
 * SQLServiceProcessor but calling doCall; the user argument is not passed on.
 */
package com.brasanor.titan.framework.data.engine.processor;

import com.solmenia.html.view.data.DataOption;
import com.brasanor.framework.support.IUser;
import com.brasanor.titan.framework.data.engine.support.DataServiceType;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 存储过程数据源
 */
@Component
public class ProcedureServiceProcessor extends SQLServiceProcessor {
    @Override
    public boolean supports(String type) {
        return StringUtils.equalsIgnoreCase(type, DataServiceType.StoredProcedure.getValue());
    }

    @Override
    public Object process(DataOption dataOption, Map<String, Object> params, IUser user) {
        return iViewCommonService.doCall(dataOption, params);
    }
}
