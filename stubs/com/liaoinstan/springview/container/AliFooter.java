// Replacement for SpringView's AliFooter: the footer is a spinner.
package com.liaoinstan.springview.container;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.liaoinstan.springview.widget.SpringView;

public class AliFooter implements SpringView.DragHander {

    /**
     * showText is ignored and no text line is shown.
     */
    public AliFooter(Context context, boolean showText) {
    }

    @Override
    public View getView(Context context) {
        return new ProgressBar(context);
    }
}
