/*
 * A FrameLayout that fills its parent and holds the inflated search template as its only child.
 * The four constructors repeat the same steps: set MATCH_PARENT params on this layout, then
 * inflate the template and add it.
 */
package com.qualaro.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SearchLayout extends FrameLayout {

            /**
             * The four-argument FrameLayout constructor needs API level 21 or higher.
             */
            public SearchLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
                super(context, attrs, defStyleAttr, defStyleRes);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
                setLayoutParams(params);
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent drops the layout_ attributes on the template's
                // root, so the child takes FrameLayout's default params, which fill this layout.
                addView(layoutInflater.inflate(R.layout.template_addons_search, null));
            }

            public SearchLayout(Context context) {
                super(context);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
                setLayoutParams(params);
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Only this constructor catches inflation errors; the failure is printed and the
                // layout is left without a child.
                try {
                    addView(layoutInflater.inflate(R.layout.template_addons_search, null));
                } catch (Exception e ) {
                    e.printStackTrace();
                }
            }

            public SearchLayout(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
                setLayoutParams(params);
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                addView(layoutInflater.inflate(R.layout.template_addons_search, null));
            }

            public SearchLayout(Context context, AttributeSet attrs) {
                super(context, attrs);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
                setLayoutParams(params);
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                addView(layoutInflater.inflate(R.layout.template_addons_search, null));
            }

}
