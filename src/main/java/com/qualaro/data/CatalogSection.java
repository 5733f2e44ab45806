package com.qualaro.data;

import java.util.List;

/**
 * A titled block of products. Every field is null until set, including sortOrder, so comparing by
 * it needs a null check.
 */
public class CatalogSection {
    private String title;
    private Float sortOrder; // "Section order"
    private Address category;
    private List<Product2> products;

    public Address getCategory() {
        return category;
    }

    public void setCategory(Address category) {
        this.category = category;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Product2> getProducts() {
        return this.products;
    }

    public void setProducts(List<Product2> products) {
        this.products = products;
    }

    public Float getSortOrder() {
        return this.sortOrder;
    }

    public void setSortOrder(Float sortOrder) {
        this.sortOrder = sortOrder;
    }
}
