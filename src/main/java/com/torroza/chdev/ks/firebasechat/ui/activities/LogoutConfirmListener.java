package com.torroza.chdev.ks.firebasechat.ui.activities;

import android.content.DialogInterface;

class LogoutConfirmListener implements DialogInterface.OnClickListener {

    final UserListingActivity activity;

    LogoutConfirmListener(UserListingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // This needs logoutManager, which setupViewPager creates. The result comes back to the
        // activity's onSuccess or onError.
        activity.logoutManager.logout();
    }
}
