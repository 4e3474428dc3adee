package com.torroza.chdev.ks.firebasechat.presenter.contacts.firebase.loader;

/**
 * This is the effective interface for loading contacts
 */
public interface ContactsLoader {
}
