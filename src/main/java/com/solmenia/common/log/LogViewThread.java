/*
 * Logs a page view on its own thread as a LOG03 XML record, in the same layout the data log uses,
 * and hands it to saveLog on a service bean found by class name. run takes the URL, start and end
 * dates and parameter map from the LogEntity and adds the Shiro subject's login name. Where the
 * data log derives values, this class writes fixed ones. Unlike the data log it applies no
 * duration threshold and always records a result of 1. Lookup and saveLog failures are logged, not
 * thrown.
 */
package com.solmenia.common.log;

import com.alibaba.fastjson.JSONObject;
import com.solmenia.common.log.entity.LogEntity;
import com.solmenia.html.utils.DataSupport;
import com.solmenia.html.view.data.OutData;
import com.solmenia.modules.core.spring.ServiceLocator;
import com.brasanor.framework.support.IUser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

public class LogViewThread extends Thread {
    static Logger logger = LogManager.getLogger(DataSupport.class.getName());
    /**
     * Set only by the one-argument constructor; run reads it without a null check.
     */
    private LogEntity dateEntity;


    public LogViewThread(LogEntity dateEntity) {
        this.dateEntity = dateEntity;
    }

    public LogViewThread() {}

    /**
     * & is replaced first so later entities are not escaped twice: <a&b> becomes &lt;a&amp;b&gt;.
     */
    private static String escapeXml(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Splits ]]> across two CDATA sections: x]]>y becomes x]]]]><![CDATA[>y, which is read back as
     * x]]>y.
     */
    private static String cdata(Object value) {
        return String.valueOf(value).replace("]]>", "]]]]><![CDATA[>");
    }

    @Override
    public void run() {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuffer xml = new StringBuffer();
        xml = xml.append("<?xml version='1.0' encoding='UTF-8'?>\n<TYCPLOG>\n<LOGBEAN>\n<TABLENAME>TYCPB_LOG03</TABLENAME>\n<LOGFIELD>\n");
        xml = xml.append("<LOG03_TY01>"+ UUID.randomUUID().toString().toUpperCase().replace("-", "") +"</LOG03_TY01>\n");

        Map<String, Object> parameterMap = dateEntity.getParameterMap();

        // pagename fills TY02, which the data log leaves empty; a missing value gives an empty
        // element.
        xml = xml.append("<LOG03_TY02>"+(parameterMap.get("pagename") != null ? escapeXml(parameterMap.get("pagename").toString()) : "")+"</LOG03_TY02>\n");
        xml = xml.append("<LOG03_TY03><![CDATA["+cdata(dateEntity.getURL())+"]]></LOG03_TY03>\n");
        // The action type is fixed to menu, and TY05 has no target here and stays empty.
        xml = xml.append("<LOG03_TY04>menu</LOG03_TY04>\n");
        xml = xml.append("<LOG03_TY05></LOG03_TY05>\n");


        Subject subject = SecurityUtils.getSubject();

        if(subject != null && subject.getPrincipal() != null){
            IUser user = (IUser) subject.getPrincipal();
            xml = xml.append("<LOG03_TY06>"+ escapeXml(user.getLoginName()) +"</LOG03_TY06>\n");
        }else {
            xml = xml.append("<LOG03_TY06></LOG03_TY06>\n");
        }

        xml = xml.append("<LOG03_TY07>"+ format.format(dateEntity.getStartDate())+"</LOG03_TY07>\n");  //日志发生时间
        xml = xml.append("<LOG03_TY08>"+ format.format(dateEntity.getEndDate())+"</LOG03_TY08>\n");
        // Duration in milliseconds: a start of 10:00:00.000 and an end of 10:00:00.480 give 480,
        // while TY07 and TY08 show only whole seconds.
        xml = xml.append("<LOG03_TY09>"+ (dateEntity.getEndDate().getTime()-dateEntity.getStartDate().getTime())+"</LOG03_TY09>\n");
        // The whole parameter map is serialized to JSON with fastjson and escaped, rather than
        // wrapped in CDATA like the data log's inxml.
        xml = xml.append("<LOG03_TY10>"+ escapeXml(JSONObject.toJSONString(parameterMap))+"</LOG03_TY10>\n");
        xml = xml.append("<LOG03_TY11>1</LOG03_TY11>\n");
        xml = xml.append("<LOG03_TY12></LOG03_TY12>\n");
        xml = xml.append("<LOG03_TY13></LOG03_TY13>\n");
        xml = xml.append("<LOG03_TY14></LOG03_TY14>\n");
        // TY15 is taken from path here, where the data log uses pagepath.
        xml = xml.append("<LOG03_TY15>"+ (parameterMap.get("path") != null ? escapeXml(parameterMap.get("path")) :"")+"</LOG03_TY15>\n");
        Date date = new Date();
        xml = xml.append("<LOG03_TY18>"+ format.format(date)+"</LOG03_TY18>\n");
        xml = xml.append("</LOGFIELD>\n</LOGBEAN>\n</TYCPLOG>");


        try {
            Object modelObject = ServiceLocator.getInstance().getBean(Class.forName("com.solmenia.comp.loginterface.service.impl.TyLogServiceImpl"));
            Method method = modelObject.getClass().getMethod("saveLog", String.class);
            // saveLog is called by reflection; its result is not used, and any failure is only
            // logged.
            OutData outData = (OutData) method.invoke(modelObject, xml.toString());
        } catch (InvocationTargetException e) {
            String msg = "";
            // Unwraps the exception thrown inside saveLog so its message and stack reach the log.
            Throwable targetEx = e.getTargetException();
            if (targetEx != null) {
                msg = targetEx.getMessage();
            }
            logger.error("日志执行失败：{}", msg, targetEx);
        } catch (Exception e) {
            logger.error("日志执行失败：{}", e.getMessage(), e);
        }
    }

}
