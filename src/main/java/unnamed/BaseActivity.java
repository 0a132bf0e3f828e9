package unnamed;

import android.app.Activity;

/**
 * Base of the app's screens; its subclasses use only Activity's own members.
 */
public class BaseActivity extends Activity {
}
