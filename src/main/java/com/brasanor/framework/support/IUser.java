/*
 * Serializable user model: identity, login credentials with salt, status and type strings,
 * assigned roles and a free-form property map.
 */
package com.brasanor.framework.support;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IUser extends Serializable{

    String getId();

    String getLoginName();

    String getUserName();

    String getPassword();

    String getStatus();

    String getType();

    String getSalt();

    List<IRole> getRoles();

    Map<String,Object> getProperties();

}
