/*
 * Minimal session abstraction: list attribute keys, and get, set or remove values by key.
 */
package com.brasanor.framework.support;

import java.util.Collection;

public interface ISession {
    Collection<Object> getAttributeKeys();

    Object getAttribute(Object key);

    void setAttribute(Object key, Object value);

    Object removeAttribute(Object key);

}
