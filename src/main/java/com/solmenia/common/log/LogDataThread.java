/*
 * Builds one log record for a completed request as an XML document and hands it to a
 * saveLog(String) method on a service bean, on its own thread. The constructor stores a LogEntity.
 * run reads the entity's start and end dates, URL, action option, parameter map and return map,
 * adds the login name of the current Shiro subject, and writes the LOG03 fields in a fixed order.
 * Values go through escapeXml or are wrapped as CDATA with cdata. Failures in the bean lookup or
 * inside saveLog are logged rather than thrown out of run.
 */
package com.solmenia.common.log;

import com.solmenia.common.log.entity.LogEntity;
import com.solmenia.html.Application;
import com.solmenia.html.utils.DataSupport;
import com.solmenia.html.view.data.DataOption;
import com.solmenia.html.view.data.OutData;
import com.solmenia.modules.core.spring.ServiceLocator;
import com.brasanor.framework.support.IUser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

public class LogDataThread extends Thread {
    static Logger logger = LogManager.getLogger(DataSupport.class.getName());
    /**
     * Set only by the one-argument constructor; run reads it without a null check, so a usable
     * thread needs that constructor.
     */
    private LogEntity dateEntity;
    public LogDataThread(LogEntity dateEntity){
        this.dateEntity = dateEntity;
    }

    public LogDataThread(){}

