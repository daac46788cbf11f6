package com.briravia.ispritis.activity;

import android.app.Activity;

import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.ActiveModel;
import com.briravia.ispritis.model.AddressModel;

// PLACEHOLDER so the tree compiles; the events work replaces it with the pay screen.
public class ActivePayActivity extends BaseActivity {
    public static void lunch(Activity mContext, ActiveModel model, AddressModel address) {
    }
}
