// Stand-in for the Facebook SDK's ShareDialog (Facebook's web share dialog cannot be had here): hands the content to the Facebook app on the device with an ACTION_SEND intent (a link with its quote as text; a photo saved to the media store, with its caption); without the app there is nothing to show.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    private static final String FACEBOOK_APP = "com.facebook.katana";
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(FACEBOOK_APP);
        return !FacebookSdk.getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_APP);
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            String text = link.getContentUrl() == null ? "" : link.getContentUrl().toString();
            if (link.getQuote() != null) text = link.getQuote() + "\n" + text;
            intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        } else if (content instanceof SharePhotoContent && !((SharePhotoContent) content).getPhotos().isEmpty()) {
            SharePhoto photo = ((SharePhotoContent) content).getPhotos().get(0);
            String saved = photo.getBitmap() == null ? null
                    : MediaStore.Images.Media.insertImage(activity.getContentResolver(), photo.getBitmap(), "share", photo.getCaption());
            if (saved != null) intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(saved));
            else intent.setType("text/plain");
            if (photo.getCaption() != null) intent.putExtra(Intent.EXTRA_TEXT, photo.getCaption());
        } else {
            return;
        }
        activity.startActivity(intent);
    }
}
