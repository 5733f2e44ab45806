/*
 * Review screen shown before an order is placed. It lists the items and total of the AppState
 * order, shows the shipping address, and offers cash on delivery or online payment. The complete
 * button checks the network first. Cash on delivery runs SubmitOrderTask, which posts the order
 * off the main thread, writes the returned number onto the order, stores it back in AppState, and
 * opens OrderSuccessActivity with "online_payment" false. Online payment opens the same screen
 * with the extra true. All messages go through a MessagePopup shown in parent_layout.
 */
package com.qualaro.triya.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import lib.ui.dialog.MessageDialog;
import com.qualaro.customviews.FontTextView;
import com.qualaro.data.Address;
import com.qualaro.data.AppState;
import com.qualaro.data.Order;
import com.qualaro.triya.R;
import com.qualaro.triya.adapter.OrderSummaryAdapter;
import com.qualaro.triya.data.OrderApi;
import com.qualaro.triya.utils.ViewUtils;
import com.qualaro.triya.view.MessagePopup;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSummaryActivity extends AppCompatActivity {

	FrameLayout shippingAddressLayout;
	RadioButton codRadio,onlineRadio;
	Button completeOrderButton;
    ListView itemsList;
    FontTextView totalPrice;
    Order order;
    MessagePopup popup;
    View popupView;
    FrameLayout parentLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_summary);
		shippingAddressLayout=(FrameLayout)findViewById(R.id.shipping_address_layout);
		codRadio=(RadioButton)findViewById(R.id.cod_radiobutton);
		onlineRadio=(RadioButton)findViewById(R.id.online_payment_radiobutton);
		completeOrderButton=(Button)findViewById(R.id.complete_order_button);
        itemsList=(ListView)findViewById(R.id.ordered_items_listview);
        totalPrice=(FontTextView)findViewById(R.id.total_price_textview);
        parentLayout=(FrameLayout)findViewById(R.id.parent_layout);
        popupView=findViewById(R.id.popup_view);
        // parent_layout must have a foreground drawable in the layout, or getForeground() returns
        // null here.
        parentLayout.getForeground().setAlpha(0);
        popup=new MessagePopup();
        ViewUtils.setupToolbar(this);
        order=AppState.getOrder();
        // showItems runs first, so an exception there also skips showAddress. Either failure is
        // only printed, and the screen stays usable.
        try {
            showItems();
            showAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        completeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cash on delivery places the order here; online payment leaves it to the success
                // screen, which posts it as paid.
                if(ViewUtils.isNetworkConnected(OrderSummaryActivity.this)) {
                    if (codRadio.isChecked()) {
                        placeOrder();
                    } else if (onlineRadio.isChecked()) {
                        Intent intent = new Intent(OrderSummaryActivity.this, OrderSuccessActivity.class);
                        intent.putExtra("online_payment", true);
                        startActivity(intent);
                    } else {
                        // The same popup text is shown here for no option chosen and in the else
                        // branch for no network.
                        showMessage("Message:", "Kindly select an option before adding to cart");
                    }
                }else{
                    showMessage("Message:", "Kindly select an option before adding to cart");
                }
            }
        });
	}

    /**
     * THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other AsyncTasks
     * on the default serial executor.
     */
    void placeOrder(){
        new SubmitOrderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void showItems(){
        OrderSummaryAdapter summaryAdapter = new OrderSummaryAdapter(this);
        summaryAdapter.setItems(order.getItems());
        itemsList.setAdapter(summaryAdapter);
        // A total of 249.5 appends " 249.50" after the currency string. String.format uses the
        // default locale, so some locales show a comma as the decimal separator.
        totalPrice.setText(getResources().getString(R.string.currency)+String.format(" %.2f", order.getTotal()));
        ViewUtils.setListViewHeightBasedOnChildren(itemsList);
    }

    void showAddress(){
        // A null address throws at its first getter, and onCreate's try catches the exception.
        Address address=order.getShippingAddress();
        FontTextView name=(FontTextView)findViewById(R.id.name_textview);
        FontTextView address1=(FontTextView)findViewById(R.id.address1_textview);
        FontTextView address2=(FontTextView)findViewById(R.id.address2_textview);
        FontTextView city=(FontTextView)findViewById(R.id.city_textview);
        FontTextView state=(FontTextView)findViewById(R.id.state_textview);
        FontTextView country=(FontTextView)findViewById(R.id.country_textview);
        FontTextView phone=(FontTextView)findViewById(R.id.phonenumber_textview);
        FontTextView pincode=(FontTextView)findViewById(R.id.pincode_textview);

        name.setText(address.getName());
        address1.setText(address.getAddress1());
        address2.setText(address.getAddress2());
        city.setText(address.getCity());
        state.setText(address.getState());
        country.setText(address.getCountry());
        phone.setText(address.getPhoneNumber());
        // getPostalCode() is a boxed value, so null throws here, and the try in onCreate catches it.
        pincode.setText(address.getPostalCode().toString());
    }

    void showMessage(String title,String description){
        popup.show(parentLayout, this, popupView, title, description);
        popup.setDismissListener(new MessagePopup.DismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Same flow as PlaceOrderTask in OrderSuccessActivity, but it passes false to buildOrderJson
     * and on success opens the success screen instead of drawing it.
     */
    public class SubmitOrderTask extends AsyncTask<String,Void,Void>{
        MessageDialog progressDialog;
        Order order;
        protected void onPreExecute(){
            View progressView= LayoutInflater.from(OrderSummaryActivity.this).inflate(R.layout.template_progress_wheel,null);
            FontTextView messageView=(FontTextView)progressView.findViewById(R.id.loading_textview);
            messageView.setText("Completing your order. Please don't press back key or exit the app");
            progressDialog=new MessageDialog(OrderSummaryActivity.this).setContentView(progressView);
            progressDialog.show();
            super.onPreExecute();
        }
        protected Void doInBackground(String... params) {
            String orderString= OrderApi.buildOrderJson(OrderSummaryActivity.this.order,false).toString();
            // Writes the full order JSON to the debug log under the tag "Hello".
            Log.d("Hello",orderString);
            JSONObject result=OrderApi.postOrder(orderString);
            if(result!=null){
                // The task's order field is only a success flag. It stays non-null only when the
                // response parsed and "order_number" was found, and the number goes onto the
                // activity's order.
                this.order=new Order();
                try {
                    JSONObject orderResult=result.getJSONObject("order");
                    OrderSummaryActivity.this.order.setOrderNumber(orderResult.getString("order_number"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    order = null;
                }
            }else{
                order=null;
            }
            return null;
        }
        /**
         * The progress dialog is dismissed in both branches before anything else is shown. On
         * failure, the user stays on this screen with a popup.
         */
        protected void onPostExecute(Void result){
            if(order!=null){
                progressDialog.dismiss();
                Intent intent=new Intent(OrderSummaryActivity.this,OrderSuccessActivity.class);
                intent.putExtra("online_payment",false);
                // The order is stored in AppState before the start because OrderSuccessActivity
                // reads it in onCreate.
                AppState.setOrder(OrderSummaryActivity.this.order);
                OrderSummaryActivity.this.startActivity(intent);
            }else{
                progressDialog.dismiss();
                popup.show(parentLayout, OrderSummaryActivity.this, popupView, "Message:", "Kindly select an option before adding to cart");
                popup.setDismissListener(new MessagePopup.DismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });
            }
        }
    }
}
