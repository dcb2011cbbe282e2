package com.cmic.sso.sdk.view;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

/**
 * Stand-in for the carrier SDK's authorization page (see com.rich.oauth.core.RichAuth); the
 * absent service never opens it. Field p is its privacy check box and q another view of the page,
 * as the app reads them.
 */
public class LoginAuthActivity extends Activity {

    public CheckBox p;
    public View q;
}
