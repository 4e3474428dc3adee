// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database). The
// in-memory stand-in has no access rules, so it never cancels a listener.
package com.google.firebase.database;

/**
 * Firebase's DatabaseError also has getCode, getDetails and toException.
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
