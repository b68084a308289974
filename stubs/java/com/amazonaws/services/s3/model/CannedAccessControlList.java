// Stand-in for the AWS SDK's CannedAccessControlList: the access an uploaded object gets, sent as the x-amz-acl header.
package com.amazonaws.services.s3.model;

public enum CannedAccessControlList {
    PublicRead("public-read");

    private final String header;

    CannedAccessControlList(String header) {
        this.header = header;
    }

    @Override
    public String toString() {
        return header;
    }
}
