/*
 * Turns a plain password and salt, with the user available, into an encrypted string.
 */
package com.brasanor.framework.support.service;

import com.brasanor.framework.support.IUser;

/**
 * 用户密码加密
 *
 */
public interface IPasswordService {

    String encrypt(String password,String salt,IUser user);
}
