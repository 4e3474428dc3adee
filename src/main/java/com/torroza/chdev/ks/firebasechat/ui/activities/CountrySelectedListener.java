/*
 * Fills the phone country-code field when a country is picked: the spinner position indexes
 * FirebaseChatMainApp's country list, and that entry's value is written into the activity's field.
 */
package com.torroza.chdev.ks.firebasechat.ui.activities;

import android.view.View;
import android.widget.AdapterView;

import com.torroza.chdev.ks.firebasechat.FirebaseChatMainApp;

class CountrySelectedListener implements AdapterView.OnItemSelectedListener {

    final PhoneAuthActivity activity;

    CountrySelectedListener(PhoneAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // Position i is used directly as a list index, so the spinner's items must be in the same
        // order as this list.
        activity.phoneCodeField.setText(FirebaseChatMainApp.getCountryList().get(i).getValue());

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
