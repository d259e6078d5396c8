package com.isseiaoki.simplecropview.callback;

/**
 * Stand-in for SimpleCropView's LoadCallback: the answer of CropImageView.startLoad.
 */
public interface LoadCallback {
    void onSuccess();

    void onError();
}
