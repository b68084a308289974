// Stand-in for AWS Cognito's CognitoCachingCredentialsProvider (an identity service, not rebuilt): names the identity pool and region the S3 client stand-in works for; no request is signed.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {
    private final String identityPoolId;
    private final Regions region;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
        this.region = region;
    }
}
