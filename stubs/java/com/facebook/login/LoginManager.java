// Stand-in for the Facebook SDK's LoginManager (Facebook Login is a sign-in service, not rebuilt): logs in with the Facebook account on the device (AccountManager, type com.facebook.auth.login) and reports to the callback on the main thread; with no such account the login fails.
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public class LoginManager {
    static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    private static final long SIXTY_DAYS_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The permissions are ignored and no login dialog appears; the token is made on the device
     * from the first matching account, unlike the SDK, which shows Facebook's login and gets the
     * token from Facebook's server.
     */
    public void logIn(final Context context, final Collection<String> permissions, final FacebookCallback<LoginResult> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
                if (accounts.length == 0) {
                    if (callback != null) callback.onError(new FacebookException("No Facebook account on this device"));
                    return;
                }
                String userId = UUID.nameUUIDFromBytes(accounts[0].name.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                byte[] random = new byte[48];
                new SecureRandom().nextBytes(random);
                String token = "EAA" + Base64.encodeToString(random, Base64.NO_WRAP | Base64.NO_PADDING).replaceAll("[^A-Za-z0-9]", "");
                AccessToken accessToken = new AccessToken(token, userId, new Date(System.currentTimeMillis() + SIXTY_DAYS_MILLIS));
                AccessToken.setCurrentAccessToken(accessToken);
                Profile.setCurrentProfile(new Profile(userId, accounts[0].name));
                if (callback != null) callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }
}
