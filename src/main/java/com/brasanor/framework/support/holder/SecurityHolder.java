/*
 * Builds a fresh context from the current Shiro subject on each call, so nothing is kept between
 * calls.
 */
package com.brasanor.framework.support.holder;

import com.brasanor.framework.support.IUser;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

/**
 * 当前用户的安全上下文
 */
public class SecurityHolder {
    /**
     * 当前Shiro主体的用户，未登录时为null
     */
    public IUser user;

    public static SecurityHolder getContext() {
        SecurityHolder context = new SecurityHolder();
        Subject subject = SecurityUtils.getSubject();
        if (subject != null && subject.getPrincipal() != null) {
            // The principal is cast to IUser, so a principal of any other type throws
            // ClassCastException.
            context.user = (IUser) subject.getPrincipal();
        }
        return context;
    }
}