    /**
     * Replaces & first so the entities added by the later replacements are not escaped again:
     * <a&b> becomes &lt;a&amp;b&gt;. String.valueOf turns null into the text null.
     */
    private static String escapeXml(Object value){
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Splits any ]]> so it cannot close the surrounding CDATA section early: x]]>y becomes
     * x]]]]><![CDATA[>y, which a parser reads back as x]]>y across two sections.
     */
    private static String cdata(Object value){
        return String.valueOf(value).replace("]]>", "]]]]><![CDATA[>");
    }

    @Override
    public void run(){
        // Threshold in milliseconds, used only for TransCode actions below; the default -1 lets
        // every call with a non-negative duration be logged.
        String property = Application.getApplicationSettings().getProperty("SERVICELOG.TRANCETIME", "-1");

        // Elapsed milliseconds: a start of 10:00:00.000 and an end of 10:00:01.250 give 1250.
        long time = dateEntity.getEndDate().getTime() - dateEntity.getStartDate().getTime();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuffer xml = new StringBuffer();
        xml = xml.append("<?xml version='1.0' encoding='UTF-8'?>\n<TYCPLOG>\n<LOGBEAN>\n<TABLENAME>TYCPB_LOG03</TABLENAME>\n<LOGFIELD>\n");
        // Record key: a random UUID upper-cased with its hyphens removed, leaving 32 hex
        // characters.
        xml = xml.append("<LOG03_TY01>"+ UUID.randomUUID().toString().toUpperCase().replace("-", "") +"</LOG03_TY01>\n");

        Map<String, Object> parameterMap = dateEntity.getParameterMap();

        xml = xml.append("<LOG03_TY02></LOG03_TY02>\n");
        xml = xml.append("<LOG03_TY03><![CDATA["+cdata(dateEntity.getURL())+"]]></LOG03_TY03>\n");
        String ty4 = "";
        String ty5 = "";
        DataOption actionoption = dateEntity.getActionoption();
        // TY04 gets the action type plus an optional :description, and TY05 gets the target. Java
        // and TransCode must match exactly, sql matches in any case, and a missing option or any
        // other type leaves both fields empty.
        if(actionoption != null){
            if(actionoption.getType().equals("Java")){
                String description = actionoption.getDescription();
                ty4 = "Java"+(StringUtils.isBlank(description)?"":":"+description);

                ty5 = actionoption.getJclass()+ "."+actionoption.getJmethod();
                String desc = actionoption.getDescription();
            }else if(actionoption.getType().equals("TransCode")){
                // TransCode calls faster than the configured threshold are dropped before anything
                // is sent: with 500 configured, a 320 ms call returns here and writes no record.
                if(time < Long.valueOf(property)){
                    return;
                }
                String description = actionoption.getDescription();
                ty4 = "TransCode" + (StringUtils.isBlank(description) ? "" : ":"+description);
                ty5 =actionoption.getTrancode();
            }else if(actionoption.getType().toLowerCase().equals("sql")){
                String description = actionoption.getDescription();
                ty4 = "sql"+ (StringUtils.isBlank(description)?"":":"+description);
                ty5 = actionoption.getSql();
            }
        }
        xml = xml.append("<LOG03_TY04>"+escapeXml(ty4)+"</LOG03_TY04>\n");
        xml = xml.append("<LOG03_TY05>"+escapeXml(ty5)+"</LOG03_TY05>\n");


        // The principal is cast to IUser, so the security setup must store that type; with no
        // subject or no principal the element is written empty.
        Subject subject = SecurityUtils.getSubject();

        if(subject != null && subject.getPrincipal() != null){
            IUser user = (IUser) subject.getPrincipal();
            xml = xml.append("<LOG03_TY06>"+ escapeXml(user.getLoginName()) +"</LOG03_TY06>\n");
        }else {
            xml = xml.append("<LOG03_TY06></LOG03_TY06>\n");
        }


        // Times are formatted to the second, so TY07 and TY08 can match while TY09 still shows the
        // milliseconds between them.
        xml = xml.append("<LOG03_TY07>"+ format.format(dateEntity.getStartDate())+"</LOG03_TY07>\n");
        xml = xml.append("<LOG03_TY08>"+ format.format(dateEntity.getEndDate())+"</LOG03_TY08>\n");
        xml = xml.append("<LOG03_TY09>"+ String.valueOf(time)+"</LOG03_TY09>\n");
        // The inxml request parameter is copied as CDATA so its markup stays intact inside the log
        // XML.
        if(parameterMap.get("inxml") == null) {
            xml = xml.append("<LOG03_TY10></LOG03_TY10>\n");
        }else{
            xml = xml.append("<LOG03_TY10><![CDATA[" + cdata(parameterMap.get("inxml")) + "]]></LOG03_TY10>\n");
        }
        //判断错误，错误码为-1
        if(dateEntity.getReturnMap().get("code") != null){
            // Only a code that parses to -1 marks the record as failed and copies msg into TY12.
            // Any other number, a blank code or no code writes 1 and an empty message.
            String code = String.valueOf(dateEntity.getReturnMap().get("code"));
            if(!org.apache.commons.lang3.StringUtils.isBlank(code)){
               Integer i = Integer.valueOf(code);
                if(i == -1){
                    xml = xml.append("<LOG03_TY11>-1</LOG03_TY11>\n");
                    xml = xml.append("<LOG03_TY12>"+escapeXml(dateEntity.getReturnMap().get("msg"))+"</LOG03_TY12>\n");
                }else{
                    xml = xml.append("<LOG03_TY11>1</LOG03_TY11>\n");
                    xml = xml.append("<LOG03_TY12></LOG03_TY12>\n");
                }
            }else{
                xml = xml.append("<LOG03_TY11>1</LOG03_TY11>\n");
                xml = xml.append("<LOG03_TY12></LOG03_TY12>\n");
            }
        }else{
            xml = xml.append("<LOG03_TY11>1</LOG03_TY11>\n");
            xml = xml.append("<LOG03_TY12></LOG03_TY12>\n");
        }

        xml = xml.append("<LOG03_TY13></LOG03_TY13>\n");
        xml = xml.append("<LOG03_TY14></LOG03_TY14>\n");
        xml = xml.append("<LOG03_TY15>"+ (parameterMap.get("pagepath") != null ? escapeXml(parameterMap.get("pagepath")) :"")+"</LOG03_TY15>\n");
        Date date = new Date();
        // TY18 is stamped when the record is built, after the request ended, not taken from the
        // entity.
        xml = xml.append("<LOG03_TY18>"+ format.format(date)+"</LOG03_TY18>\n");
        xml = xml.append("</LOGFIELD>\n</LOGBEAN>\n</TYCPLOG>");


        try {
            // The service is found by class name through ServiceLocator and saveLog is called by
            // reflection, so this code holds no compile-time reference to the service class.
            Object modelObject = ServiceLocator.getInstance().getBean(Class.forName("com.solmenia.comp.loginterface.service.impl.TyLogServiceImpl"));
            Method method = modelObject.getClass().getMethod("saveLog", String.class);
            OutData outData = (OutData) method.invoke(modelObject, xml.toString());
        } catch (InvocationTargetException e) {
            String msg = "";
            Throwable targetEx = e.getTargetException();
            if(targetEx != null){
                 msg = targetEx.getMessage();
            }
            logger.error("日志执行失败：{}", msg, targetEx);
        } catch (Exception e) {
            logger.error("日志执行失败：{}", e.getMessage(), e);
        }



    }

}
