/*
 * Contract for running a DataOption's SQL statement or procedure call with a parameter map,
 * returning a result map.
 */
package com.solmenia.html.view.service;

import com.solmenia.html.view.data.DataOption;

import java.util.Map;

public interface IViewCommonService {
    public Map doCall(DataOption actionoption, Map param);

    public Map doSQl(DataOption actionoption, Map param);
}
