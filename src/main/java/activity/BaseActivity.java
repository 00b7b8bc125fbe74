/*
 * Empty abstract base for activities; it adds nothing to AppCompatActivity.
 */
package activity;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
}
