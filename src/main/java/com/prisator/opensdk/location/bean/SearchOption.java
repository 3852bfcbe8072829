/*
 * Holds one place query for LocationManager.startSearch, which joins city and keyword into one
 * text and pages the results with pageNum and pageSize.
 */
package com.prisator.opensdk.location.bean;

/**
 * A place search: a keyword in a city, one page of results.
 */
public class SearchOption {
    private String keyword;
    private String city;
    /**
     * Zero-based. A negative value counts as page 0, and a pageSize below 1 counts as 1.
     */
    private int pageNum;
    private int pageSize;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
