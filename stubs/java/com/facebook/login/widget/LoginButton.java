// Stand-in for the Facebook SDK's LoginButton: a button that, clicked, logs in through LoginManager with its read permissions and reports to its registered callback.
package com.facebook.login.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    /** CallbackManagerImpl.RequestCodeOffset.Login */
    private static final int LOGIN_REQUEST_CODE = 64206;
    private final List<String> permissions = new ArrayList<>();
    private Fragment fragment;
    private String authType;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        setText("Continue with Facebook");
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context host = fragment != null && fragment.getContext() != null ? fragment.getContext() : getContext();
                LoginManager.getInstance().logIn(host, permissions, callback);
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        this.permissions.clear();
        this.permissions.addAll(permissions);
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The auth type is kept but never passed on to the login, unlike the SDK's button, which sends
     * it with its login request.
     */
    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, callback);
    }
}
