/*
 * Lets the signed-in user view and change their status text. onCreateView binds the views, then
 * loadStatus finds the user's stored record by Firebase uid, prefills the text box, fills the list
 * with the preset statuses and attaches the list and button listeners. Those listeners read
 * statusInput and user from this fragment.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.google.firebase.auth.FirebaseAuth;

import java.sql.SQLException;

public class StatusFragment extends Fragment
{

   
    EditText statusInput;
    ListView statusList;
    Button okButton;
    Button cancelButton;
    /**
     * Preset choices shown in the list in this order; the list adapter reads directly from this
     * array.
     */
    String statuses[] = {
        "Don't Call,Only Hello", "Available", "Busy", "Call me If Emergency", "Sleeping", "Hey there, I am using Hello", "Sad", "Happy"
    };
    /**
     * Loaded through the local DAO. The save listener writes the new status into this object,
     * saves the whole object, and does nothing while it is null.
     */
    User user;

    public StatusFragment()
    {
    }

    private void bindViews(View view)
    {
        statusInput = (EditText)view.findViewById(R.id.edt_status);
        statusList = (ListView)view.findViewById(R.id.lst_statys);
        okButton = (Button)view.findViewById(R.id.btn_ok);
        cancelButton = (Button)view.findViewById(R.id.btn_cancel);
    }

    private void loadStatus() throws SQLException
    {
        user = new User();
        // Created here but only shown by the save listener, which receives it along with the DAO.
        ProgressDialog progressdialog = new ProgressDialog(getActivity());
        progressdialog.setMessage("Please Wait..");
        UserDetailDao userdetaildao = new UserDetailDao(getActivity());
        user = userdetaildao.findByUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The box is prefilled only when a stored record with a non-null status exists.
        if (FirebaseAuth.getInstance().getCurrentUser() != null && user != null && user.status != null)
        {
            statusInput.setText(user.status);
        }
        statusList.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, statuses));
        statusList.setOnItemClickListener(new StatusSuggestionClickListener(this));
        cancelButton.setOnClickListener(new BackClickListener(this));
        okButton.setOnClickListener(new StatusSaveClickListener(this, progressdialog, userdetaildao));
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.fragment_status, viewgroup, false);
        bindViews(view);
        try
        {
            // If findByUid throws, the rest of loadStatus is skipped, so the list gets no adapter
            // and the buttons get no listeners. The exception is only printed.
            loadStatus();
        }
        catch (SQLException sqlexception)
        {
            sqlexception.printStackTrace();
        }
        return view;
    }
}
