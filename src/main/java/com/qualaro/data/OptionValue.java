/*
 * A bean for one value of a product option. It holds a label, a value, pricing, an image and a
 * free-text group. DropDownVariantAdapter.bindValues shows getLabel for each value in its spinner.
 */
package com.qualaro.data;

/**
 * One selectable value within a ProductOption. price and extraPrice are boxed and stay null until
 * set, so callers that unbox must check first.
 */
public class OptionValue {
    private String description;
    private String imageUrl;
    /**
     * value and label are separate strings. The spinner shows the label only.
     */
    private String value;
    private String label;
    private Float price;
    private Float extraPrice;
    private String unit;
    /**
     * Written by setSelected. It starts false.
     */
    private boolean selected;
    private String group;

    public Float getExtraPrice() {
        return extraPrice;
    }

    /**
     * Kept separately from price. Nothing here adds the two together.
     */
    public void setExtraPrice(Float extraPrice) {
        this.extraPrice = extraPrice;
    }

    public void setSelected(boolean val) {
        selected = val;
    }



    /**
     * This class does not override equals, so list lookups such as indexOf in
     * DropDownVariantAdapter.bindValues match a value only when it is the same instance.
     */
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public String getImageUrl() {
        return imageUrl;
    }
    public void setImageUrl(String val) {
        imageUrl = val;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String val) {
        value = val;
    }
    public Float getPrice() {
        return price;
    }
    public void setPrice(Float price) {
        this.price = price;
    }

    /**
     * Free text that groups values. It is not checked against anything.
     */
    public String getGroup() {
        return this.group;
    }
    public void setGroup(String val) {
        this.group = val;
    }


    public String getUnit() {
        return unit;
    }

    public void setUnit(String val) {
        unit = val;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
