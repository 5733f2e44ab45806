/*
 * A category record that can also act as a tree node through its children list. Flat rows are
 * filled by setters after the no-arg constructor, and trees are built with addChild or the
 * three-argument constructor. Categories order by ascending sort.
 */
package com.qualaro.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A DisplayCategory row (a node of the category tree) or a PromotedCategory row. Sorted by sort.
 */
public class Category implements Comparable<Category> {
    private String categoryId;
    private String name;
    private String alias;
    private String type;
    private String value;
    private String description;
    private String image;
    private String parentId;
    private int sort;
    private boolean active;
    private int productCount;
    private boolean showTitle;
    /**
     * Starts as an empty list, so getChildren and addChild work on any category made with the
     * no-arg constructor.
     */
    private List<Category> children = new ArrayList<>();

    /**
     * Leaves every field at its default: null strings, 0 counts, false flags and an empty children
     * list.
     */
    public Category() {
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show up here. A null
     * list makes getChildren return null and addChild throw.
     */
    public Category(String categoryId, String name, List<Category> children) {
        this.categoryId = categoryId;
        this.name = name;
        this.children = children;
    }

    @Override
    public int compareTo(Category other) {
        // Ascending by sort. Equal values compare as 0, so a stable sort keeps their input order.
        return Integer.compare(sort, other.sort);
    }

    public String getCategoryId() { return categoryId; }

    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    /**
     * The handle that a "collections/<handle>" link matches.
     */
    public String getAlias() { return alias; }

    public void setAlias(String alias) { this.alias = alias; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    /**
     * For a "grid" category, the page of DynamicObject rows it opens.
     */
    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }

    public void setDescription(String description) { this.description = description; }

    public void setImage(String image) { this.image = image; }

    public String getParentId() { return parentId; }

    public void setParentId(String parentId) { this.parentId = parentId; }

    public int getSort() { return sort; }

    public void setSort(int sort) { this.sort = sort; }

    public boolean isActive() { return active; }

    public void setActive(boolean active) { this.active = active; }

    public int getProductCount() { return productCount; }

    public void setProductCount(int productCount) { this.productCount = productCount; }

    public void setShowTitle(boolean showTitle) { this.showTitle = showTitle; }

    /**
     * Returns the live list, so a caller who adds or removes entries changes this category's tree.
     */
    public List<Category> getChildren() { return children; }

    /**
     * Appends with no check for duplicates or cycles. The same child added twice appears twice.
     */
    public void addChild(Category child) { children.add(child); }
}
