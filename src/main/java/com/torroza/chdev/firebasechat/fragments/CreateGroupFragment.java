/*
 * Screen for creating a group from users passed in the "group_users" argument, with a name and an
 * optional picture. onCreateView reads the views and members, and onActivityCreated then attaches
 * the member list adapter and click listeners, so that order must hold. Picking a picture goes
 * through pickImage and onActivityResult, which store a readable file path in groupPicPath.
 * Tapping create calls uploadGroupAndCreate. It either uploads that file first and lets
 * GroupPicUploadSuccessListener finish, or creates the group directly; createGroup writes the
 * group to Firebase and the local tables, closes the progress dialog and leaves the screen.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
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
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.utils.UriPathResolver;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CreateGroupFragment extends Fragment {

    //list for showing the users of the new group
    ListView listView;

    //list of users that will be added to group
    List<GroupUser> selectedUsers;

    //users passed in as the members of the group
    List<User> groupUsers;

    //group name
    EditText groupName;

    //group image
    ImageView groupImage;

    //create group button
    Button createButton;

    /**
     * Group being built. uploadGroupAndCreate or GroupPicUploadSuccessListener sets it just before
     * createGroup runs.
     */
    Group group;

    /**
     * Download URL of the uploaded group picture, filled in by GroupPicUploadSuccessListener. It
     * stays null when no picture URL comes back.
     */
    String groupPicUrl;

    /**
     * Shown by CreateGroupClickListener and closed by createGroup, by a failed upload, or by a
     * failed file open.
     */
    ProgressDialog progressDialog;

    /**
     * Local path of the chosen picture. Empty means no picture, which makes uploadGroupAndCreate
     * skip the upload.
     */
    String groupPicPath = "";

    /**
     * Fallback when no file path can be resolved: copies the picked content into a new file and
     * returns its absolute path, or null on any error. The name is a random number from 1000 to
     * 9999, then demo123, then the extension for the content's MIME type. For example,
     * Math.random() of 0.5 gives r = 4500 + 1000 = 5500, and an image/jpeg source becomes
     * 5500demo123.jpg.
     */
    private String saveUriToFile(Uri uri) {
        try {
            InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
            String type = getActivity().getContentResolver().getType(uri);
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String fileExtension = mimeTypeMap.getExtensionFromMimeType(type);
            int range = 1000;
            int r = (int) (Math.random() * 9000) + range;
            UriPathResolver resolver = new UriPathResolver();
            File file = resolver.saveStreamToFile(inputStream, String.valueOf(r) +
                    "demo123." + fileExtension);
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * selectedUsers is created even without arguments, so the adapter always gets a list.
     * groupUsers stays null unless the "group_users" argument is present.
     */
    private void initViews(View view) {
        groupImage = (ImageView) view.findViewById(R.id.group_image);
        listView = (ListView) view.findViewById(R.id.groupListView);
        listView.setScrollContainer(false);
        groupName = (EditText) view.findViewById(R.id.group_name);
        createButton = (Button) view.findViewById(R.id.btn_create_group);
        selectedUsers = new ArrayList< >();
        if (getArguments() != null) {
            if (getArguments().getSerializable("group_users") != null) {
                // This is an unchecked cast: the argument must hold a List of User, or the later
                // member loops fail.
                groupUsers = (List< User >) getArguments().
                        getSerializable("group_users");
                buildSelectedUsers();
            }
        }
    }

    /**
     * Saves the group under groups/<creator uid>/<group key> and again under groups/<member
     * uid>/<group key> for each member, and adds a local GroupUser row per member tied to that
     * key. The Firebase writes are not awaited: the dialog closes and the screen goes back as soon
     * as they are started.
     */
    void createGroup(Group group) {
        GroupDao groupDao = new GroupDao(getActivity());
        groupDao.insertGroup(group);
        GroupUserDetailDao userDetailDao = new GroupUserDetailDao(getActivity());
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("groups").
                child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                child(group.groupChildName).setValue(group);
        for (User groupUser : groupUsers) {
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("groups")
                    .child(groupUser.uid).child(group.groupChildName).setValue(group);
            userDetailDao.insertGroupUser(new GroupUser(groupUser.uid, groupUser.email,
                    groupUser.firebaseToken, groupUser.displayName,
                    groupUser.profilePic, groupUser.status,
                    group.groupChildName));
        }
        progressDialog.dismiss();

        Toast.makeText(getActivity(), "Group Created", Toast.LENGTH_SHORT).show();
        getActivity().onBackPressed();
    }

    /**
     * Turns each passed-in User into a GroupUser with no group key, keeping the order, so adapter
     * positions match the groupUsers indexes that ImageItemClickListener reads.
     */
    private void buildSelectedUsers() {
        for (User user : groupUsers) {
            GroupUser groupUser = new GroupUser(user.uid, user.email,
                    user.firebaseToken, user.displayName, user.profilePic, user.status, null);
            selectedUsers.add(groupUser);
        }
    }

    /**
     * Runs from onActivityCreated, after initViews has filled selectedUsers and groupUsers.
     * groupUsers must be non-null here because its size is logged.
     */
    private void bindListeners() {
        Log.e("group users size", String.valueOf(groupUsers.size()));
        ContactListAdapter adapter = new ContactListAdapter(getActivity(),
                selectedUsers, com.bumptech.glide.Glide.with(this), new ImageItemClickListener(CreateGroupFragment.this));
        listView.setAdapter(adapter);
        GlobalArea.setListViewHeightBasedOnChildren(listView);
        groupImage.setOnClickListener(new PickImageClickListener(CreateGroupFragment.this));
        createButton.setOnClickListener(new CreateGroupClickListener(CreateGroupFragment.this));
    }

    /**
     * Builds the group key from the creator's uid followed by each member uid, joined by hyphens;
     * creator a with members b and c gives a-b-c. With a picture path set, it uploads the file and
     * leaves creation to GroupPicUploadSuccessListener; otherwise it creates the group at once
     * with no picture. A missing file throws FileNotFoundException to the click handler.
     */
    final void uploadGroupAndCreate() throws FileNotFoundException {
        String groupChild = FirebaseAuth.getInstance().getCurrentUser().getUid();
        for (int i = 0; i < groupUsers.size(); i++) {
            groupChild += "-" + groupUsers.get(i).uid;
        }
        Log.d("groupChild", groupChild);
        if (!TextUtils.isEmpty(groupPicPath)) {
            InputStream profilePic1 = new FileInputStream(new File(groupPicPath));
            final String finalGroupChild = groupChild;
            // The storage path holds the creator's uid and the group key, so each group keeps its
            // own picture. A failed upload closes the progress dialog and says so.
            com.google.firebase.storage.FirebaseStorage.getInstance().getReference().child("groups").child(
                    FirebaseAuth.getInstance().getCurrentUser().getUid()).child(finalGroupChild).child("groupPic")
                    .putStream(profilePic1).addOnSuccessListener
                    (new GroupPicUploadSuccessListener(CreateGroupFragment.this,
                            finalGroupChild))
                    .addOnFailureListener(e -> {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "Upload failed", Toast.LENGTH_LONG).show();
                    });
        } else {
            // The name is stored as typed, including any surrounding spaces.
            group = new Group(groupChild,
                    groupName.getText().toString(), null);
            createGroup(group);
        }
    }

    /**
     * Opens the gallery picker with request code 100, which onActivityResult checks. On Android
     * 6.0 and later with storage write permission denied, it shows a toast and requests the
     * permission instead, so the picker does not open on this tap.
     */
    final void pickImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getActivity().checkSelfPermission(Manifest.permission.
                WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(getActivity(), "Sorry, But You dont have Permission to write external storage", Toast.LENGTH_LONG).show();
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent,
                    100);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
    }

    /**
     * Handles request code 100 only. A content URI is resolved through UriPathResolver, any other
     * URI uses its own path, and the content is copied to a file when neither gives a path. Only
     * an existing file is previewed centre-cropped and kept in groupPicPath. A missing file shows
     * "Unknown path", and any exception is printed, leaving the previous choice in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null &&
                data.getData() != null) {
            Uri uri = data.getData();
            try {
                UriPathResolver resolver = new UriPathResolver();
                String path = null;
                if (uri.getScheme().equals("content"))
                    path = resolver.getPath(uri, getActivity());
                else path = uri.getPath();
                // If the copy also fails, path stays null, and nothing happens with no message
                // shown.
                if (path == null) path = saveUriToFile(data.getData());
                if (path != null) {
                    Log.d("path ", path);
                    if (new File(path).exists()) {
                        DrawableRequestBuilder load = com.bumptech.glide.Glide.with(CreateGroupFragment.this)
                                .load(path);
                        load.centerCrop();
                        load.placeholder(R.drawable.group_grey_128);
                        load.into(groupImage);
                        groupPicPath = path;
                    } else
                        Toast.makeText(getActivity(), "Unknown path", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_creating_group, container, false);
        initViews(view);
        return view;
    }

}
