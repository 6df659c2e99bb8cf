package com.welrovex.jdxksuper.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.welrovex.jdxksuper.activity.CommonBrowseActivity;

/**
 * A link in a chat message: it opens in the app's browser, drawn in the app's blue.
 */
public class LinkSpan extends URLSpan {

    private final Context context;

    public LinkSpan(Context context, String url) {
        super(url);
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        CommonBrowseActivity.startCommonBrowseActivity(context, getURL(), "");
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(0xFF0099FF);
        ds.setUnderlineText(false);
    }
}
