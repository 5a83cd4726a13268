/*
 * Serves two JSON menu endpoints under "menu". Each reads the current Shiro principal as an IUser
 * (null when nobody is logged in), flattens the request parameters into one map, and hands both to
 * the menu-management IMenuService. /menulist_sync calls queryMenuListSync and /menulist calls
 * queryMenuListAsync; the list of maps is returned as the response body.
 */
package com.brasanor.system.menumgr.controller;

import com.solmenia.html.utils.XMLUtils;
import com.brasanor.framework.support.IUser;
import com.brasanor.system.menumgr.support.IMenuService;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("menu")
public class MenuController {

    @Autowired
    private IMenuService menuService;

    @RequestMapping("/menulist_sync")
    @ResponseBody
    public List<Map<String, Object>> queryMenuListSync(HttpServletRequest request) {

        IUser user = null;
        Subject subject = SecurityUtils.getSubject();
        // A missing subject or principal leaves user null, and that null is passed on to the
        // service, so anonymous requests still reach it.
        if(subject != null && subject.getPrincipal() != null){
            user = (IUser)subject.getPrincipal();
        }

        // Raw map: plain parameters hold their first value as a String, while entries merged from
        // the JSON keep whatever values jsonToMap returns.
        Map requestparameter = new HashMap();

        Enumeration enu = request.getParameterNames();
        while (enu.hasMoreElements()) {
            String name = (String) enu.nextElement();
            // The "parameter" field holds JSON whose entries are merged flat into the map instead
            // of being stored under "parameter". Keys collide silently: for
            // ?a=2&parameter={"a":"1"}, the value of a is whichever is written later in the
            // enumeration order.
            if (name.equals("parameter")) {
                requestparameter.putAll(XMLUtils.jsonToMap(request.getParameter("parameter")));
            } else {
                requestparameter.put(name, request.getParameter(name));
            }
        }

        List<Map<String, Object>> menulist = menuService.queryMenuListSync(requestparameter, user);
        return menulist;
    }

    @RequestMapping("/menulist")
    @ResponseBody
    public List<Map<String, Object>> queryMenuList(HttpServletRequest request) {

        IUser user = null;
        Subject subject = SecurityUtils.getSubject();
        if(subject != null && subject.getPrincipal() != null){
            user = (IUser)subject.getPrincipal();
        }

        Map requestparameter = new HashMap();

        Enumeration enu = request.getParameterNames();
        while (enu.hasMoreElements()) {
            String name = (String) enu.nextElement();
            if (name.equals("parameter")) {
                requestparameter.putAll(XMLUtils.jsonToMap(request.getParameter("parameter")));
            } else {
                requestparameter.put(name, request.getParameter(name));
            }
        }

        List<Map<String, Object>> menulist = menuService.queryMenuListAsync(requestparameter, user);
        return menulist;
    }


}
