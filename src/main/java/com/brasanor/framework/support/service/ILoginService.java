/*
 * Login outcome hooks: success receives the authenticated user and its session, and failure
 * receives the rejected token and exception and returns a raw Map.
 */
package com.brasanor.framework.support.service;

import com.brasanor.framework.support.ISession;
import com.brasanor.framework.support.IUser;

import java.util.Map;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;

public interface ILoginService {

    void success(IUser user, ISession session);

    Map failure(AuthenticationToken token, AuthenticationException ae);
}
