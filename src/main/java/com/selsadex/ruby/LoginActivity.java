package com.selsadex.ruby;

/** The app's login screen, looked up by name as getPackageName() + ".LoginActivity". */
public class LoginActivity extends com.selsadex.xtremum.LoginActivity {
}
