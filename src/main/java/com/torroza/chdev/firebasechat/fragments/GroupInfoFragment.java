/*
 * Shows one group's name, picture and member list, and lets the user rename the group or change
 * its picture. The group comes from the fragment arguments and the members from the local
 * GroupUserDetailDao. Both kinds of edit end in updateGroup, which writes the group to the
 * Realtime Database; onGroupUpdated then saves it to the local GroupDao and refreshes the screen.
 * A picture change runs in this order: pickImage, then onActivityResult turns the chosen image
 * into a file path, uploadGroupPicture sends it to Firebase Storage, and UploadSuccessListener
 * puts the download URL into the group before calling updateGroup. The shared progressDialog is
 * shown when an edit starts and is dismissed by onGroupUpdated or by the failure branches.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;

import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.chat.adapter.ContactListAdapter;
import com.torroza.chdev.ks.firebasechat.dao.GroupDao;
import com.torroza.chdev.ks.firebasechat.dao.GroupUserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.GroupUser;
import com.torroza.chdev.ks.firebasechat.presenter.GroupUpdateListener;
import com.torroza.chdev.ks.firebasechat.utils.UriPathResolver;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class GroupInfoFragment extends Fragment implements GroupUpdateListener {
    EditText nameInput;
    /**
     * Filled by loadMembers. It stays unchanged if that query throws, which on the first load
     * means null.
     */
    List<GroupUser> members;
    /**
     * Taken from the arguments key "groups". SaveNameDialogListener and UploadSuccessListener
     * change this same object in place before writing it out.
     */
    Group group;
    ListView memberListView;
    ContactListAdapter memberAdapter;
    ImageView groupImage;
    /**
     * Set only after the picked file is known to exist; uploadGroupPicture reads it.
     */
    String imagePath;
    private GroupUserDetailDao groupStore;
    /**
     * Built in initViews with no cancel setup, so it stays up until one of the code paths here
     * dismisses it.
     */
    ProgressDialog progressDialog;

    public GroupInfoFragment() {
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_info, container, false);
        setHasOptionsMenu(true);
        initViews(view);
        setupViews();
        return view;
    }

    private void initViews(final View view) {
        nameInput = (EditText) view.findViewById(R.id.group_name);
        memberListView = (ListView) view.findViewById(R.id.groupListView);
        memberListView.setScrollContainer(false);
        groupImage = (ImageView) view.findViewById(R.id.group_image);
        // The fragment needs a Group stored under "groups" in its arguments; the other steps here
        // all read it.
        group = (Group) getArguments().getSerializable("groups");
        groupStore=new GroupUserDetailDao(getActivity());
        progressDialog=new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.loading));
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
    }

    /**
     * Firebase completes each setValue later, but onGroupUpdated runs straight after the writes
     * are sent, not when they finish. It needs members already loaded by setupViews.
     */
    final void updateGroup(Group group2) {
        // Write the group under the current user and under every member
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("groups").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(group2.groupChildName).setValue(group2);
        // Every member gets their own copy at groups/<member uid>/<groupChildName>, so each
        // member's group list shows the change.
        Iterator<GroupUser> iterator = members.iterator();

        while(iterator.hasNext()) {
            GroupUser userInfo = iterator.next();
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("groups").child(userInfo.uid).child(group2.groupChildName).setValue(group2);
        }

        onGroupUpdated(group2);
    }


    private void loadMembers() {
        try {
            // A SQLException is only printed, and members keeps its earlier value.
            members=groupStore.findByGroupIdOrderByName(group.groupChildName);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void setupViews() {
        // Must run before the adapter is built, because the adapter is handed the members list.
        loadMembers();
        memberAdapter = new ContactListAdapter(getActivity(), members, com.bumptech.glide.Glide.with(this),new MemberImageClickListener(this));
        memberListView.setAdapter(memberAdapter);
        nameInput.setText(group.groupName);
        String groupPic=group.groupPic;
        if(groupPic!=null) {
            Log.d("group picture",groupPic);
            DrawableRequestBuilder requestBuilder=
                    com.bumptech.glide.Glide.with(this).load(group.groupPic);
            requestBuilder.centerCrop();
            requestBuilder.placeholder(R.drawable.group_grey_128);
            requestBuilder.into(groupImage);
        }
        // Called after setAdapter, once the list has its rows; scrolling was switched off in
        // initViews.
        GlobalArea.setListViewHeightBasedOnChildren(memberListView);

        nameInput.setOnTouchListener(new GroupNameTouchListener(this));
        groupImage.setOnClickListener(new GroupPicClickListener(this));
    }

    /**
     * The text box in the dialog is separate from the screen's nameInput field. Save reads the
     * dialog's box and Cancel closes the dialog without changes.
     */
    final void showEditNameDialog(String name) {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.custom_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Enter Group Name");
        alertDialogBuilder.setView(inflate);
        final EditText nameInput = (EditText) inflate.findViewById(R.id.et_input);
        nameInput.setText(name);
        // Selects the whole current name, so typing replaces it. For example, "Team" selects 0..4.
        nameInput.setSelection(0, name.length());
        // With cancel turned off, tapping outside or pressing back does not close the dialog; only
        // Save or Cancel does.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Save", new SaveNameDialogListener(this, nameInput));
        alertDialogBuilder.setNegativeButton("Cancel", new CancelDialogListener(this));
        alertDialogBuilder.create().show();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The item comes from menu_edit_picture, which onCreateOptionsMenu inflates before this
        // runs.
        MenuItem menuItem = menu.findItem(R.id.action_edit_picture);
        menuItem.setVisible(true);
        menuItem.setOnMenuItemClickListener(new EditPictureMenuListener(this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_edit_picture, menu);
    }

    final void pickImage() {
        // Before Android M permissions are granted at install time, so only M and later are
        // checked at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(getActivity(), "Sorry, But You dont have Permission to write external storage", Toast.LENGTH_LONG).show();
            // This branch only asks for the permission, with request code 1. The picker opens only
            // in the else branch, so the user taps again after granting it.
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
            // Request code 100 must match the check in onActivityResult.
            Intent intent_upload = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent_upload, 100);
        }
    }

    /**
     * Called with the progress dialog already showing. A missing file throws FileNotFoundException
     * up to onActivityResult, whose catch dismisses the dialog.
     */
    private void uploadGroupPicture() throws FileNotFoundException {
        if (this.imagePath != null&&!this.imagePath.equals("")) {
            // The storage path holds the user id and the group key, so each group keeps its own
            // picture. A failed upload closes the progress dialog and says so.
            com.google.firebase.storage.FirebaseStorage.getInstance().getReference().child("groups").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(group.groupChildName).child("groupPic").putStream(new FileInputStream(new File(this.imagePath))).addOnSuccessListener(new UploadSuccessListener(this))
                    .addOnFailureListener(e -> {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "Upload failed", Toast.LENGTH_LONG).show();
                    });
        } else {
            // A null or empty path means there is nothing to upload, so only the dialog is closed.
            this.progressDialog.dismiss();
        }
    }

    // Copies the picked content into a local file and returns its path
    private String copyUriToFile(Uri uri) {
        try {
            InputStream is = getActivity().getContentResolver().openInputStream
                    (uri);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            ContentResolver cr = getActivity().getContentResolver();
            String type = mime.getExtensionFromMimeType(cr.getType(uri));
            // Gives a number from 1000 to 9999. For example, Math.random() of 0.5 gives 4500 +
            // 1000 = 5500.
            int randomnumber = (int) (Math.random() * 9000) + 1000;
            // The file name is the number, then the fixed text, then the extension for the MIME
            // type, for example "5500demo123.jpg".
            String camFile = String.valueOf(randomnumber) + "demo123." + type;
            UriPathResolver uriPathResolver = new UriPathResolver();
            File file = uriPathResolver.saveStreamToFile(is, camFile);

            return file.getAbsolutePath();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure gives null, and onActivityResult then dismisses the dialog.
        return null;

    }

    /**
     * Also the GroupUpdateListener callback. It first saves the group to the local database and
     * then refreshes the name, picture and action bar title.
     */
    public void onGroupUpdated(Group group) {
        new GroupDao(getActivity()).updateGroup(group);
        progressDialog.dismiss();
        // A null name keeps whatever text is already on screen.
        if(group.groupName != null)
            nameInput.setText(group.groupName);
        DrawableRequestBuilder request = com.bumptech.glide.Glide.with(this).load(group.groupPic);
        request.centerCrop();
        request.placeholder(R.drawable.group_grey_128);
        request.into(groupImage);
        // Assumes the host activity is an AppCompatActivity. The title is skipped when there is no
        // action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(actionBar != null)
            actionBar.setTitle(group.groupName);
        Toast.makeText(getActivity(), "Group Updated", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from pickImage's request code 100 that the user did not cancel are handled.
        if(requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                // Shown here; from this point every outcome must dismiss it or hand off to the
                // upload.
                progressDialog.show();
                Uri selectedFileUri = data.getData();
                String selectedFilePath = "";

                try {
                    UriPathResolver uriPathResolver = new UriPathResolver();

                    // A content URI goes through the resolver; any other scheme, such as file,
                    // uses the URI's own path.
                    if (selectedFileUri.getScheme().equals("content")) {
                        selectedFilePath = uriPathResolver.getPath(selectedFileUri, getActivity());
                    } else {
                        selectedFilePath = selectedFileUri.getPath();
                    }

                    // When the resolver cannot map the URI to a path, the content is copied to a
                    // local file and that file's path is used.
                    if (selectedFilePath == null) {
                         selectedFilePath = copyUriToFile(data.getData());
                    }

                    if (selectedFilePath != null) {
                        Log.d("path ", selectedFilePath);
                        File f = new File(selectedFilePath);
                        // The upload reads from this path, so a path that does not exist stops
                        // here with a message.
                        if (f.exists()) {
                            this.imagePath = selectedFilePath;
                            uploadGroupPicture();
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Unknown path", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    // Any exception while resolving the path or starting the upload, including the
                    // upload's FileNotFoundException, closes the dialog.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }
    }
}
