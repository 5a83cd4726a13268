/*
 * Menu lookups returning IMenu lists, either all entries or those found by parent id.
 */
package com.brasanor.framework.support.service;

import com.brasanor.framework.support.IMenu;

import java.util.List;

public interface IMenuService {

    List<IMenu> getAll();

    List<IMenu> getChildListById(String parentId);

    List<IMenu> getChildListCascadeById(String parentId);

}
