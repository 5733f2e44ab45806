/*
 * Binds a list of Address records into reusable ListView rows, each showing the address fields, an
 * edit button, a delete button and a check image that marks the selected row. getView inflates a
 * row once and caches its child views in a ViewHolder tag. On every bind it refills the texts and
 * re-attaches click handlers tied to the current position. The selected position is shared state:
 * a row tap stores it, reports it, and calls notifyDataSetChanged so every visible row redraws its
 * check image. The handlers call the three listeners without null checks, so all three must be set
 * before any tap.
 */
package com.qualaro.verticallistmodule.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaro.data.Address;
import com.qualaro.customviews.FontTextView;
import com.qualaro.verticallistmodule.R;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<Address> addressArrayList;
    private OnButtonClickedListener onEditButtonClickedListener;
    private OnButtonClickedListener onDeleteButtonClickedListener;
    private OnButtonClickedListener onAddressSelectedListener;
    private Context mContext;
    /**
     * -1 means no row is selected, and since no position equals -1, every row shows the unselected
     * image until a tap or setSelectedIndex changes it. It is an Integer but is unboxed for
     * comparison in getView, so it must never be set to null.
     */
    private Integer selectedIndex = -1;

    public AddressAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        mContext = context;
        addressArrayList = new ArrayList<>();
    }

    public Integer getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Works only after a selection has been made. At the initial -1, or at an index past the end
     * after the source shrinks, List.get throws IndexOutOfBoundsException.
     */
    public Address getSelectedAddress(){
        return addressArrayList.get(selectedIndex);
    }

    /**
     * Only stores the value; the check images change on the next bind, so rows already on screen
     * need notifyDataSetChanged afterwards.
     */
    public void setSelectedIndex(Integer selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return addressArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return addressArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // child lookups are done once and stored in the tag. A recycled row gets its ViewHolder
        // back from the tag instead.
        if (convertView == null) {
            // use layoutInflater for inflating our custom layout.
            convertView = layoutInflater.inflate(R.layout.template_address, null);
            viewHolder = new ViewHolder();

            //get views references.
            viewHolder.userName = (FontTextView) convertView.findViewById(R.id.name_textview);
            viewHolder.userAddress1 = (FontTextView) convertView.findViewById(R.id.address1_textview);
            viewHolder.userAddress2 = (FontTextView) convertView.findViewById(R.id.address2_textview);
            viewHolder.userCity = (FontTextView) convertView.findViewById(R.id.city_textview);
            viewHolder.userCountry = (FontTextView) convertView.findViewById(R.id.country_textview);
            viewHolder.userState = (FontTextView) convertView.findViewById(R.id.state_textview);
            viewHolder.userPhone = (FontTextView) convertView.findViewById(R.id.phonenumber_textview);
            viewHolder.userPincode = (FontTextView) convertView.findViewById(R.id.pincode_textview);
            viewHolder.addressLayout = (LinearLayout) convertView.findViewById(R.id.address_layout);
            viewHolder.editButton = (Button) convertView.findViewById(R.id.edit_button);
            viewHolder.deleteButton = (Button) convertView.findViewById(R.id.delete_button);
            viewHolder.checkImage = (ImageView) convertView.findViewById(R.id.check_imageview);

            convertView.setTag(viewHolder);
        } else {
            //recycle existing view if passed as parameter
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Address address = addressArrayList.get(position);

        viewHolder.userName.setText(address.getName());
        viewHolder.userAddress1.setText(address.getAddress1());
        // A null address2 hides its line. The else branch must restore VISIBLE, because a recycled
        // row may have been hidden while showing an earlier address.
        if(address.getAddress2() == null){
            viewHolder.userAddress2.setVisibility(View.GONE);
        }else{
            viewHolder.userAddress2.setVisibility(View.VISIBLE);
            viewHolder.userAddress2.setText(address.getAddress2());
        }
        viewHolder.userCity.setText(address.getCity());
        viewHolder.userCountry.setText(address.getCountry());
        viewHolder.userState.setText(address.getState());
        viewHolder.userPhone.setText(address.getPhoneNumber());
        // The postal code is an object converted to text here, so an Address with a null postal
        // code throws a NullPointerException.
        viewHolder.userPincode.setText(address.getPostalCode().toString());

        // Handlers are replaced on every bind; otherwise a recycled row would report the position
        // it was first bound to.
        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditButtonClickedListener.onEditButtonClicked(position);
            }
        });

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteButtonClickedListener.onDeleteButtonClicked(position);
            }
        });

        // The comparison is numeric after unboxing. For example, selectedIndex 2 marks only the
        // row at position 2 as selected.
        if(selectedIndex == position){
            viewHolder.checkImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_address_selected));
        }else{
            viewHolder.checkImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_address_unselected));
        }

        viewHolder.addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is stored before the listener runs, so a listener that calls
                // getSelectedAddress sees the tapped row. notifyDataSetChanged then rebinds every
                // row, which clears the previous check image.
                selectedIndex = position;
                onAddressSelectedListener.onAddressSelected(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Caches child views per row so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        TextView userName,
                userAddress1,
                userAddress2,
                userCity,
                userCountry,
                userState,
                userPincode,
                userPhone;
        LinearLayout addressLayout;
        Button editButton, deleteButton;
        ImageView checkImage;
    }

    /**
     * Keeps the caller's list itself and does not notify, so the caller must call
     * notifyDataSetChanged, as AddressListView.setSource does. selectedIndex is kept from the old
     * list.
     */
    public void updateSource(List<Address> source) {
        addressArrayList = source;
    }

    /* SETTERS */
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

    /* DEFINING CLICK INTERFACES */
    public interface OnButtonClickedListener {
        void onEditButtonClicked(int position);

        void onDeleteButtonClicked(int position);

        void onAddressSelected(int position);
    }
}
