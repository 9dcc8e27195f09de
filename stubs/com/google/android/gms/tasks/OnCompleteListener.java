/*
 * Stand-in for the Play services task listener (part of the sign-in service that is not rebuilt
 * here).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener {
    void onComplete(Task task);
}
