// Stand-in for com.google.firebase.auth.UserProfileChangeRequest (Firebase Auth): only the photo
// can be changed.
package com.google.firebase.auth;

import android.net.Uri;

public class UserProfileChangeRequest {

    final Uri photoUri;

    UserProfileChangeRequest(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public static class Builder {

        private Uri photoUri;

        public Builder() {
        }

        /**
         * Null here equals unset; Firebase Auth clears the photo instead.
         */
        public Builder setPhotoUri(Uri uri) {
            this.photoUri = uri;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(photoUri);
        }
    }
}
