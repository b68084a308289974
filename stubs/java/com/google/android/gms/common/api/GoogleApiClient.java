// Stand-in for Google Play services' GoogleApiClient (play-services-base; Google sign-in is a sign-in service, not rebuilt): holds the APIs and options it was built with.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
    private final Context context;
    private final Map<Api<?>, Object> apis;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = builder.apis;
    }

    public Context getContext() {
        return context;
    }

    /** The options this client was built with for an API, or null when it was built without that API. */
    @SuppressWarnings("unchecked")
    public <O> O getOptions(Api<O> api) {
        return (O) apis.get(api);
    }

    /** Nothing stays connected: the sign-in runs in SignInHubActivity. */
    public void disconnect() {
    }

    public void stopAutoManage(FragmentActivity activity) {
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(Object result);
    }

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Object> apis = new HashMap<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
