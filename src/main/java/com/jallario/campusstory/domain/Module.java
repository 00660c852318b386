/*
 * Pairs a title with a click listener so a screen can show an entry and react to taps on it. The
 * listener is only stored and is not attached to any view here. Subclasses reach both fields
 * directly because they are protected.
 */
package com.jallario.campusstory.domain;

import android.view.View;

public class Module {
    protected String Title;
    protected View.OnClickListener onClickListener;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
