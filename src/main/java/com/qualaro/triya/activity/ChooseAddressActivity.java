/*
 * Lets the shopper pick a saved shipping address for the Order that CartActivity stored in
 * AppState, or add, edit or delete addresses. Addresses are read from the database into addresses
 * and bound to the list view; the list view reports select, edit and delete events through three
 * listener registrations. selectedIndex records the current choice, and Done copies that address
 * into the order before opening OrderSummaryActivity. Addresses are reloaded on every resume, so
 * changes made in UserDetailsActivity appear on return.
 */
package com.qualaro.triya.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualaro.data.Address;
import com.qualaro.data.AppState;
import com.qualaro.triya.R;
import com.qualaro.triya.database.CartRepository;
import com.qualaro.triya.database.NotificationDbHelper;
import com.qualaro.triya.utils.ViewUtils;
import com.qualaro.triya.view.MessagePopup;
import com.qualaro.verticallistmodule.address.AddressAdapter;
import com.qualaro.verticallistmodule.address.AddressListView;
import lib.ui.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class ChooseAddressActivity extends AppCompatActivity {
    NotificationDbHelper database;
    AddressListView addressListView;
    List<Address> addresses;
    Button newAddressButton;
    Button doneButton;
    MessagePopup popup;
    FrameLayout parentLayout;
    View popupView;
    /**
     * Position of the chosen address in addresses; -1 means none is chosen, and Done then shows a
     * warning instead of continuing.
     */
    int selectedIndex=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);
        addressListView = (AddressListView)findViewById(R.id.address_list);
        newAddressButton = (Button)findViewById(R.id.new_address_button);
        doneButton = (Button)findViewById(R.id.done_button);
        setupToolbar();
        database = new NotificationDbHelper(this);
        initAddressList();
        loadAddresses();
        popup = new MessagePopup();
        parentLayout =(FrameLayout) findViewById(R.id.parent_layout);
        popupView = findViewById(R.id.popup_view);
        // Sets the parent's foreground fully transparent when the screen opens.
        parentLayout.getForeground().setAlpha(0);
        newAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The "New User" extra marks a fresh address, unlike the edit path, which puts
                    // the address in AppState and sends no extra.
                    Intent orderPaymentIntent = new Intent(ChooseAddressActivity.this, UserDetailsActivity.class);
                    orderPaymentIntent.putExtra("userDetail","New User");
                    startActivity(orderPaymentIntent);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedIndex != -1) {
                    // AppState.getOrder() must already hold the Order that CartActivity set before
                    // opening this screen.
                    AppState.getOrder().setShippingAddress(addresses.get(selectedIndex));
                    Intent orderPaymentIntent = new Intent(ChooseAddressActivity.this, OrderSummaryActivity.class);
                    startActivity(orderPaymentIntent);
                }else{
                    showPopup("Warning:","Kindly choose an address.");
                }
            }
        });
        // Each of the three registrations fills in only the callback for its own event and leaves
        // the other two empty.
        addressListView.setOnAddressSelectedListener(new AddressListView.OnButtonClickedListener() {

            @Override
            public void onDeleteButtonClicked(int position) {

            }

            @Override
            public void onEditButtonClicked(int position) {

            }

            @Override
            public void onAddressSelected(final int position) {
                selectedIndex = position;
            }
        });

        addressListView.setOnEditButtonClickedListener(new AddressListView.OnButtonClickedListener() {

            @Override
            public void onDeleteButtonClicked(int position) {

            }

            @Override
            public void onEditButtonClicked(int position) {
                // The edited address is passed through AppState, not through the Intent.
                AppState.setEditedAddress(addresses.get(position));
                Intent orderPaymentIntent = new Intent(ChooseAddressActivity.this, UserDetailsActivity.class);
                startActivity(orderPaymentIntent);
            }

            @Override
            public void onAddressSelected(int position) {

            }
        });

        addressListView.setOnDeleteButtonClickedListener(new AddressListView.OnButtonClickedListener() {

            @Override
            public void onDeleteButtonClicked(final int position) {
                final MessageDialog dialog = new MessageDialog(ChooseAddressActivity.this);
                dialog.setMessage("Are you sure you want to remove the address from your saved list?");
                dialog.setTitle("Warning:");

                // The positive button is labelled "No" and only dismisses; the deletion runs from
                // the negative button labelled "Yes".
                dialog.setPositiveButton("No", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.setNegativeButton("Yes", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The row is removed from memory only after the database reports success,
                        // and the selection is cleared because later rows move up one place.
                        if(CartRepository.deleteAddress(addresses.get(position).getId(),database))
                        {
                            addresses.remove(position);
                            // The rows move up, so no address stays chosen.
                            selectedIndex = -1;
                            ((AddressAdapter) addressListView.getAdapter()).setSelectedIndex(-1);
                            showPopup("Message:","Details deleted successfully");
                            addressListView.setSource(addresses);
                        }else{
                            Log.d("Error:","Deleting address");
                        }
                    }
                });
                dialog.show();
            }

            @Override
            public void onEditButtonClicked(int position) {

            }

            @Override
            public void onAddressSelected(int position) {

            }
        });
    }

    @Override
    protected void onPostResume() {
        // Reloads on every resume; with the load in onCreate, the first start reads the addresses
        // twice.
        loadAddresses();
        super.onPostResume();
    }

    void initAddressList(){
        addresses = new ArrayList<>();
    }

    public void loadAddresses(){
        // Replaces the whole list from the repository and rebinds it, so any earlier in-memory
        // list is dropped.
        addresses = CartRepository.getAddresses("",database);
        addressListView.setSource(addresses);
    }

    void showPopup(String titleText, String messageText){
        popup.show(parentLayout,this,popupView,titleText,messageText);
        popup.setDismissListener(new MessagePopup.DismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Uses the toolbar as the action bar with its built-in title hidden and a back icon that calls
     * onBackPressed; errors while setting up the action bar are printed and skipped.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        TextView toolbarTitleTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        try {
            setSupportActionBar(toolbar);
            toolbarTitleTextView.setTextColor(Color.WHITE);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        toolbar.setNavigationIcon(R.mipmap.ic_action_back_dark);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseAddressActivity.this.onBackPressed();
            }
        });
        ViewUtils.setStatusBarColor(ChooseAddressActivity.this, getResources().getColor(R.color.primary_color_dark));
    }
}
