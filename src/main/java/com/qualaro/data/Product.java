/*
 * A mutable catalog-product bean with prices, options, images, tags and a cart quantity. Most
 * members store and return values as given. The logic lives in three places: compareTo orders
 * products by sortKey, and incrementQuantity and decrementQuantity step cartQuantity within a
 * range. Those steppers rely on maxQuantity and cartQuantity, which start as 0 and null.
 */
package com.qualaro.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorted by sortKey as a plain case-sensitive string, so "10" sorts before "9". Unset keys are ""
 * and sort first. setSortKey(null) makes comparison throw.
 */
public class Product implements Comparable {
    /**
     * Product implements the raw Comparable, so compareTo takes Object and casts it. Passing
     * anything that is not a Product throws ClassCastException, and passing null throws
     * NullPointerException inside compareBySortKey.
     */
    @Override
    public int compareTo(Object obj) {
        return compareBySortKey((Product) obj);
    }

    private List<String> categoryNames;

    private String model;
    private String weight;
    private String variantId;
    private String link;
    private String category;
    private boolean inStock;
    private boolean hasOptions;
    /**
     * Starts as the empty string and not null, so comparing products whose key was never set works
     * and puts them first.
     */
    private String sortKey = "";
    private List<String> galleryUrls;
    private List<String> sizes;
    private String permalink;
    private Float regularPrice;
    /**
     * quantity and salePrice default to zero. price and regularPrice stay null until set.
     */
    private Integer quantity = 0;
    private Float salePrice = 0.0f;
    private List<String> tags;
    private boolean selected = false;
    private Integer pageLimit = 10;
    private String optionSummary;
    private Integer startIndex = 0;
    private Float price;
    private String productId;
    private String name;
    private String vendor;
    private String imageUrl;
    private String description;
    /**
     * Boxed and null until setCartQuantity runs. Both steppers unbox it.
     */
    private Integer cartQuantity;
    /**
     * 0 means no limit has been set yet. incrementQuantity turns it into 10 the first time it
     * runs.
     */
    private Integer maxQuantity = 0;
    private List<ProductOption> options;
    /**
     * Holds Discount entries, each a quantity threshold with a per-item amount.
     */
    private List<Discount> variants;
    /**
     * Holds ProductImage entries, which are name/value pairs. addImage creates the list when it is
     * still null.
     */
    private List<ProductImage> images;
    /**
     * These lists are independent of the single price and salePrice fields. Setting one does not
     * update the other.
     */
    private List<Float> prices;
    private List<Float> salePrices;

    public List<Float> getPrices() {
        return this.prices;
    }

    public void setPrices(List<Float> prices) {
        this.prices = prices;
    }

    public List<Float> getSalePrices() {
        return this.salePrices;
    }

    public void setSalePrices(List<Float> salePrices) {
        this.salePrices = salePrices;
    }

    public boolean getHasOptions() {
        return this.hasOptions;
    }

    public void setHasOptions(boolean hasOptions) {
        this.hasOptions = hasOptions;
    }

    /**
     * Writes permalink, which is a separate field from link. getLink never reads it.
     */
    public void setPermalink(String link) {
        this.permalink = link;
    }

