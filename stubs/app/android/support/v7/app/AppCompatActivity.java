// Stand-in for the AppCompat library's AppCompatActivity (appcompat-v7, not served here): the app's activities
// need nothing beyond support-v4's FragmentActivity.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
