/*
 * Shows a dialog-style screen inviting the user to buy the pro version. The text comes from a
 * string resource with the store link inserted and is rendered as clickable HTML. The negative
 * button closes the screen and the positive one opens the store.
 */
package com.rs.autokiller.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;
import com.rs.autokiller.R;

/**
 * This dialog is asking user to buy the pro version
 */
public final class BuyProVersionActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_buy_pro_version);

        // The resource string is a format pattern whose placeholder receives the pro version link.
        String html = String.format(getString(R.string.buy_pro_version_text), AppConstants.PRO_VERSION_LINK);
        TextView tv = findViewById(R.id.tv_buy_pro_content);
        tv.setText(Html.fromHtml(html), TextView.BufferType.SPANNABLE);
        // Sets the color explicitly to the view's default, so the HTML content keeps the normal
        // text color.
        tv.setTextColor(tv.getTextColors().getDefaultColor());
        // Without a movement method, links inside the HTML text would not respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void onNegativeButtonClicked(View v) {
        finish();
    }

    public final void onPositiveButtonClicked(View v) {
        AppUtils.openProVersionStore(this);
    }
}
