/*
 * Reads enabled menus from TT_MENU, aliasing the columns to the keys id, pid, text, url, isLeaf
 * and expand. The sync call returns every enabled menu at once. The async call returns one level:
 * the children of the requested parent.
 */
package com.brasanor.system.menumgr.service;

import com.brasanor.framework.support.IUser;
import com.brasanor.system.menumgr.support.IMenuService;
import com.solmenia.modules.dao.DataBaseHelper;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 菜单服务，菜单表TT_MENU，STATUS为1的菜单启用
 */
@Service
public class MenuService implements IMenuService {
    /**
     * Quoted aliases keep the key case exactly as written, because some databases upper-case
     * unquoted aliases.
     */
    private static final String MENU_SQL = "select ID as \"id\", PARENT_ID as \"pid\", NAME as \"text\", URL as \"url\", IS_LEAF as \"isLeaf\", EXPAND as \"expand\" from TT_MENU where STATUS = '1'";

    @Override
    public List<Map<String, Object>> queryMenuListSync(Map properties, IUser user) {
        // Neither properties nor user affect the query, so every caller gets the same ordered
        // list.
        return DataBaseHelper.getJdbcTemplate().queryForList(MENU_SQL + " order by DISPLAY_ORDER");
    }

    /**
     * 请求参数id的下级菜单，没有id时为顶级菜单（上级为0）
     */
    @Override
    public List<Map<String, Object>> queryMenuListAsync(Map properties, IUser user) {
        Object id = properties.get("id");
        // The id is bound as text, e.g. a numeric 12 binds '12'. A missing id selects the menus
        // whose parent is 0.
        return DataBaseHelper.getJdbcTemplate().queryForList(MENU_SQL + " and PARENT_ID = ? order by DISPLAY_ORDER", id == null ? "0" : id.toString());
    }
}
