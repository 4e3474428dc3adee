/*
 * Signs a user in with a phone number through Firebase phone authentication, then prepares local
 * data and moves on to UserListingActivity. The user picks a country, which prefills the phone
 * code field, and enters a number; the start button sends a verification SMS, the verify button
 * builds a credential from the typed code and the stored verificationId, and the resend button
 * repeats the request with the stored resend token. verificationId and resendToken are not
 * assigned in this class, so they must already hold values from an earlier send before verify or
 * resend is pressed. onStart skips all of this when Firebase already has a signed-in user and
 * calls handleSignedInUser directly. Runtime permissions are requested at creation and again
 * before a code is sent.
 */
package com.torroza.chdev.ks.firebasechat.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.torroza.chdev.ks.firebasechat.FirebaseChatMainApp;
import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.OrmliteDatabase;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.base.BaseActivity;
import com.torroza.chdev.ks.firebasechat.download.GroupUsersLoader;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.KeyValue;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.utils.PermissionUtils;
import com.torroza.chdev.ks.firebasechat.utils.SharedPrefs;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PhoneAuthActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shown when a send or verify starts; handleSignedInUser dismisses it.
     */
    ProgressDialog progressDialog;
    private FirebaseAuth firebaseAuth;
    /**
     * Built in onCreate; sendVerificationCode and resendVerificationCode pass it to Firebase, so
     * neither may run before onCreate.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    String verificationId;
    PhoneAuthProvider.ForceResendingToken resendToken;
    EditText phoneNumberField, verificationCodeField, phoneCodeField;
    Button startVerificationButton, verifyPhoneButton;
    TextView resendButton;
    Spinner countrySpinner;
    LinearLayout verifyLayout, phoneLayout;
    /**
     * Created anew in handleSignedInUser for each signed-in user.
     */
    UserDetailDao localDatabase;

    /**
     * The completion listener is registered with the activity, so the Task API removes it when the
     * activity stops; the success listener is added without an activity and stays attached.
     */
    void signInWithCredential(PhoneAuthCredential credential) {
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(PhoneAuthActivity.this, new SignInCompleteListener(this))
                .addOnSuccessListener(new SignInSuccessListener(this));
    }

    private void sendVerificationCode(String phoneNumber) {
        // Results of the request arrive asynchronously through verificationCallbacks, not as a
        // return value.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                verificationCallbacks);
    }


    /**
     * The same listener receives both OK and Cancel, so it has to tell them apart by the which
     * argument passed to onClick.
     */
    private void showDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", listener)
        .setNegativeButton("Cancel", listener).create().show();
    }

    /**
     * Passing the token from a previous send lets the provider force a new SMS for the same number
     * instead of treating this as a fresh request.
     */
    private void resendVerificationCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken token) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                verificationCallbacks,         // OnVerificationStateChangedCallbacks
                token);             // ForceResendingToken from callbacks

    }

    private void verifyCode(String verificationId, String code) {
        // getCredential only pairs the id with the code locally; whether the code is right is
        // decided when signInWithCredential runs.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }

    private void bindViews() {
        phoneNumberField = (EditText) findViewById(R.id.field_phone_number);
        phoneCodeField = (EditText) findViewById(R.id.field_phone_code);
        verificationCodeField = (EditText) findViewById(R.id.field_verification_code);
        startVerificationButton = (Button) findViewById(R.id.button_start_verification);
        verifyPhoneButton = (Button) findViewById(R.id.button_verify_phone);
        resendButton = (TextView) findViewById(R.id.button_resend);
        countrySpinner = (Spinner) findViewById(R.id.spn_cnty);
        verifyLayout = (LinearLayout) findViewById(R.id.ln_verify);
        phoneLayout = (LinearLayout) findViewById(R.id.ln_phone);
        startVerificationButton.setOnClickListener(this);
        verifyPhoneButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
    }

    /**
     * Writes the user under users/<uid> in the Firebase Realtime Database, with the token stored
     * under "firebaseToken" in SharedPrefs, two null fields, a default status text and the type
     * "self_user". UserNameSaveListener gets the write's completion.
     */
    final void saveUserToDatabase(FirebaseUser firebaseUser) {
        com.google.firebase.database.DatabaseReference databaseReference = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
        User user = new User(firebaseUser.getUid(), firebaseUser.getPhoneNumber(),
                new SharedPrefs(this).getString("firebaseToken"), null, null, "Hey There! I am Using Hello!!!!", "self_user");
        databaseReference.child("users").child(firebaseUser.getUid()).setValue(user)
                .addOnCompleteListener(new UserNameSaveListener(this, firebaseUser));
    }

    /**
     * Collects every listed permission that is not yet granted and asks for all of them in one
     * system dialog under PermissionUtils.REQUEST_CODE, so the answers come back to
     * onRequestPermissionsResult. Returns true only when nothing is missing. For example, if only
     * RECORD_AUDIO and CALL_PHONE are denied, the request array is [RECORD_AUDIO, CALL_PHONE], in
     * the order of the checks below.
     */
    final boolean checkPermissions() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int result4 = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        int result5 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);


        List<String> listPermissionsNeeded = new ArrayList<>();


        if (result4 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        }
        if (result1 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (result2 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (result3 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (result != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if (result5 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PermissionUtils.REQUEST_CODE);
            return false;
        }

        return true;
    }

    /**
     * Joins the trimmed country code with the untrimmed number and fails only when both are empty;
     * a code of "+1" with an empty number gives "+1" and passes.
     */
    private boolean validatePhoneNumber() {
        String countryCode = phoneCodeField.getText().toString().trim();
        String phoneNumber = phoneNumberField.getText().toString();
        String mobile = countryCode + phoneNumber;
        System.out.println("Mobile number : " + mobile);

        if (TextUtils.isEmpty(mobile)) {
            phoneNumberField.setError("Invalid phone number.");
            return false;
        }
        return true;
    }

    /**
     * When a rationale is due, only a toast is shown and no request is made on this call.
     * Otherwise the request uses code 101, and onRequestPermissionsResult acts only on
     * PermissionUtils.REQUEST_CODE.
     */
    public void requestContactsPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_CONTACTS)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Toast.makeText(this, "CONTACTS permission allows us to Access app", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},101);
        }

    }

    /**
     * With a non-null user this stores the user in GlobalArea.firebaseUser, inserts a local User
     * row if the uid has none yet, starts loading groups and contacts, then opens
     * UserListingActivity and finishes, so back does not return to the login screen. A null user
     * only fetches contacts and dismisses the dialog. A SQLException from the local lookup or
     * insert is printed, and the activity stays open.
     */
    public void handleSignedInUser(FirebaseUser user) {
        try {
            GlobalArea.getContacts(this);
            progressDialog.dismiss();
            if (user != null) {
                GlobalArea.firebaseUser = user;
                localDatabase = new UserDetailDao(this);
                if (localDatabase.findByUid(GlobalArea.firebaseUser.getUid()) == null) {
                    User loggedUser = new User(GlobalArea.firebaseUser.getUid(), GlobalArea.firebaseUser.getPhoneNumber(),
                            new SharedPrefs(PhoneAuthActivity.this).getString("firebaseToken"), null, null, "Hey There! I am Using Hello!!!!", "self_user");
                    localDatabase.insertUser(loggedUser);

                }
                GlobalArea.getContacts(this);
                GroupUsersLoader gUsersLoader = new GroupUsersLoader(this);
                gUsersLoader.loadGroups();
                gUsersLoader.loadContacts();
                Intent intent = new Intent(this, UserListingActivity.class);
                startActivity(intent);
                finish();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The three cases correspond to the start, verify and resend controls that bindViews
        // registered with this listener.
        switch (v.getId()) {
            case R.id.button_start_verification:
                // The permission request does not stop the flow; the code is sent whether or not
                // the user grants it.
                if (!PermissionUtils.hasPermissions(PhoneAuthActivity.this)) {
                    PermissionUtils.requestPermissions(PhoneAuthActivity.this);
                }
                if (!validatePhoneNumber()) {
                    return;
                }
                progressDialog.show();
                // The number is built the same way as in validatePhoneNumber, so the number that
                // is sent is the one that was checked.
                String countryCode = phoneCodeField.getText().toString().trim();
                String phoneNumber = phoneNumberField.getText().toString();
                String mobile = countryCode + phoneNumber;
                sendVerificationCode(mobile);
                break;
            case R.id.button_verify_phone:
                String code = verificationCodeField.getText().toString();
                // Only an empty code is rejected here; a wrong code fails later, during sign-in.
                if (TextUtils.isEmpty(code)) {
                    verificationCodeField.setError("Cannot be empty.");
                    return;
                }
                progressDialog.show();
                verifyCode(verificationId, code);
                break;
            case R.id.button_resend:
                // Resend shows no progress dialog and does not validate the fields, and it reuses
                // whatever token resendToken holds.
                countryCode = phoneCodeField.getText().toString().trim();
                phoneNumber = phoneNumberField.getText().toString();
                resendVerificationCode(countryCode + phoneNumber, resendToken);
                break;
        }
    }

    /**
     * bindViews must come before the spinner and phone code setup, which use the bound views.
     * firebaseAuth and verificationCallbacks are set here because onStart, which runs after
     * onCreate, reads firebaseAuth, and every button path uses the callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        bindViews();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        io.fabric.sdk.android.Fabric.with(this, new Crashlytics());
        OrmliteDatabase ormliteDatabase = new OrmliteDatabase(this);
        checkPermissions();
        if (!PermissionUtils.hasPermissions(PhoneAuthActivity.this)) {
            PermissionUtils.requestPermissions(PhoneAuthActivity.this);
        }
        ArrayAdapter<KeyValue> arrayAdapter = new ArrayAdapter<KeyValue>(this,
                android.R.layout.simple_spinner_item, FirebaseChatMainApp.getCountryList());
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(arrayAdapter);

        // Preselects the country list entry at FirebaseChatMainApp.india_pos and copies that
        // entry's value into the phone code field so the field and the spinner start out matching.
        countrySpinner.setSelection(FirebaseChatMainApp.india_pos);
        System.out.println("Position of india : " + FirebaseChatMainApp.india_pos);
        phoneCodeField.setText(FirebaseChatMainApp.getCountryList().get(FirebaseChatMainApp.india_pos).getValue());

        firebaseAuth = FirebaseAuth.getInstance();
        verificationCallbacks = new PhoneAuthCallbacks(this);
        countrySpinner.setOnItemSelectedListener(new CountrySelectedListener(this));
        requestContactsPermission();
    }

    /**
     * Only requests made under PermissionUtils.REQUEST_CODE are handled; results for other codes,
     * such as the 101 request, are ignored here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == PermissionUtils.REQUEST_CODE) {

            // Every entry starts as granted, so a permission that was not part of this request
            // counts as granted. For example, a request for RECORD_AUDIO alone that is denied
            // leaves RECORD_AUDIO as denied and the rest as granted, and the else branch runs.
            Map<String, Integer> perms = new HashMap<>();

            perms.put(Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            // An empty grantResults array, which the platform returns when the request is
            // interrupted, skips all checks.
            if (grantResults.length > 0) {

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // Only these four entries decide the outcome; the READ_PHONE_STATE and
                // WRITE_EXTERNAL_STORAGE results are stored in the map but never read.
                if (perms.get(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

                    Log.d("PhoneAuthActivity", "WRITE_EXTERNAL_STORAGE & CALL_PHONE services permission granted");

                } else {
                    Log.d("PhoneAuthActivity", "Some permissions are not granted ask again ");

                    // The dialog appears only when a rationale is reported for CALL_PHONE,
                    // READ_CONTACTS or RECORD_AUDIO.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                        showDialog("WRITE_EXTERNAL_STORAGE and CALL_PHONE Services Permission required for this app", new VerificationDialogListener(PhoneAuthActivity.this));
                    }
                }
            }
        }
    }

    /**
     * Runs on every start, including a return to this activity, so a user who is already signed in
     * goes straight to handleSignedInUser without a new verification.
     */
    @Override
    public void onStart() {
        super.onStart();
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        if (currentUser != null) {
            handleSignedInUser(currentUser);
        }
    }
}
