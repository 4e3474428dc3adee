/*
 * Implements ContactsSource while holding the loader that created it; it adds no methods.
 */
package com.torroza.chdev.ks.firebasechat.presenter.contacts.firebase.loader;

class LoaderBackedSource implements ContactsSource {

    final FirebaseContactsLoader loader;

    LoaderBackedSource(FirebaseContactsLoader loader) {
        this.loader = loader;
    }
}
