/*
 * Shows the signed-in user's profile picture and lets the user replace it. A picked image arrives
 * in onActivityResult, and handlePickedData turns its URI into a file path. uploadProfilePic then
 * uploads that file to Firebase Storage and, as a separate request, sets the account photo URI to
 * the local path. The two requests finish independently: ProfilePicUploadSuccessListener saves the
 * download URL, and ProfileUpdateCompleteListener redraws the image.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.utils.CircleImageView;
import com.torroza.chdev.ks.firebasechat.utils.UriPathResolver;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ProfileFragment extends Fragment {

    /**
     * Local user table, opened in onCreateView and used by ProfilePicUploadSuccessListener to
     * store the new picture URL.
     */
    UserDetailDao database;

    //our profile image
    CircleImageView profileImage;

    /**
     * Fallback when no path can be resolved: copies the content to a new file and returns its
     * path, or null on any error. The file name is a random number from 1000 to 9999, then
     * demo123, then the extension for its MIME type.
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
     * Gets a path from a content URI through UriPathResolver, or from the URI itself for other
     * schemes, and copies the content to a file when both fail. The path goes to the upload
     * without an existence check. A null result shows "Unknown path", and any exception is printed
     * with nothing uploaded.
     */
    private void handlePickedData(Uri uri,Intent data) {
        try {
            System.out.println("Data : " + uri);
            UriPathResolver resolver = new UriPathResolver();
            String path = null;
            if (uri.getScheme().equals("content"))
                path = resolver.getPath(uri, getActivity());
            else path = uri.getPath();
            if (path == null && data != null) path = saveUriToFile(data.getData());
            if (path != null) {
                Log.d("path ", path);
                uploadProfilePic(path);
            } else
                Toast.makeText(getActivity(), "Unknown path", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads to <uid>/ProfilePic in Firebase Storage and, separately, sets the account photo URI
     * from the local path string. If the file cannot be opened, the exception is printed before
     * either request starts.
     */
    public void uploadProfilePic(final String profilePic) {
        try {
            InputStream inputStream = new FileInputStream(new File(profilePic));
            com.google.firebase.storage.FirebaseStorage.getInstance().getReference().child(
                    FirebaseAuth.getInstance().getCurrentUser().getUid()).child("ProfilePic")
                    .putStream(inputStream).addOnSuccessListener(new ProfilePicUploadSuccessListener(ProfileFragment.this));

            //update the profile photo
            com.google.firebase.auth.FirebaseUser user = FirebaseAuth.
                    getInstance().getCurrentUser();
           UserProfileChangeRequest.Builder builder = new
                    UserProfileChangeRequest.Builder();
            builder.setPhotoUri(Uri.parse(profilePic));
            UserProfileChangeRequest request = builder.build();
            user.updateProfile(request).addOnCompleteListener(new ProfileUpdateCompleteListener(ProfileFragment.this, profilePic));


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Acts only on request code 101 with RESULT_OK and a data URI. A null intent is only logged,
     * and other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101 && resultCode == Activity.RESULT_OK &&
                data != null) {
            if(data.getData() != null)
        {
            Uri uri = data.getData();
            handlePickedData(uri, data);
        }
        } else {
            if(data == null)
                Log.e("on activity result", "data null");
        }
    }

    /**
     * Loads the account's current photo URL into the circular image, centre-cropped with the user
     * drawable as placeholder. Taps on the image go to ProfileImageClickListener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        database = new UserDetailDao(getActivity());
        profileImage = (CircleImageView) view.findViewById(R.id.img_profile);
        DrawableRequestBuilder load = com.bumptech.glide.Glide.with(this)
                .load(FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl());
        load.centerCrop();
        load.placeholder(R.drawable.user);
        load.centerCrop();
        load.into(profileImage);
        profileImage.setOnClickListener(new ProfileImageClickListener(this));
        return view;
    }

}
