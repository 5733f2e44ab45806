package com.qualaro.triya;

import android.content.Intent;

import com.qualaro.triya.activity.ProductDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest extends AppHarness {
    private ProductDetailsActivity open(String platform, String id) throws Exception {
        loadStore(platform);
        ProductDetailsActivity screen = start(new Intent(context, ProductDetailsActivity.class).putExtra("productId", id));
        settle(3000);
        return screen;
    }

    @Test
    public void explore() throws Exception {
        System.out.println("WOO\n" + describe(open("WooCommerce", "101")));
    }

    @Test
    public void exploreShopify() throws Exception {
        System.out.println("SHOP\n" + describe(open("Shopify", "102")));
    }
}
