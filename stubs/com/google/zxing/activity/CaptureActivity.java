// Stand-in for the zxing scanner screen (the camera is a device): the code is typed into a text field, and the button returns it as the "result" extra with RESULT_OK.
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No camera or decoding: the code is typed in, unlike the zxing scanner, which reads it
        // from the camera.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText text = new EditText(this);
        text.setHint("QR code text");
        Button button = new Button(this);
        button.setText("OK");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("result", text.getText().toString()));
                finish();
            }
        });
        layout.addView(text);
        layout.addView(button);
        setContentView(layout);
    }
}
