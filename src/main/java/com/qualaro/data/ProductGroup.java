/*
 * Pairs a named list of products with an integer sort key, so groups can be ordered by that key.
 */
package com.qualaro.data;

import java.util.List;

public class ProductGroup implements Comparable {
    @Override
    public int compareTo(Object obj) {
        // Comparable is used raw, so an argument that is not a ProductGroup throws
        // ClassCastException.
        return compareByOrder((ProductGroup) obj);
    }
    private String name;
    private List<Product> products;
    /**
     * Defaults to 0, so groups made with the no-arg constructor tie with each other; a null passed
     * to the three-arg constructor makes compareByOrder throw NullPointerException.
     */
    private Integer order = 0;
    public ProductGroup() {
    }

    public ProductGroup(String name, List<Product> products, Integer order) {
        this.name = name;
        this.products = products;
        this.order = order;
    }

    public String getName() {
        return this.name;
    }

    public List<Product> getProducts() {
        return this.products;
    }

    public int compareByOrder(ProductGroup s) {
        // Sorts ascending: orders 1 and 3 give a negative result, so the group with order 1 comes
        // first.
        return this.order.compareTo(s.order);
    }
}
