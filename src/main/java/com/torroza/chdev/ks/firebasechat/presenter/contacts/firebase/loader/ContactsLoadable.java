/*
 * Declares no members; ContactsPresenter implements it, so it adds no behaviour.
 */
package com.torroza.chdev.ks.firebasechat.presenter.contacts.firebase.loader;

public interface ContactsLoadable {
}
