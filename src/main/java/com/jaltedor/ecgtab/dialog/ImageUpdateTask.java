/*
 * Wraps a call to the fragment's drawGridBackground for one ImageView in a Runnable, so the redraw
 * can be scheduled as a task.
 */
package com.jaltedor.ecgtab.dialog;

import android.widget.ImageView;

class ImageUpdateTask implements Runnable{
    final SettingContentFragment fragment;
    final ImageView imageView;

    ImageUpdateTask(SettingContentFragment activity, ImageView imageView) {
        this.fragment = activity;
        this.imageView = imageView;
    }
    @Override
    public void run() {
        fragment.drawGridBackground(imageView);
    }
}
