/*
 * Writes one LOG05 record for a user on its own thread. run builds the XML from the IUser given to
 * the constructor, then passes it to saveLog on a service bean looked up by class name. Login
 * name, id and client IP are escaped, and the operating system and browser are derived from the
 * stored useragent property by UserAgentSupport. Errors from the lookup or from saveLog are
 * logged, not thrown.
 */
package com.solmenia.common.log;

import com.solmenia.common.log.entity.UserAgentSupport;
import com.solmenia.html.utils.DataSupport;
import com.solmenia.html.view.data.OutData;
import com.solmenia.modules.core.spring.ServiceLocator;
import com.brasanor.framework.support.IUser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogLoginThread extends Thread {

    static Logger logger = LogManager.getLogger(DataSupport.class.getName());
    /**
     * Read in run without a null check, so only the one-argument constructor gives a usable
     * thread.
     */
    private IUser user;

    public LogLoginThread(IUser user){
        this.user = user;
    }

    public LogLoginThread(){}

    /**
     * Escapes & first so the entities added later are not escaped twice: <a&b> becomes
     * &lt;a&amp;b&gt;. A null value becomes the text null.
     */
    private static String escapeXml(Object value){
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    @Override
    public void run(){


        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuffer xml = new StringBuffer();
        xml = xml.append("<?xml version='1.0' encoding='UTF-8'?>\n<TYCPLOG>\n<LOGBEAN>\n" +
                "<TABLENAME>TYCPB_LOG05</TABLENAME>\n" +
                "<LOGFIELD>\n");
        xml = xml.append("<LOG05_TY01>"+ UUID.randomUUID().toString().toUpperCase().replace("-", "") +"</LOG05_TY01>\n");
        xml = xml.append("<LOG05_TY02>"+ escapeXml(user.getLoginName()) +"</LOG05_TY02>\n");
        xml = xml.append("<LOG05_TY03>"+ escapeXml(user.getId()) +"</LOG05_TY03>\n");
        xml = xml.append("<LOG05_TY04></LOG05_TY04>\n");

        // clientip and useragent come from the user's properties map; useragent is read twice,
        // once for each derived field.
        xml = xml.append("<LOG05_TY05>"+ escapeXml(user.getProperties().get("clientip")) +"</LOG05_TY05>\n");
        xml = xml.append("<LOG05_TY06>"+ escapeXml(UserAgentSupport.getOs(user.getProperties().get("useragent").toString())) +"</LOG05_TY06>\n");
        xml = xml.append("<LOG05_TY07>"+ escapeXml(UserAgentSupport.getBrowse(user.getProperties().get("useragent").toString())) +"</LOG05_TY07>\n");
        // One timestamp is taken and written to both TY08 and TY12, so the two always match.
        Date date = new Date();
        xml = xml.append("<LOG05_TY08>"+ format.format(date)+"</LOG05_TY08>\n");         //日志发生时间
        xml = xml.append("<LOG05_TY09></LOG05_TY09>\n");
        // TY10 is written as 1 on every record.
        xml = xml.append("<LOG05_TY10>1</LOG05_TY10>\n");

        xml = xml.append("<LOG05_TY11></LOG05_TY11>\n");
        xml = xml.append("<LOG05_TY12>"+ format.format(date)+"</LOG05_TY12>\n");         //日志发生时间
        xml = xml.append("</LOGFIELD>\n</LOGBEAN>\n</TYCPLOG>");



        // Reflection keeps this class free of a compile-time reference to the service.
        // InvocationTargetException is unwrapped so the failure inside saveLog is what gets
        // logged.
        try {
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
