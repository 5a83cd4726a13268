/*
 * Read-only menu node; order, status, leaf flag and expansion are all strings.
 */
package com.brasanor.framework.support;

public interface IMenu {

    String getId();

    String getName();

    String getParentId();

    String getUrl();

    String getDisplayOrder();

    String getStatus();

    String getIsLeaf();

    String getExpand();


}
