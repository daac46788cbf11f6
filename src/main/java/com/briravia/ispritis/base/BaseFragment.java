/*
 * Base fragment that mirrors the activity base class. inflate builds the fragment's root view and
 * caches the title text, right text and right image views found in it. The title setters do
 * nothing when the layout lacks a view. The waiting-dialog helpers share one progressDialog field
 * built on the host activity. inflate has to run before any title setter, otherwise every view
 * field is null.
 */
package com.briravia.ispritis.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.myutils.ToastUtil;

public class BaseFragment extends Fragment {
    /**
     * These fields have package access and stay null until inflate runs or when the layout lacks
     * the id.
     */
    TextView titleContent;
    ImageView titleRightImg;
    TextView titleRightText;
    ProgressDialog progressDialog;
    private View view;

    protected View inflate(int layoutResId) {
        // With a null parent, the root element's layout_ parameters are not applied.
        view = LayoutInflater.from(getActivity()).inflate(layoutResId, null);
        titleContent = (TextView) view.findViewById(R.id.title_content);
        titleRightText = (TextView) view.findViewById(R.id.title_right_text);
        titleRightImg = (ImageView) view.findViewById(R.id.title_right_img);
        return view;
    }

    /**
     * titleId must be a string resource id.
     */
    protected void setTitleContent(int titleId) {
        if (titleContent != null) {
            titleContent.setText(titleId);
        }
    }

    protected void setTitleRightText(String str, View.OnClickListener listener) {
        if (titleRightText != null) {
            titleRightText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(str))
                titleRightText.setText(str);
            titleRightText.setOnClickListener(listener);
        }
    }

    protected void setTitleRightImg(int iconId, View.OnClickListener listener) {
        if (titleRightImg != null) {
            titleRightImg.setVisibility(View.VISIBLE);
            // An iconId of 0 keeps the image defined in the layout.
            if (iconId != 0)
                titleRightImg.setImageResource(iconId);
            // The click listener goes on the enclosing box, not on the image. A layout with
            // title_right_img must therefore also contain title_right_img_box, otherwise this
            // lookup returns null.
            view.findViewById(R.id.title_right_img_box).setOnClickListener(listener);
        }
    }

    protected void showWaitingDialog() {
        // getActivity() supplies the dialog's context, so the fragment must be attached when this
        // is called.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ToastUtil.showShortToast(getActivity(), "加载取消。。。");
            }
        });
        progressDialog.show();
    }

    protected void showWaitingDialog(String msg) {
        if (TextUtils.isEmpty(msg))
            msg = getString(R.string.loading);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(msg);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ToastUtil.showShortToast(getActivity(), "加载取消。。。");
            }
        });
        progressDialog.show();
    }

    protected boolean getWaitingDialogIsShowing() {
        // This reports only the most recently created dialog.
        if (progressDialog != null && progressDialog.isShowing())
            return true;
        else
            return false;
    }

    protected void hideWaitingDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

}
