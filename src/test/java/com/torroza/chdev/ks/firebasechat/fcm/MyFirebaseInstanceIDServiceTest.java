package com.torroza.chdev.ks.firebasechat.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.ui.activities.PhoneAuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    @Before
    public void setUp() {
        TestSupport.resetServices();
    }

    private static void refreshToken() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        TestSupport.idle();
    }

    private static Object readDatabase(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        TestSupport.idle();
        return value[0];
    }

    @Test
    public void tokenRefreshedBeforeSignIn_isCarriedByTheUserWrittenAtSignIn() {
        refreshToken();
        assertNull(readDatabase("users"));

        PhoneAuthActivity screen = Robolectric.buildActivity(PhoneAuthActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.field_phone_number)).setText("9876543210");
        screen.findViewById(R.id.button_start_verification).performClick();
        TestSupport.idle();
        ((EditText) screen.findViewById(R.id.field_verification_code)).setText(TestSupport.lastSmsCode());
        screen.findViewById(R.id.button_verify_phone).performClick();
        TestSupport.idle();

        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                readDatabase("users/uid919876543210/firebaseToken"));
    }

    @Test
    public void tokenRefreshedWhileSignedIn_isWrittenUnderTheUser() {
        String uid = TestSupport.signIn("+919876543210").getUid();

        refreshToken();

        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                readDatabase("users/" + uid + "/firebaseToken"));
    }
}
