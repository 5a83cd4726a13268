/*
 * Serves the dictionary Java data source type: bean lookup and error wrapping come from
 * JavaServiceProcessor.process, but the call goes straight to IDictDataService.getData instead of
 * a reflected method.
 */
package com.brasanor.titan.framework.data.engine.processor;

import com.solmenia.html.view.service.IDictDataService;
import com.brasanor.framework.support.IUser;
import com.brasanor.titan.framework.data.engine.support.DataServiceType;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 字典类Java数据源<br>
 * <p>
 * Bean的查找沿用父类JavaServiceProcessor的逻辑，
 * 找到的Bean须实现IDictDataService接口，直接调用其getData方法获取数据。<br>
 */
@Component
public class DictJavaServiceProcessor extends JavaServiceProcessor {
    @Override
    public boolean supports(String type) {
        return StringUtils.equalsIgnoreCase(type, DataServiceType.DictJavaClass.getValue());
    }

    @Override
    protected Object invokeBeanMethod(Object beanObject, String methodName, Map<String, Object> params, IUser user) {
        // methodName is ignored here; a bean not implementing IDictDataService fails with
        // ClassCastException, which process wraps in DataServiceException.
        IDictDataService ds = (IDictDataService) beanObject;
        return ds.getData(params, user);
    }
}
