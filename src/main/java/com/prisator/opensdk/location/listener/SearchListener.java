/*
 * Receives a search request's outcome: the search result, or a failure code and message.
 */
package com.prisator.opensdk.location.listener;

import com.prisator.opensdk.location.bean.SearchResult;

public interface SearchListener {

    /**
     * 查询成功
     */
    void onSearch(SearchResult data);

    /**
     * 查询失败
     */
    void onFail(int code, String msg);
}
