/*
 * A bean for one home-screen section read from JSON. The title and config are kept as raw
 * JSONObjects for callers to read. Sections order by ascending sortOrder through compareTo.
 */
package com.qualaro.data;

import org.json.JSONObject;

/**
 * One home-screen section from the add-ons JSON. The title object holds showTitle, name,
 * headerType, fontSize and fontType. Sorted by sortOrder.
 */
public class AddOn implements Comparable<AddOn> {
    private int id;
    private JSONObject title;
    /**
     * Boxed, but set to 0 at the start, so getType returns 0 and not null until setType runs.
     * setType(null) makes it null again.
     */
    private Integer type = 0;
    /**
     * Stored apart from any showTitle key inside the title JSON. Nothing here keeps the two in
     * step.
     */
    private boolean showTitle;
    private int sortOrder;
    private JSONObject config;

    @Override
    public int compareTo(AddOn other) {
        // Ascending order. Equal sortOrder values compare as 0, and a stable sort such as
        // Collections.sort keeps their input order.
        return Integer.compare(sortOrder, other.sortOrder);
    }

    public void setId(int id) { this.id = id; }

    public JSONObject getTitle() { return title; }

    public void setTitle(JSONObject title) { this.title = title; }

    /**
     * 1 slider, 2 grid, 3 horizontal lists, 4 recently viewed, 5 blog, 6 category grid,
     * 7 smart banners, 8 footer, 9 simple list; 0 for an unknown type name.
     */
    public Integer getType() { return type; }

    public void setType(Integer type) { this.type = type; }

    public boolean isShowTitle() { return showTitle; }

    public void setShowTitle(boolean showTitle) { this.showTitle = showTitle; }

    public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }

    public JSONObject getConfig() { return config; }

    public void setConfig(JSONObject config) { this.config = config; }
}
