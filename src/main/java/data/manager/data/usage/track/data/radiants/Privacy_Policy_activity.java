/*
 * Only inflates its layout. Unlike the ToolbarActivity screens, it sets up no toolbar and handles
 * no Up arrow.
 */
package data.manager.data.usage.track.data.radiants;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import data.manager.data.usage.track.data.R;

/**
 * Shows the app's privacy policy.
 */
public class Privacy_Policy_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
