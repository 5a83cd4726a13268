/*
 * Holds the result of a data request, which toMap turns into the map sent in the response. code
 * starts at 0 and msg starts empty, so both are present in the map even when they were never set.
 */
package com.brasanor.titan.framework.data.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据处理结果
 */
public class ProcessResult {
    private Integer code = 0;
    private String msg = "";
    private List data;
    private Integer total;
    /**
     * 合计行
     */
    private Map hjdata;

    /**
     * Sets both fields together, so a new code is not left paired with an old message.
     */
    public void setCodeMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * code, msg, data and total are always put, even when null. hjdata is added only when set, so
     * the key is absent, not null, when there is no totals row.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("code", code);
        map.put("msg", msg);
        map.put("data", data);
        map.put("total", total);
        if (hjdata != null) {
            map.put("hjdata", hjdata);
        }
        return map;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List getData() {
        return data;
    }

    public void setData(List data) {
        this.data = data;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Map getHjdata() {
        return hjdata;
    }

    public void setHjdata(Map hjdata) {
        this.hjdata = hjdata;
    }
}
