/*
 * Form for entering a new shipping address or editing an existing one. onCreate chooses the
 * Address object: a fresh one when the "userDetail" extra is "New User", otherwise the edited
 * address from AppState, copied into the fields, or a fresh one if there is none. Saving writes
 * every field into that object, checks the required fields, the email format and the postal code,
 * and then runs one of two paths. The edit path updates the stored address and closes the screen.
 * The new-user path saves the address, attaches it to the order and opens the order summary.
 */
package com.qualaro.triya.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.qualaro.data.Address;
import com.qualaro.data.AppState;
import com.qualaro.triya.R;
import com.qualaro.triya.database.CartRepository;
import com.qualaro.triya.database.NotificationDbHelper;
import com.qualaro.triya.utils.ViewUtils;
import lib.ui.dialog.MessageDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserDetailsActivity extends AppCompatActivity {
    MaterialEditText firstName;
    MaterialEditText lastName;
    MaterialEditText address;
    MaterialEditText address2;
    MaterialEditText city;
    MaterialEditText state;
    MaterialEditText postalCode;
    MaterialEditText email;
    MaterialEditText phone;
    Button saveButton;
    /**
     * saveUserDetails writes the form into this object before validating, so a save that fails
     * validation still leaves it changed.
     */
    Address user;
    NotificationDbHelper localDatabase;
    /**
     * "New User" selects the save-new path; any other value, including null, selects the edit
     * path.
     */
    String userMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        firstName = (MaterialEditText) findViewById(R.id.first_name_edittext);
        lastName = (MaterialEditText) findViewById(R.id.last_name_edittext);
        address = (MaterialEditText) findViewById(R.id.address_edittext);
        address2 = (MaterialEditText) findViewById(R.id.address1_edittext);
        city = (MaterialEditText) findViewById(R.id.city_edittext);
        state = (MaterialEditText) findViewById(R.id.state_edittext);
        postalCode = (MaterialEditText) findViewById(R.id.postal_code_edittext);
        email = (MaterialEditText) findViewById(R.id.email_edittext);
        phone = (MaterialEditText) findViewById(R.id.phone_edittext);
        saveButton = (Button) findViewById(R.id.save_button);
        userMode = getIntent().getStringExtra("userDetail");
        if(userMode != null && userMode.equals("New User")) {
            user = new Address();
        }else {
            if(AppState.getEditedAddress() != null) {
                user = AppState.getEditedAddress();
                firstName.setText(user.getFirstName());
                lastName.setText(user.getLastName());
                phone.setText(user.getPhoneNumber());
                email.setText(user.getEmail());
                address.setText(user.getAddress1());
                address2.setText(user.getAddress2());
                city.setText(user.getCity());
                state.setText(user.getState());
                postalCode.setText(user.getPostalCode().toString());
            } else {
                user = new Address();
            }
        }
        // Passed to CartRepository for both saving and updating.
        localDatabase = new NotificationDbHelper(this);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               saveUserDetails(user);
            }
        });
        ViewUtils.setupToolbar(this);
    }

    public void saveUserDetails(final Address addressData) {
        addressData.setFirstName(firstName.getText().toString());
        addressData.setLastName(lastName.getText().toString());
        addressData.setPhoneNumber(phone.getText().toString());
        addressData.setEmail(email.getText().toString());
        // The country is always "IN"; the form has no field for it.
        addressData.setCountry("IN");
        addressData.setAddress1(address.getText().toString());
        addressData.setAddress2(address2.getText().toString());
        addressData.setCity(city.getText().toString());
        addressData.setState(state.getText().toString());
        // An empty postal code is stored as 0, which then fails the 100000 check, so it is
        // rejected with the pincode message rather than the fields message.
        if(postalCode.getText().toString().equals("")){
            addressData.setPostalCode(0);
        }else{
            addressData.setPostalCode(Integer.parseInt(postalCode.getText().toString()));
        }
        // Last name and the second address line are optional, and city and state count as one:
        // city empty with state "Goa" passes, while both empty fails.
        if(addressData.getFirstName().length() == 0
                || addressData.getAddress1().length() == 0
                || (addressData.getCity().length() == 0 && addressData.getState().length() == 0)
                || addressData.getPhoneNumber().length() == 0
                || addressData.getEmail().length() == 0) {
            showMessage("Kindly enter all the fields.");
        } else {
            // Email format is checked before the postal code, so with both wrong only the email
            // message appears.
            if (!isValidEmail(addressData.getEmail())) {
                showMessage("Invalid Email address. Please enter a valid Email address");
            } else if(addressData.getPostalCode() < 100000){
                showMessage("Please enter a pincode value");
            } else{
                // The success dialogs appear only when the repository call returns true. On the
                // edit path with no edited address in AppState, the save does nothing visible.
                if(userMode == null || !userMode.equals("New User")) {
                    if(AppState.getEditedAddress() != null) {
                        if(CartRepository.updateAddress(addressData, localDatabase)) {
                            final MessageDialog dialog = new MessageDialog(UserDetailsActivity.this);
                            dialog.setMessage("Address values updated successfully");
                            dialog.setTitle("Message:");
                            dialog.setPositiveButton("Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                    }
                } else{
                    // Reached only in "New User" mode, where the address is inserted rather than
                    // updated.
                    if(CartRepository.saveAddress(addressData, localDatabase)) {
                        final MessageDialog dialog = new MessageDialog(UserDetailsActivity.this);
                        dialog.setMessage("Address values updated successfully");
                        dialog.setTitle("Message:");
                        dialog.setPositiveButton("Ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The saved address is attached to the order before the
                                // order summary opens. This activity is not finished, so back
                                // returns to the form.
                                AppState.getOrder().setShippingAddress(addressData);
                                Intent intent = new Intent(UserDetailsActivity.this, OrderSummaryActivity.class);
                                startActivity(intent);
                            }
                        });
                        dialog.show();
                    }
                }
            }
        }
    }
    private void showMessage(String message) {
        final MessageDialog dialog = new MessageDialog(UserDetailsActivity.this);
        dialog.setMessage(message);
        dialog.setTitle("Message:");
        dialog.setPositiveButton("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public boolean isValidEmail(CharSequence email) {
        boolean isValid = true;
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        pattern = Pattern.compile(EMAIL_PATTERN,Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(email);
        if(!matcher.matches()){
            isValid = false;
            Log.d("", "Email pattern not matched");
        }
        return isValid;
    }
}
