/*
 * Confirms a placed order, and for online payment first posts the order itself. onCreate reads the
 * order from AppState and the "online_payment" extra. When the extra is true, it runs
 * PlaceOrderTask and shows the details only after the post returns; otherwise it shows them at
 * once. showOrderDetails inflates the layout, lists the items, and reports completion to
 * AnalyticsTracker. While the task runs, the completing flag makes the back key do nothing.
 * Otherwise, back and the done button both clear the cart and return to HomeActivity.
 */
package com.qualaro.triya.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import lib.ui.dialog.MessageDialog;
import com.qualaro.customviews.FontTextView;
import com.qualaro.data.AppState;
import com.qualaro.data.Order;
import com.qualaro.data.Product;
import com.qualaro.triya.R;
import com.qualaro.triya.adapter.OrderSummaryAdapter;
import com.qualaro.triya.data.OrderApi;
import com.qualaro.triya.database.CartRepository;
import com.qualaro.triya.database.NotificationDbHelper;
import com.qualaro.triya.utils.AnalyticsTracker;
import com.qualaro.triya.utils.ViewUtils;
import com.qualaro.triya.view.MessagePopup;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSuccessActivity extends AppCompatActivity {

    Order order;
    boolean completing=false;
    MessagePopup popup;
    View popupView;
    FrameLayout parentLayout;
    String paymentMethod="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() returns null when the intent has no extras. Both launches in
        // OrderSummaryActivity set "online_payment", which keeps the next line from throwing.
        Bundle bundle=getIntent().getExtras();
        order=AppState.getOrder();
        if(bundle.getBoolean("online_payment", false)){
            paymentMethod="Online Payment";
            // No content view is set until showOrderDetails runs, so only the progress dialog is
            // visible during the post.
            new PlaceOrderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
            paymentMethod="Cash On Delivery";
            showOrderDetails();
        }

    }
    @Override
    public void onBackPressed() {
        if(!completing){
            returnHome();
        }
    }

    private void showOrderDetails(){
        setContentView(R.layout.activity_order_success);
        ViewUtils.setupToolbar(this);
        Button doneButton=(Button)findViewById(R.id.done_button);
        TextView orderNumber=(TextView)findViewById(R.id.order_number_textview);
        ListView itemsList=(ListView)findViewById(R.id.ordered_items_listview);
        popup=new MessagePopup();
        parentLayout=(FrameLayout)findViewById(R.id.parent_layout);
        popupView=findViewById(R.id.popup_view);
        // parent_layout must have a foreground drawable in the layout, or getForeground() returns
        // null here.
        parentLayout.getForeground().setAlpha(0);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnHome();
            }
        });
        // An order number of 1042 shows as "#1042".
        orderNumber.setText("#" + order.getOrderNumber());
        OrderSummaryAdapter summaryAdapter = new OrderSummaryAdapter(this);
        summaryAdapter.setItems(order.getItems());
        itemsList.setAdapter(summaryAdapter);
        ViewUtils.setListViewHeightBasedOnChildren(itemsList);
        // Builds a comma list of vendors for analytics. Vendors "A" and "B" give "A, B, ", and
        // removing the final character leaves "A, B,". An order with no items makes
        // deleteCharAt(-1) throw.
        StringBuilder productNames=new StringBuilder();
        for(Product product:order.getItems()){
            productNames.append(product.getVendor()+", ");
        }
        productNames.deleteCharAt(productNames.length()-1);

        AnalyticsTracker.trackOrderCompleted(productNames.toString(),paymentMethod,order.getOrderNumber(),order.getTotal().toString());
    }
    /**
     * A failure while clearing the cart is only printed, and navigation home still happens.
     */
    private void returnHome(){
        try {
            NotificationDbHelper store = new NotificationDbHelper(this);
            CartRepository.clearCart(store);
        }catch(Exception e){
            e.printStackTrace();
        }
        Intent intent=new Intent(this,HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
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
     * Posts the order with true as the second argument of buildOrderJson, where SubmitOrderTask
     * passes false.
     */
    public class PlaceOrderTask extends AsyncTask<String,Void,Void>{
        MessageDialog progressDialog;
        Order order;
        protected void onPreExecute(){
            // Set on the UI thread before the background work starts, so back presses are ignored
            // from this point.
            completing=true;
            View progressView= LayoutInflater.from(OrderSuccessActivity.this).inflate(R.layout.template_progress_wheel,null);
            FontTextView messageView=(FontTextView)progressView.findViewById(R.id.loading_textview);
            messageView.setText("Completing your order. Please don't press back key or exit the app");
            progressDialog=new MessageDialog(OrderSuccessActivity.this).setContentView(progressView);
            progressDialog.show();
            super.onPreExecute();
        }
        protected Void doInBackground(String... params) {
            String orderString= OrderApi.buildOrderJson(OrderSuccessActivity.this.order,true).toString();
            JSONObject result=OrderApi.postOrder(orderString);
            if(result!=null){
                // The task's own order field serves only as a success flag. It stays non-null only
                // when the response parsed and "order_number" was found, and the number itself is
                // written onto the activity's order that showOrderDetails displays.
                this.order=new Order();
                try {
                    JSONObject orderResult=result.getJSONObject("order");
                    OrderSuccessActivity.this.order.setOrderNumber(orderResult.getString("order_number"));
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
         * Either screen is started before the dialog is dismissed, and completing is cleared last
         * so back works again afterwards.
         */
        protected void onPostExecute(Void result){
            if(order!=null){
               showOrderDetails();
            }else{
                startActivity(new Intent(OrderSuccessActivity.this, OrderFailureActivity.class));
            }
            progressDialog.dismiss();
            completing=false;
        }
    }
}
