/*
 * Stand-in for the Firebase Realtime Database, a server that can't be had here: a small working
 * replacement that serves the JSON tree in the file named by the system property
 * firebase.database.file (an empty tree when it is unset or the file is missing).
 */
package com.google.firebase.database;

import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** Reads the tree anew, then walks it by the path's "/" parts. */
    public DatabaseReference getReference(String path) {
        Object node = readTree();
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        return new DatabaseReference(node);
    }

    public void goOnline() {
        Log.d("FirebaseDatabase", "online");
    }

    public void goOffline() {
        Log.d("FirebaseDatabase", "offline");
    }

    private static Object readTree() {
        String fileName = System.getProperty("firebase.database.file", "");
        File file = new File(fileName);
        if (fileName.isEmpty() || !file.isFile()) return new JSONObject();
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.d("FirebaseDatabase", "unreadable " + fileName + ": " + e.getMessage());
            return new JSONObject();
        }
    }
}
