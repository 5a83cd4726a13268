/*
 * Handles the transaction-code data source type: it resolves the actual code, then picks one of
 * three ITrancodeService calls by the configured trantype, passing the inxml entry of params as
 * the request. Service failures are rethrown as DataServiceException.
 */
package com.brasanor.titan.framework.data.engine.processor;

import com.solmenia.html.view.data.DataOption;
import com.solmenia.html.view.service.ITrancodeService;
import com.brasanor.framework.support.IUser;
import com.brasanor.titan.framework.data.engine.IDataServiceProcessor;
import com.brasanor.titan.framework.data.engine.support.DataServiceException;
import com.brasanor.titan.framework.data.engine.support.DataServiceType;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 交易码数据源
 */
@Component
public class TransCodeServiceProcessor implements IDataServiceProcessor {
    @Autowired
    protected ITrancodeService trancodeService;

    @Override
    public boolean supports(String type) {
        return StringUtils.equalsIgnoreCase(type, DataServiceType.TransCode.getValue());
    }

    @Override
    public Object process(DataOption dataOption, Map<String, Object> params, IUser user) {
        //非常量时配置的trancode为参数名，从params中取实际的交易码
        String transcode = dataOption.getTrancode();
        // Example: trancode userCode, not constant, with params {userCode=1001} calls the service
        // with 1001; a missing key raises DataServiceException before any service call.
        if (!dataOption.isConstant()) {
            if (!params.containsKey(transcode)) {
                throw new DataServiceException("缺少交易令参数:" + transcode);
            }
            transcode = params.get(transcode).toString();
        }
        try {
            // Select and SelectHj match ignoring case and any other trantype goes to doTrancode; a
            // null trantype or a non-String inxml throws inside the try and is wrapped.
            if (dataOption.getTrantype().equalsIgnoreCase("Select")) {
                return trancodeService.queryTrancode(transcode, (String) params.get("inxml"));
            } else if (dataOption.getTrantype().equalsIgnoreCase("SelectHj")) {
                return trancodeService.queryHjTrancode(transcode, (String) params.get("inxml"));
            } else {
                return trancodeService.doTrancode(transcode, (String) params.get("inxml"));
            }
        } catch (Exception e) {
            throw new DataServiceException(e.getMessage(), e);
        }
    }
}
