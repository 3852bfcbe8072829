/*
 * The answer of LocationManager.startSearch: one page of places and the count of all places the
 * query found, so the number of pages can be worked out.
 */
package com.prisator.opensdk.location.bean;

import java.util.List;

/**
 * One page of places found, and how many were found in all.
 */
public class SearchResult {
    private int total;
    private List<Place> results;

    public SearchResult(int total, List<Place> results) {
        this.total = total;
        this.results = results;
    }

    public int getTotal() {
        return total;
    }

    public List<Place> getResults() {
        return results;
    }

    /**
     * One place: its feature name, its first address line (null if it has none), and its
     * coordinates as decimal text.
     */
    public static class Place {
        String name;
        String address;
        String latitude;
        String longitude;

        public Place(String name, String address, String latitude, String longitude) {
            this.name = name;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
