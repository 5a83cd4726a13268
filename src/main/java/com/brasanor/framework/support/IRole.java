/*
 * Role with id, name, and permissions both as one string and as a list.
 */
package com.brasanor.framework.support;

import java.util.List;

public interface IRole {

    String getId();

    String getName();

    String getPermissions();

    List<String> getPermissionList();

}
