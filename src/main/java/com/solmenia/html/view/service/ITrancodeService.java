/*
 * Contract for running transaction codes. Its query, Hj query and do operations each take either
 * prepared XML or a parameter map with the user, and return a result map.
 */
package com.solmenia.html.view.service;

import com.brasanor.framework.support.IUser;

import java.util.Map;

public interface ITrancodeService {

    public Map queryTrancode(String code, String xml);

    public Map queryHjTrancode(String code, String xml);

    public Map doTrancode(String code, String xml);

    public Map queryTrancode(String code, Map<String,Object> param, IUser user);

    public Map doTrancode(String code,Map<String,Object> param, IUser user);
}
