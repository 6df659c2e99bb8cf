/*
 * Shows a single image full-screen: Glide loads the launching intent's url extra into the layout's
 * image view and ties the load to this activity's lifecycle.
 */
package com.welrovex.jdxksuper.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.bumptech.glide.Glide;

public class BigChatImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_chat_image);
        ImageView bigImage = (ImageView) findViewById(R.id.abci_image);
        String url = getIntent().getStringExtra("url");
        Glide.with(this).load(url).into(bigImage);
    }
}
