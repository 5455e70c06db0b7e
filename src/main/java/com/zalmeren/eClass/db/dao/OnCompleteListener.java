/*
 * Callback with one no-argument method, onCompleted, that signals some work has finished.
 */
package com.zalmeren.eClass.db.dao;

public interface OnCompleteListener {
    void onCompleted();
}
