/*
 * Entry point used only to relay: it logs the incoming intent's data URI, starts IndexActivity in
 * a new task and finishes at once. No layout is set, and all startup logic stays in IndexActivity.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Intent;
import android.os.Bundle;

import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.util.Logger;

/**
 * 跳转页，作用：启动IndexActivity
 */

public class JumpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("uri=" + getIntent().getData());
        Intent intent = new Intent(this, IndexActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

}
