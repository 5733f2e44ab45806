// Stand-in for the Shopify Mobile Buy SDK 1.x Collection: only its product sort orders.
package com.shopify.buy.model;

/**
 * Only the sort orders in this stub; the real Collection also holds a collection's id, title and
 * image.
 */
public class Collection {

    public enum SortOrder {
        BEST_SELLING, TITLE_ASCENDING, TITLE_DESCENDING, PRICE_ASCENDING, PRICE_DESCENDING
    }
}
