/*
 * A bean for one display item: text, an image URL, a link URL and free-form type/value strings.
 * Lists of these order by the sort field through compareTo. Every String starts as null and no
 * setter checks its value.
 */
package com.qualaro.data;

/**
 * One item of a slider, smart banner, blog, category grid, simple list or dynamic-object page.
 * Sorted by sort.
 */
public class BlogItem implements Comparable<BlogItem> {
    private String title;
    private String subtitle;
    private String imageUrl;
    private String linkUrl;
    private String value;
    private String type;
    /**
     * Defaults to 0, so items whose sort is never set share one rank.
     */
    private int sort;

    @Override
    public int compareTo(BlogItem other) {
        // Ascending order. A tie returns 0, and a stable sort such as Collections.sort keeps the
        // input order for equal sort values.
        return Integer.compare(sort, other.sort);
    }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getSubtitle() { return subtitle; }

    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    public String getImageUrl() { return imageUrl; }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public String getLinkUrl() { return linkUrl; }

    public void setLinkUrl(String linkUrl) { this.linkUrl = linkUrl; }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public void setSort(int sort) { this.sort = sort; }
}
