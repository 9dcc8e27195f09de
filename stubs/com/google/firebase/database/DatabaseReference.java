/*
 * Stand-in for a Firebase Realtime Database reference (see FirebaseDatabase): delivers the node
 * at its path to value listeners on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final Object node;
    private final List<ValueEventListener> listeners = new ArrayList<ValueEventListener>();

    DatabaseReference(Object node) {
        this.node = node;
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) listener.onDataChange(new DataSnapshot(node));
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
