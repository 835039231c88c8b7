/*
 * Configures the shared recording screen for Gujarathi by overriding the superclass hooks for the
 * language name, the sentence source address and the upload service class. The sentence file name
 * and all behaviour come from OriyaActivity.
 */
package com.quamelio.audiorecorder.activities;

import com.quamelio.audiorecorder.services.UploadServiceGujarathi;

/**
 * Gujarathi's home screen: records sentences as OriyaActivity does, from Gujarathi's sentence list, and
 * uploads them with UploadServiceGujarathi.
 */
public class GujarathiActivity extends OriyaActivity {

    @Override
    protected String language() {
        return "Gujarathi";
    }

    @Override
    protected String sentenceUrl() {
        return "https://language.sentences.example/gujarathi/text_new?unused=";
    }

    @Override
    protected Class<?> uploadService() {
        return UploadServiceGujarathi.class;
    }
}
