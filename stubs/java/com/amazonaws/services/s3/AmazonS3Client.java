// Stand-in for the AWS SDK's AmazonS3Client (S3 cannot be had here): stores objects with a plain HTTP PUT to the storage server that the system property s3.endpoint names (e.g. http://127.0.0.1:8080/s3); without that setting it has no server and every upload fails.
package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;

public class AmazonS3Client {
    public static final String ENDPOINT_PROPERTY = "s3.endpoint";
    private final CognitoCachingCredentialsProvider credentialsProvider;
    private Region region;

    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    /** The storage server's base URL without a trailing '/', or null when none is set. */
    public String getEndpoint() {
        String endpoint = System.getProperty(ENDPOINT_PROPERTY);
        if (endpoint == null || endpoint.trim().isEmpty()) return null;
        endpoint = endpoint.trim();
        return endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
    }
}
