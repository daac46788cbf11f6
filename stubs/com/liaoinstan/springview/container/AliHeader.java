// Replacement for SpringView's AliHeader: the header shows the given logo above a spinner.
package com.liaoinstan.springview.container;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.liaoinstan.springview.widget.SpringView;

public class AliHeader implements SpringView.DragHander {

    private final int logoRes;

    /**
     * showText is ignored and no text appears under the spinner, unlike the library's header.
     */
    public AliHeader(Context context, int logoRes, boolean showText) {
        this.logoRes = logoRes;
    }

    @Override
    public View getView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        ImageView logo = new ImageView(context);
        logo.setImageResource(logoRes);
        layout.addView(logo);
        layout.addView(new ProgressBar(context));
        return layout;
    }
}
