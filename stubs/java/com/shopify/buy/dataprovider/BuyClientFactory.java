// Stand-in for the Shopify Mobile Buy SDK 1.x BuyClientFactory: makes the BuyClient of one shop.
package com.shopify.buy.dataprovider;

public class BuyClientFactory {

    /**
     * channelId and applicationName are ignored in this stub; the real factory gives them to the
     * client it builds.
     */
    public static BuyClient getBuyClient(String shopDomain, String apiKey, String channelId, String applicationName) {
        return new BuyClient(shopDomain, apiKey);
    }
}
