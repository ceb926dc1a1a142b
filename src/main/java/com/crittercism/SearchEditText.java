/*
 * Search field for NewFeedbackQuestionListActivity: when back is pressed down while it accepts
 * text, it switches its input type to TYPE_NULL. That is the same off state the activity sets on
 * Done. The key still reaches the default pre-IME handling.
 */
package com.crittercism;

import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;

final class SearchEditText extends EditText {

    final NewFeedbackQuestionListActivity activity;

    public SearchEditText(NewFeedbackQuestionListActivity activity_) {

        super(activity_);
        activity = activity_;

    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {

        String o = "keyCode = " + Integer.toString(keyCode);
        o = "event = " + Integer.toString(event.getAction());

        // On back while text input is active, turn text input off
        if ( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (getInputType() == InputType.TYPE_CLASS_TEXT) ) {
            setInputType(InputType.TYPE_NULL);
        }

        return super.onKeyPreIme(keyCode, event);

    }

}
