package com.brasanor.framework.support.service;

import com.brasanor.framework.support.IRole;
import com.brasanor.framework.support.IUser;

import java.util.List;
import java.util.Map;

/**
 * user service to deal with login once its part of a shiro login process
 * 
 *
 */
public interface IUserService {

    /**
     * The params map carries extra login fields, for the multi-mode token.
     */
    IUser findUserByLoginName(String loginname, Map<String,String> params);

    List<IRole> findUserRoleByLoginId(String loginId);


}
