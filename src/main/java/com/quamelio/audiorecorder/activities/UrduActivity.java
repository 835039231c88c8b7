/*
 * Gives the shared recording screen Urdu's language name, sentence source address and
 * UploadServiceUrdu as upload service. The sentence file name and all other behaviour are
 * inherited from OriyaActivity.
 */
package com.quamelio.audiorecorder.activities;

import com.quamelio.audiorecorder.services.UploadServiceUrdu;

/**
 * Urdu's home screen: records sentences as OriyaActivity does, from Urdu's sentence list, and
 * uploads them with UploadServiceUrdu.
 */
public class UrduActivity extends OriyaActivity {

    @Override
    protected String language() {
        return "Urdu";
    }

    @Override
    protected String sentenceUrl() {
        return "https://urdu.uploads.example/api/text_new?unused=";
    }

    @Override
    protected Class<?> uploadService() {
        return UploadServiceUrdu.class;
    }
}
