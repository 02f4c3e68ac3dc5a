// Stand-in for Google's sign-in service (no account server here): the fallback module's sign-in
// screen (see dynamite/descriptors/.../fallback/ModuleDescriptor). play-services-auth starts it
// with the APPAUTH_SIGN_IN action; with no consent screen, one stand-in account grants the
// requested scopes at once, with a token that lasts an hour. The library stores the account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;

public class StandInSignInActivity extends Activity {
    static final String EMAIL = "stand-in@example.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SignInConfiguration config = getIntent().getParcelableExtra("config");
        GoogleSignInAccount account = new GoogleSignInAccount(3, "1", null, EMAIL, "Stand-in", null, null,
                System.currentTimeMillis() / 1000 + 3600, "stand-in", config.zzm().getScopes(), null, null);
        setResult(RESULT_OK, new Intent().putExtra("signInAccount", new SignInAccount(EMAIL, account, "1")));
        finish();
    }
}
