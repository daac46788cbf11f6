/*
 * Base screen for the app's activities: it hides the window title, reports each resume and pause
 * to Umeng analytics, and wires optional title-bar views found in whatever layout a subclass sets.
 * setContentView looks up the title text, right text, back button and search box by id, and each
 * title helper quietly does nothing when its view is absent. The waiting-dialog helpers share one
 * progressDialog field, so hideWaitingDialog and getWaitingDialogIsShowing see only the most
 * recently shown dialog. Title helpers only work after setContentView has run; before that every
 * view field is null.
 */
package com.briravia.ispritis.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.myutils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
    /**
     * Each view field stays null when the current layout has no view with its id.
     */
    protected ImageButton titleBack;
    protected EditText titleSearh;
    private ProgressDialog progressDialog;
    private TextView titleContent;
    private TextView titleRightText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, so subclasses have to call
        // setContentView after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking relies on onResume and onPause being called as a pair on every
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void setContentView(int resID) {
        // The views only exist after the layout is inflated, so the lookups must follow this call.
        super.setContentView(resID);
        titleContent = (TextView) findViewById(R.id.title_content);
        titleRightText = (TextView) findViewById(R.id.title_right_text);
        titleBack = (ImageButton) findViewById(R.id.title_back);
        titleSearh = (EditText) findViewById(R.id.edit_search);
        // Only layouts that contain a back button get the finish-on-click behaviour.
        if (titleBack != null)
            titleBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
    }

    /**
     * Each call builds a new dialog and overwrites the field, so a dialog shown earlier can no
     * longer be dismissed through hideWaitingDialog.
     */
    protected void showWaitingDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Touching outside does not close the dialog, but the back key does, and that fires the
        // cancel listener's short toast.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ToastUtil.showShortToast(getApplicationContext(), "加载取消。。。");
            }
        });
        progressDialog.show();
    }

    protected void showWaitingDialog(String msg) {
        // A null or empty message falls back to the loading string resource.
        if (TextUtils.isEmpty(msg))
            msg = this.getString(R.string.loading);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ToastUtil.showShortToast(getApplicationContext(), "加载取消。。。");
            }
        });
        progressDialog.show();
    }

    protected boolean getWaitingDialogIsShowing() {
        // This is false when no dialog has been created yet, or when the last one has been
        // dismissed or cancelled.
        if (progressDialog != null && progressDialog.isShowing())
            return true;
        else
            return false;
    }

    protected void hideWaitingDialog() {
        // Nothing happens if no dialog has been shown or the last one is already closed.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    protected void showTitleBackButton() {
        if (titleBack != null)
            titleBack.setVisibility(View.VISIBLE);
    }

    protected void hideTitleBackButton() {
        if (titleBack != null)
            titleBack.setVisibility(View.GONE);
    }

    /**
     * The title text is replaced by the search box, so a later setTitleContent writes to a hidden
     * view. A null listener leaves any listener set earlier in place.
     */
    protected void showTitleSearch(TextView.OnEditorActionListener onEditorActionListener) {
        if (titleContent != null)//隐藏标题
            titleContent.setVisibility(View.GONE);
        if (titleSearh != null) {
            titleSearh.setVisibility(View.VISIBLE);//显示搜索框
            if (onEditorActionListener != null) {
                titleSearh.setOnEditorActionListener(onEditorActionListener);//监听回车事件
            }
        }
    }


    protected void setTitleContent(String content) {
        // A null or empty title keeps whatever text the layout or an earlier call set.
        if (!TextUtils.isEmpty(content))
            if (titleContent != null) {
                titleContent.setText(content);
            }
    }

    protected void setTitleRightText(String str, View.OnClickListener listener){
        if (titleRightText != null) {
            titleRightText.setVisibility(View.VISIBLE);
            // An empty string keeps the layout's text. The listener is always set, so passing null
            // replaces any earlier listener.
            if (!TextUtils.isEmpty(str))
                titleRightText.setText(str);
            titleRightText.setOnClickListener(listener);
        }
    }

    /** Whether a permission request came back with every permission granted; an interrupted one has no results. */
    protected static boolean allGranted(int[] grantResults) {
        // Starting from false on an empty array keeps the result false. For {PERMISSION_GRANTED,
        // PERMISSION_DENIED} the value starts true, stays true after 0, and becomes false at -1.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }
}
