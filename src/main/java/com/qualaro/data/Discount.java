/*
 * A bean for a quantity-based price tier. Both fields are boxed and stay null until set, so
 * readers that unbox must check first.
 */
package com.qualaro.data;

/**
 * A quantity discount: from this quantity on, one item costs the amount.
 */
public class Discount {
    private Integer quantity;
    private Float amount;

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }
}
