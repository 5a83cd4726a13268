/*
 * Starts a separate logging thread for each call and returns at once without waiting for it. Data
 * requests (a blank or "data" type) go to LogDataThread, view requests to LogViewThread, and a
 * user to LogLoginThread.
 */
package com.solmenia.common.log;

import com.solmenia.common.log.entity.LogEntity;
import com.brasanor.framework.support.IUser;

import org.apache.commons.lang3.StringUtils;

public class LogInfoManage{

    public static void requestManage(LogEntity dateEntity, String type){
        // Any other type starts no thread, so that request is not logged.
        if(StringUtils.isBlank(type) || type.equalsIgnoreCase("data")){
            LogDataThread manage = new LogDataThread(dateEntity);
            manage.start();
        }else if(type.equalsIgnoreCase("view")){
            LogViewThread manage = new LogViewThread(dateEntity);
            manage.start();
        }
    }

    public static void requestManage(IUser user){
        LogLoginThread manage = new LogLoginThread(user);
        manage.start();
    }


}
