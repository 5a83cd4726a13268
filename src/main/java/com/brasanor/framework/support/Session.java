/*
 * Adapts a Shiro session to ISession by forwarding each attribute call unchanged to the wrapped
 * session. It keeps no state of its own, and the wrapped session must be non-null for any call to
 * work.
 */
package com.brasanor.framework.support;

import java.util.Collection;

public class Session implements ISession {

    private org.apache.shiro.session.Session shiro_session;

    public Session(org.apache.shiro.session.Session shiro_session) {
        this.shiro_session = shiro_session;
    }

    @Override
    public Collection<Object> getAttributeKeys() {
        return shiro_session.getAttributeKeys();
    }

    @Override
    public Object getAttribute(Object key) {
        return shiro_session.getAttribute(key);
    }

    @Override
    public void setAttribute(Object key, Object value) {
        shiro_session.setAttribute(key, value);
    }

    @Override
    public Object removeAttribute(Object key) {
        return shiro_session.removeAttribute(key);
    }


}
