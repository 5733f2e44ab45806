/*
 * A horizontal product list filled by setData, which installs a horizontal
 * CustomLinearLayoutManager and a new HorizontalProductAdapter on each call. The one-argument
 * constructor routes taps through GestureItemTouchListener to the ItemClickListener set with
 * setOnItemClickedListener. The XML constructors register no tap handling.
 */
package com.qualaro.horizontalview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qualaro.data.Product;

import java.util.List;

public class HorizontalRecyclerView extends RecyclerView {
    HorizontalProductAdapter adapter;
    Context context;
    private ItemClickListener itemClickListener;
    CustomLinearLayoutManager layoutManager;
    public HorizontalRecyclerView(Context context) {
        super(context);
        this.context = context;
        // Reads itemClickListener at tap time, so whatever setOnItemClickedListener last stored
        // receives the position.
        this.addOnItemTouchListener(new GestureItemTouchListener(context, new GestureItemTouchListener.TapListener() {
            @Override
            public void onItemClick(View childView, int position) {
                itemClickListener.onItemClicked(position);
            }
        }));
        this.setOnItemClickedListener(new HorizontalRecyclerView.ItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // While no caller has set a listener, this one is the field and a tap does nothing.
                if(itemClickListener!=null && itemClickListener!=this)
                    itemClickListener.onItemClicked(position);
            }
        });
        // Nested scrolling is turned off only for views made by this constructor.
        this.setNestedScrollingEnabled(false);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setData(List<Product> products, int placeholderResId){
        // Each call adds one more touch listener, which never intercepts because it always returns
        // false, and replaces the layout manager and adapter.
        this.setHasFixedSize(true);
        this.addOnItemTouchListener(new OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                int action = e.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                return false;
            }
            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        layoutManager = new CustomLinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        // Auto-measure lets the list size itself to its items when its dimensions wrap content.
        layoutManager.setAutoMeasureEnabled(true);
        this.setLayoutManager(layoutManager);
        // The adapter holds the given list by reference rather than a copy.
        adapter = new HorizontalProductAdapter(context, products,placeholderResId);
        this.setAdapter(adapter);

    }
    public interface ItemClickListener{
        void onItemClicked(int position);
    }
    public void setOnItemClickedListener(ItemClickListener listener){
        this.itemClickListener = listener;
    }
}
