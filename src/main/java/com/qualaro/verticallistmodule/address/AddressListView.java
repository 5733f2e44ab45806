/*
 * Wraps AddressAdapter in a ListView that sets its own height to the summed height of all its
 * rows. The two-argument constructor, which Android uses when inflating from XML, creates the
 * adapter and installs three forwarders. These pass edit, delete and selection taps on to this
 * view's own listeners. Those listeners are read at tap time, so they may be set after
 * construction but must be set before any tap. setSource replaces the data, refreshes the adapter
 * and recomputes the height.
 */
package com.qualaro.verticallistmodule.address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qualaro.data.Address;

import java.util.List;

public class AddressListView extends ListView {

    private AddressAdapter addressAdapter;
    private Context mContext;
    private OnButtonClickedListener onEditButtonClickedListener;
    private OnButtonClickedListener onDeleteButtonClickedListener;
    /**
     * These fields use this class's own OnButtonClickedListener, which is a separate type from
     * AddressAdapter's interface of the same name.
     */
    private OnButtonClickedListener onAddressSelectedListener;

    public AddressListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public AddressListView(Context context) {
        super(context);
        this.mContext = context;
        addressAdapter = new AddressAdapter(mContext);
    }

    public AddressListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        addressAdapter = new AddressAdapter(mContext);
        // Each forwarder fills in only the callback matching the adapter slot it is installed in
        // and leaves the other two empty, since the adapter calls each slot only through its own
        // method.
        addressAdapter.setOnAddressSelectedListener(new AddressAdapter.
                OnButtonClickedListener() {
            @Override
            public void onEditButtonClicked(int position) {
                //not in use
            }

            @Override
            public void onDeleteButtonClicked(int position) {
                //not in use
            }

            @Override
            public void onAddressSelected(int position) {
                onAddressSelectedListener.onAddressSelected(position);
            }
        });
        addressAdapter.setOnDeleteButtonClickedListener(new AddressAdapter.
                OnButtonClickedListener() {
            @Override
            public void onEditButtonClicked(int position) {
                //not in use
            }

            @Override
            public void onDeleteButtonClicked(int position) {
                onDeleteButtonClickedListener.onDeleteButtonClicked(position);
            }

            @Override
            public void onAddressSelected(int position) {
                //not in use
            }
        });
        addressAdapter.setOnEditButtonClickedListener(new AddressAdapter.
                OnButtonClickedListener() {
            @Override
            public void onEditButtonClicked(int position) {
                onEditButtonClickedListener.onEditButtonClicked(position);
            }

            @Override
            public void onDeleteButtonClicked(int position) {
                //not in use
            }

            @Override
            public void onAddressSelected(int position) {
                //not in use
            }
        });
        setAdapter(addressAdapter);
    }

    /**
     * Builds a fresh row for each position with a null convertView and measures it unconstrained.
     * It then adds up the row heights plus one divider between each pair. For example, three 120px
     * rows with a 2px divider give 360 + 2*2 = 364px, and an empty list gives 0 because max(-1, 0)
     * is 0. Returns true whenever an adapter is set. getLayoutParams must not be null, so the view
     * needs layout params, such as those it receives when added to a parent.
     */
    public boolean setListViewHeightBasedOnItems() {
        boolean itemsFit = false;
        //total height of all items after measuring
        int totalItemsHeight = 0;
        ListAdapter listAdapter = getAdapter();
        if (listAdapter != null) {
            int numberOfItems = listAdapter.getCount();
            //iterate through all items
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = null;
                try {
                    // A row that throws while being built or measured is logged and skipped, so
                    // its height is left out of the total.
                    item = listAdapter.getView(itemPos, null, this);
                    // measure with unspecified size before reading the height
                    item.measure(0, 0);
                    //Add item height to total height
                    totalItemsHeight += item.getMeasuredHeight();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //Get total height of all item dividers.
            int totalDividersHeight = getDividerHeight() *
                    Math.max(numberOfItems - 1, 0);
            // final height of ListView after measuring
            // deliberately overriding original value
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = totalItemsHeight + totalDividersHeight;
            setLayoutParams(layoutParams);
            requestLayout();
            itemsFit = true;
        }
        return itemsFit;
    }

    /**
     * The order matters. The adapter must hold the new list before it is notified, and the height
     * is measured last so it counts the new rows. setItemsCanFocus(true) lets focusable views
     * inside rows, such as the buttons, take focus.
     */
    public void setSource(List<Address> source) {
        addressAdapter.updateSource(source);
        addressAdapter.notifyDataSetChanged();
        setItemsCanFocus(true);
        setListViewHeightBasedOnItems();
    }

    public void setOnEditButtonClickedListener(
            OnButtonClickedListener clickedListener) {
        this.onEditButtonClickedListener = clickedListener;
    }

    public void setOnDeleteButtonClickedListener(
            OnButtonClickedListener clickedListener) {
        this.onDeleteButtonClickedListener = clickedListener;
    }

    public void setOnAddressSelectedListener(
            OnButtonClickedListener clickedListener) {
        this.onAddressSelectedListener = clickedListener;
    }

    public interface OnButtonClickedListener {
        void onEditButtonClicked(int position);

        void onDeleteButtonClicked(int position);

        void onAddressSelected(int position);
    }
}
