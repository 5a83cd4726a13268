/*
 * Shiro username/password token that also carries a map of extra string fields, so a login can
 * pass more than the name, password, remember-me flag and host. The map is set by the
 * five-argument constructor or by the setter, and is read back through getTokenMap.
 */
package com.brasanor.framework.security.shiro;

import java.util.Map;

import org.apache.shiro.authc.UsernamePasswordToken;

/**
 * 
 * 支持多登入方式
 *
 */
public class MutiUsernamePasswordToken extends UsernamePasswordToken {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null when the no-argument or four-argument constructor is used and no setter call
     * follows.
     */
    private Map<String, String> tokenMap;

    public MutiUsernamePasswordToken() {
        super();
    }

    public MutiUsernamePasswordToken(String username, char[] password,
            boolean rememberMe, String host) {
        super(username, password, rememberMe, host);
    }
    
    
    public MutiUsernamePasswordToken(String username, char[] password,
            boolean rememberMe, String host, Map<String, String> tokenMap) {
        super(username, password, rememberMe, host);
        this.tokenMap = tokenMap;
    }

    public Map<String, String>  getTokenMap() {
        return tokenMap;
    }

    public void setTokenMap(Map<String, String>  tokenMap) {
        this.tokenMap = tokenMap;
    }
}
