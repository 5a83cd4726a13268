/*
 * Dispatches a data request to the first registered processor whose supports accepts the option's
 * type. It runs that processor with the security-context user and turns the return value into a
 * ProcessResult through the first converter that supports the value's class. Processors and
 * converters are collected from the Spring context in afterPropertiesSet, so dispatch relies on
 * that having run. Exceptions thrown by a processor are caught and mapped to error codes rather
 * than rethrown.
 */
package com.brasanor.titan.framework.data.engine;

import com.solmenia.common.exception.BusException;
import com.solmenia.html.view.data.DataOption;
import com.brasanor.framework.support.IUser;
import com.brasanor.framework.support.holder.SecurityHolder;
import com.brasanor.titan.framework.data.engine.converter.CompositeResultConverter;
import com.brasanor.titan.framework.data.model.ProcessResult;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class DataServiceEngine implements IDataServiceEngine, ApplicationContextAware, InitializingBean {

    private Logger logger = LogManager.getLogger(this.getClass());
    private ApplicationContext context;
    /**
     * Iteration order decides which of several matching processors or converters wins;
     * LinkedHashSet keeps insertion order.
     */
    private Set<IDataServiceProcessor> services = new LinkedHashSet<>();  // 处理服务
    private Set<IDataResultConverter> converters = new LinkedHashSet<>(); // 结果转换

    @Override
    public ProcessResult processData(DataOption dataOption, Map<String, Object> params) {

        ProcessResult result = new ProcessResult();
        String type = dataOption.getType();

        // Returns on the first match; with no match the caller gets an empty ProcessResult. A null
        // type is tested as the string "null".
        for (IDataServiceProcessor service : services) {
            if (service.supports(String.valueOf(type))) {
                logger.trace("lookup service " + service.getClass());
                return processService(service, dataOption, params);
            }
        }
        return result;
    }

    protected ProcessResult processService(IDataServiceProcessor service, DataOption dataOption, Map<String, Object> params) {

        ProcessResult result = new ProcessResult();
        // Read before the try block, so a failure here propagates instead of becoming an error
        // code.
        IUser sessionUser = SecurityHolder.getContext().user;
        try {
            Object retObj = service.process(dataOption, params, sessionUser);

            // A null return skips the converters and yields an empty result.
            if (retObj == null) {
                return result;
            } else {
                return convertReturnToProcessResult(retObj);
            }
        } catch (Exception e) {
            String message = e.getMessage();
            logger.error(message);

            //消息含中文则直接返回,根异常是BusException则返回其消息,否则返回"数据处理失败,服务响应异常"
            if (CharUtils.containsChinese(message)) {
                result.setCodeMsg(-1, message);
            } else {
                Throwable throwable = ExceptionUtils.getRootCause(e);
                // When no root cause is returned, e itself is classified.
                if (throwable == null) {
                    throwable = e;
                }
                if (throwable instanceof BusException) {
                    result.setCodeMsg(-1, String.format("%s", throwable.getMessage()));
                } else {
                    result.setCodeMsg(-2, String.format("%s", "数据处理失败,服务响应异常"));
                }
            }
        }
        return result;
    }

    protected ProcessResult convertReturnToProcessResult(Object result) {

        ProcessResult pre = new ProcessResult();

        // The first converter whose supports accepts the value's runtime class wins; if none does,
        // an empty ProcessResult is returned.
        for (IDataResultConverter converter : converters) {
            if (converter.supports(result.getClass())) {
                logger.trace("lookup converter " + converter.getClass());
                return converter.transform(result);
            }
        }
        return pre;
    }

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        this.context = context;
    }

    /**
     * Replaces the set, but beans from the context are still added to whichever set is installed
     * when afterPropertiesSet runs.
     */
    public void setServices(Set<IDataServiceProcessor> services) {
        this.services = services;
    }

    public void setConverters(Set<IDataResultConverter> converters) {
        this.converters = converters;
    }

    @Override
    public void afterPropertiesSet() throws Exception {

        // Spring calls this after injection, so beans found here extend any set given to the
        // setters rather than replacing it.
        Map<String, IDataServiceProcessor> processorsMap = context.getBeansOfType(IDataServiceProcessor.class);
        services.addAll(processorsMap.values());

        Map<String, IDataResultConverter> convertersMap = context.getBeansOfType(IDataResultConverter.class);
        converters.addAll(convertersMap.values());
        // Appended after the context converters, so with the default LinkedHashSet it is tried
        // last, as a fallback.
        converters.add(new CompositeResultConverter());

    }


    public static class CharUtils {

        /**
         * Matches one character in the CJK Unified Ideographs range U+4E00 to U+9FA5.
         */
        static String regEx ="[\\u4e00-\\u9fa5]";
        static Pattern pat = Pattern.compile(regEx);

        /**
         * find() succeeds if any single such character occurs anywhere in the string; null yields
         * false.
         */
        public static Boolean containsChinese(String str){
            if (str == null) {
                return false;
            }
            Matcher matcher = pat.matcher(str);
            return matcher.find();
        }
    }

}