    public String getLink() {
        return this.link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getProductId() {
        return this.productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getSortKey() {
        return this.sortKey;
    }

    public void setSortKey(String sortKeyVal) {
        this.sortKey = sortKeyVal;
    }


    public Float getRegularPrice() {
        return this.regularPrice;
    }

    public void setRegularPrice(Float regularPrice) {
        this.regularPrice = regularPrice;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Passing null replaces the 0.0 default, and callers that unbox it then throw.
     */
    public void setSalePrice(Float salePrice) {
        this.salePrice = salePrice;
    }

    public Float getSalePrice() {
        return this.salePrice;
    }

    /**
     * quantity is separate from cartQuantity. The two steppers change only cartQuantity.
     */
    public void setQuantity(Integer quantityVal) {
        this.quantity = quantityVal;
    }

    public Integer getQuantity() {
        return this.quantity;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    /**
     * Null until setGalleryUrls runs. The list passed in is kept as given.
     */
    public List<String> getGalleryUrls() {
        return this.galleryUrls;
    }

    public void setGalleryUrls(List<String> galleryUrls) {
        this.galleryUrls = galleryUrls;
    }

    public boolean getSelected() {
        return this.selected;
    }

    public Float getPrice() {
        return this.price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public void setInStock(boolean val) {
        this.inStock = val;
    }

    public boolean getInStock() {
        return this.inStock;
    }

    public String getVendor() {
        return this.vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public Integer getCartQuantity() {
        return this.cartQuantity;
    }

    public void setCartQuantity(Integer cartQuantity) {
        this.cartQuantity = cartQuantity;
    }

    public String getWeight() {
        return this.weight;
    }

    public void setWeight(String val) {
        this.weight = val;
    }

    public String getVariantId() {
        return this.variantId;
    }

    public void setVariantId(String val) {
        this.variantId = val;
    }

    public List<ProductOption> getOptions() {
        return this.options;
    }

    /**
     * Stored in optionValues, declared further down.
     */
    public void setOptionValues(List<OptionValue> val) {
        this.optionValues = val;
    }

    public void setOptions(List<ProductOption> val) {
        this.options = val;
    }

    public List<ProductImage> getImages() {
        return this.images;
    }

    public void setImages(List<ProductImage> images) {
        this.images = images;
    }

    /**
     * Creates the list on first add. setImages(null) resets it.
     */
    public void addImage(ProductImage img) {
        if (this.images == null) {
            this.images = new ArrayList<>();
        }
        this.images.add(img);
    }

    /**
     * Creates the list on first add.
     */
    public void addTag(String val) {
        if (tags == null) {
            tags = new ArrayList<>();
        }
        this.tags.add(val);
    }

    public String getOptionSummary() { return this.optionSummary; }

    public void setOptionSummary(String val) { this.optionSummary = val; }

    public List<String> getCategoryNames() {
        return this.categoryNames;
    }

    public void setCategoryNames(List<String> catg) { this.categoryNames = catg; }

    public List<String> getSizes() { return this.sizes; }

    public void setSizes(List<String> sizes) { this.sizes = sizes; }

    public String getModel() { return this.model; }

    public void setModel(String model) { this.model = model; }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<Discount> getVariants() {
        return this.variants;
    }
    public void setVariants(List<Discount> val) {
        this.variants = val;
    }
    private List<OptionValue> optionValues;

    /**
     * Returns 0 until incrementQuantity or setMaxQuantity changes it. After setMaxQuantity(null),
     * incrementQuantity throws when it unboxes the field for the 0 check.
     */
    public Integer getMaxQuantity() {return this.maxQuantity;}
    public void setMaxQuantity(Integer val) {this.maxQuantity = val;}

    /**
     * Steps cartQuantity, not quantity. A maxQuantity of 0 is replaced by 10 on the first call, and
     * that value persists. Example: with max 10, cartQuantity 9 goes to 10 and returns true, and the
     * next call returns false. Only equality is checked, so a cartQuantity already above max keeps
     * rising. A null cartQuantity throws.
     */
    public boolean incrementQuantity() {
        boolean ret = true;
        if (maxQuantity == 0) {
            maxQuantity = 10;
        }
        // equals compares the two Integers by value. With ==, two boxed Integers above the small
        // cached range would compare by reference and could miss a match.
        if (maxQuantity.equals(this.cartQuantity)) {
            ret = false;
        } else {
            this.cartQuantity++;
        }
        return ret;
    }

    /**
     * 1 is the floor. cartQuantity 2 goes to 1 and returns true, and the next call returns false. Only
     * equality with 1 is checked. A null cartQuantity throws on unboxing.
     */
    public boolean decrementQuantity() {
        boolean ret = true;
        // The int literal makes Java unbox cartQuantity, so this is a value comparison. A
        // cartQuantity of 0 goes to -1 and keeps falling on later calls.
        if (this.cartQuantity == 1) {
            ret = false;
        } else {
            this.cartQuantity--;
        }
        return ret;
    }

    /**
     * String.compareTo orders by UTF-16 code units, so "Z" sorts before "a". A null argument or a
     * null sortKey throws NullPointerException.
     */
    public int compareBySortKey(Product s) { return this.sortKey.compareTo(s.sortKey); }
}
