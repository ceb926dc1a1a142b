/*
 * An activity that only calls the base onCreate; it sets no content view and no result.
 */
package com.rs.autokiller.widget;

import android.app.Activity;
import android.os.Bundle;

public class WidgetsConfigurations extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
