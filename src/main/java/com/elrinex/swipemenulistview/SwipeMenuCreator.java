/*
 * Callback interface whose create method fills a supplied SwipeMenu with its items.
 */
package com.elrinex.swipemenulistview;

import com.baoyz.swipemenulistview.SwipeMenu;

/**
 * SwipeMenuCreator:菜单创建器
 * 
 */
public interface SwipeMenuCreator {

    public void create(SwipeMenu menu);
}
