/*
 * Turns whatever a data source returned into a ProcessResult, choosing the mapping by the runtime
 * class of the value. Null gives an empty result and an existing ProcessResult is reused as is.
 * OutData beans and envelope-like maps are copied by property name, while lists, other maps and
 * other objects become the data. Afterwards total is filled from the list size when it is unset or
 * not positive, and copy failures are rethrown as DataServiceException.
 */
package com.brasanor.titan.framework.data.engine.converter;

import com.solmenia.html.view.data.OutData;
import com.brasanor.titan.framework.data.engine.IDataResultConverter;
import com.brasanor.titan.framework.data.engine.support.DataServiceException;
import com.brasanor.titan.framework.data.model.ProcessResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

/**
 * 自适应数据转换器<br>
 * <p>
 * 根据返回类型转换为ProcessResult
 */
public class CompositeResultConverter implements IDataResultConverter {
    @Override
    public boolean supports(Class<?> resultClass) {
        // Accepts every class, so the choice of mapping happens inside transform instead of when a
        // converter is selected.
        return true;//根据数据结构自动匹配
    }

    @Override
    public ProcessResult transform(Object returnObject) {
        ProcessResult pre = new ProcessResult();
        if (returnObject == null) {
            return pre;
        }
        Class<?> returnClz = returnObject.getClass();
        try {
            if (ProcessResult.class.isAssignableFrom(returnClz)) {
                // The caller's own object is returned, so the total fix-up below may change it in
                // place.
                pre = (ProcessResult) returnObject;
            } else if (OutData.class.isAssignableFrom(returnClz)) {
                BeanUtils.copyProperties(pre, returnObject);
            } else if (List.class.isAssignableFrom(returnClz)) {
                pre.setData((List) returnObject);
                pre.setTotal(((List) returnObject).size());
            } else if (Map.class.isAssignableFrom(returnClz)) {
                Map<String, Object> m = (Map<String, Object>) returnObject;
                // A map with both code and msg, or with data plus code or msg, is treated as a
                // result envelope and copied property by property; any other map, e.g. {name=a},
                // is wrapped as a one-element list in data.
                if (m.containsKey("code") && m.containsKey("msg")) {
                    BeanUtils.copyProperties(pre, m);
                } else if ((m.containsKey("code") || m.containsKey("msg")) && m.containsKey("data")) {
                    BeanUtils.copyProperties(pre, m);
                } else {
                    List<Map<String, Object>> listMap = new ArrayList<>();
                    listMap.add(m);
                    pre.setData(listMap);
                }
            } else if (returnObject instanceof Integer) {
                // An Integer sets only the code and a String only the message; neither sets data,
                // so total stays unset.
                pre.setCode((Integer) returnObject);
            } else if (returnObject instanceof String) {
                pre.setMsg((String) returnObject);
            } else {
                List<Object> listMap = new ArrayList<>();
                listMap.add(returnObject);
                pre.setData(listMap);
            }
            //如果返回对象中未设置total则重新设置
            if ((pre.getTotal() == null || pre.getTotal() <= 0) && pre.getData() != null && (pre.getData() instanceof List)) {
                pre.setTotal(((List<?>) pre.getData()).size());
            }
            return pre;
        } catch (Exception e) {
            throw new DataServiceException(e.getMessage(), e);
        }
    }
}
