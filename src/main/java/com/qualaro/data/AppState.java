/*
 * Keeps the objects that screens hand to each other, such as the chosen category, product, order,
 * edited address, category list, footers, add-on JSON and currency symbol, in static fields. One
 * screen calls a setter and another reads the value back with the getter. Stored references are
 * shared as-is, never copied, and every value stays null until set. Nothing is synchronized.
 */
package com.qualaro.data;

import java.util.List;

public class AppState {
    /**
     * Unlike the others, this field is public, so code can change it directly without going
     * through setSelectedCategory.
     */
    public static Category selectedCategory;
    private static Order order;
    private static List<Category> categories;
    private static Product selectedProduct;
    private static Address editedAddress;
    private static List<AddOn> footers;
    private static String addOnsJson;
    private static String currencySymbol;

    public static String getCurrencySymbol() {
        return currencySymbol;
    }

    public static void setCurrencySymbol(String currencySymbol) {
        AppState.currencySymbol = currencySymbol;
    }

    public static String getAddOnsJson() {
        return addOnsJson;
    }

    public static void setAddOnsJson(String addOnsJson) {
        AppState.addOnsJson = addOnsJson;
    }

    public static List<AddOn> getFooters() { return footers; }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * through getFooters.
     */
    public static void setFooters(List<AddOn> footruList) { footers = footruList; }

    public static Category getSelectedCategory() {
        return selectedCategory;
    }

    public static void setSelectedCategory(Category selectedCategory) {
        AppState.selectedCategory = selectedCategory;
    }

    public static Order getOrder() { return order; }

    /**
     * Replaces the current order outright, and passing null clears it.
     */
    public static void setOrder(Order val) {
        AppState.order = val;
    }

    public static Address getEditedAddress() {
        return editedAddress;
    }

    public static void setEditedAddress(Address editedAddress) {
        AppState.editedAddress = editedAddress;
    }


    public static Product getSelectedProduct() {
        return selectedProduct;
    }

    public static void setSelectedProduct(Product selectedProduct) {
        AppState.selectedProduct = selectedProduct;
    }


    public static List<Category> getCategories() {
        return categories;
    }

    public static void setCategories(List<Category> categories) {
        AppState.categories = categories;
    }

}
