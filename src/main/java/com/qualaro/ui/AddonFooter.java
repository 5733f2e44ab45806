/*
 * Builds a store footer from one JSON object. It reads a "name" array of cards, where each card
 * has "displayText" and "name", plus top-level "phoneNumber" and "supportMail" values. The first
 * four card names are mapped to fixed drawables and shown with their texts in an inflated layout,
 * and taps on the phone and mail views start a call or an email chooser. Any exception outside the
 * per-card loop aborts the build, and because the inflated view is added last, the frame then
 * stays empty.
 */
package com.qualaro.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddonFooter extends FrameLayout {

    /**
     * Holds the card most recently read in the loop and is used only there.
     */
    JSONObject currentItem = null;
    public AddonFooter(final Context context, JSONObject footer) {
        super(context);

        // Keys must match a card's "name" exactly; an unknown name gives null here, and unboxing
        // it for setImageResource throws, so the footer ends up empty.
        HashMap<String, Integer> images = new HashMap<>();
        images.put("Free Shipping", R.drawable.shipping);
        images.put("Net Banking",R.drawable.netbanking);
        images.put("Credit/Debit", R.drawable.credit_card);
        images.put("Cash on Delivery", R.drawable.cash_on_delivery);
        images.put("Easy Returns", R.drawable.refund);
        images.put("100% Authentic/Original", R.drawable.authentic);
        images.put("Easy Exchange", R.drawable.exchange);
        images.put("International Shipping", R.drawable.ishipping);
        images.put("Visa",R.drawable.visa);
        images.put("Master", R.drawable.mastercard);
        images.put("PayPal", R.drawable.paypal);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // With a density of 2.0, dpToPx(5) is 5 * 2 + 0.5 = 10.5, which truncates to 10 pixels of
        // top margin.
        int marginPx = dpToPx(5);
        layoutParams.setMargins(0, marginPx, 0, 0);
        setLayoutParams(layoutParams);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        try{
            View view = null;

// Inflating the Layout
            view = inflater.inflate(R.layout.template_addon_footer,null);

            List<String> texts = new ArrayList<>();
            List<String> imgNames = new ArrayList<>();

            // These getters throw JSONException when a key is missing, which skips to the outer
            // catch and shows nothing.
            JSONArray cards = footer.getJSONArray("name");
            final String phoneNumber = footer.getString("phoneNumber");
            final String supportMail = footer.getString("supportMail");


            for(int i=0;i<cards.length();i++) {
                // A malformed card is skipped alone: "name" is read before either list is appended
                // to, so texts and imgNames stay the same length.
                try{
                    currentItem = cards.getJSONObject(i);
                    String cardName = currentItem.getString("displayText");
                    imgNames.add(currentItem.getString("name"));
                    texts.add(cardName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
            TextView tv_support_mail = (TextView) view.findViewById(R.id.tv_support_mail);

            tv_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + phoneNumber));
                    // Without CALL_PHONE already granted, the tap does nothing and no permission
                    // request is made.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                        context.startActivity(callIntent);
                }
            });

            tv_support_mail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A text/plain ACTION_SEND wrapped in a chooser lets the user pick any app
                    // that can send, with the support address prefilled.
                    Intent Email = new Intent(Intent.ACTION_SEND);
                    Email.setType("text/plain");
                    Email.putExtra(Intent.EXTRA_EMAIL, new String[]{supportMail});
                    Email.putExtra(Intent.EXTRA_SUBJECT, "");
                    Email.putExtra(Intent.EXTRA_TEXT,"");
                    context.startActivity(Intent.createChooser(Email, "Send mail..."));
                }
            });


            TextView text1 = (TextView) view.findViewById(R.id.text1);
            TextView text2 = (TextView) view.findViewById(R.id.text2);
            TextView text3 = (TextView) view.findViewById(R.id.text3);
            TextView text4 = (TextView) view.findViewById(R.id.text4);

            ImageView image1 = (ImageView) view.findViewById(R.id.image1);
            ImageView image2 = (ImageView) view.findViewById(R.id.image2);
            ImageView image3 = (ImageView) view.findViewById(R.id.image3);
            ImageView image4 = (ImageView) view.findViewById(R.id.image4);

            // The layout has exactly four slots: extra cards are ignored, and fewer than four
            // valid cards throws IndexOutOfBoundsException, leaving the footer empty.
            image1.setImageResource(images.get(imgNames.get(0)));
            image2.setImageResource(images.get(imgNames.get(1)));
            image3.setImageResource(images.get(imgNames.get(2)));
            image4.setImageResource(images.get(imgNames.get(3)));

            text1.setText(texts.get(0));
            text2.setText(texts.get(1));
            text3.setText(texts.get(2));
            text4.setText(texts.get(3));


            // The view is attached only after every slot is filled, so a failure earlier in the
            // build adds nothing.
            addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static int dpToPx(int dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel, and the density comes from
        // system metrics rather than from the view's context.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
