package com.elrinex.swipemenulistview;

/**
 * SwipeMenuCreator:菜单创建器
 * 
 */
public interface SwipeMenuCreator {

    /**
     * Implementations fill the menu they are given; nothing is returned.
     */
    public void create(SwipeMenu menu);
}
