/*
 * A mutable bean for an order: its number, total, shipping address and items. Each setter stores
 * its argument as given, with no check and no copy.
 */
package com.qualaro.data;

import java.util.List;

/**
 * An order: its number, total, shipping address and items. Every field is null until set,
 * including total, so reading it needs a null check.
 */
public class Order {
    private String orderNumber;
    private Float total;
    private Address shippingAddress;
    /**
     * The list passed to setItems is kept itself, so later changes to it show through getItems.
     */
    private List<Product> items;

    public Address getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(Address shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getOrderNumber() {
        return this.orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public List<Product> getItems() {
        return this.items;
    }

    public void setItems(List<Product> items) {
        this.items = items;
    }

    public Float getTotal() {
        return this.total;
    }

    public void setTotal(Float total) {
        this.total = total;
    }
}
