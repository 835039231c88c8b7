/*
 * Reuses designchangeearningsoriya's earnings screen for Urdu by overriding the language name, the
 * address the details are fetched from, the upload service class and the activity used as Urdu's
 * home, UrduActivity.
 */
package com.quamelio.audiorecorder.earnings;

import com.quamelio.audiorecorder.activities.UrduActivity;
import com.quamelio.audiorecorder.services.UploadServiceUrdu;

/**
 * Urdu's earnings: shown as designchangeearningsoriya shows Oriya's, from the Urdu server.
 */
public class designchangeearningsurdu extends designchangeearningsoriya {

    @Override
    protected String language() {
        return "Urdu";
    }

    @Override
    protected String detailsUrl() {
        return "https://urdu.uploads.example/api/all_details?unused=";
    }

    @Override
    protected Class<?> uploadService() {
        return UploadServiceUrdu.class;
    }

    @Override
    protected Class<?> homeActivity() {
        return UrduActivity.class;
    }
}
