// Stand-in for Firebase's DatabaseError; this one-process tree never cancels a read.
package com.google.firebase.database;

public class DatabaseError {
}
