/*
 * Completion listener for a phone-auth sign-in task; onComplete never reads the task result, so
 * neither success nor failure has any effect through this class.
 */
package com.torroza.chdev.ks.firebasechat.ui.activities;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

class SignInCompleteListener implements OnCompleteListener<AuthResult> {

    final PhoneAuthActivity activity;

    SignInCompleteListener(PhoneAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {

    }

}
