/*
 * Contract for fetching data as OutData from a parameter map and the requesting user.
 */
package com.solmenia.html.view.service;

import com.solmenia.html.view.data.OutData;
import com.brasanor.framework.support.IUser;

import java.util.Map;

public interface IDictDataService {
    public OutData getData(Map params, IUser user);
}
