/*
 * Declares no members; ContactsPresenter and LoaderBackedSource implement it.
 */
package com.torroza.chdev.ks.firebasechat.presenter.contacts.firebase.loader;

public interface ContactsSource {
}
