/*
 * Builds menu lists as maps from request properties and the user, in a sync and an async variant.
 */
package com.brasanor.system.menumgr.support;

import com.brasanor.framework.support.IUser;

import java.util.List;
import java.util.Map;

public interface IMenuService {

    List<Map<String,Object>> queryMenuListSync(Map properties, IUser user);

    List<Map<String,Object>> queryMenuListAsync(Map properties, IUser user);

}
