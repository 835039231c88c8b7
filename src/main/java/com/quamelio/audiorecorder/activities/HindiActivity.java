/*
 * Sets the Hindi values of OriyaActivity's hooks: the language name, the sentence source address
 * and UploadServiceHindi as upload service. The inherited sentence file name and recording
 * behaviour stay as they are.
 */
package com.quamelio.audiorecorder.activities;

import com.quamelio.audiorecorder.services.UploadServiceHindi;

/**
 * Hindi's home screen: records sentences as OriyaActivity does, from Hindi's sentence list, and
 * uploads them with UploadServiceHindi.
 */
public class HindiActivity extends OriyaActivity {

    @Override
    protected String language() {
        return "Hindi";
    }

    @Override
    protected String sentenceUrl() {
        return "https://hindi.sentences.example/api/text_new?unused=";
    }

    @Override
    protected Class<?> uploadService() {
        return UploadServiceHindi.class;
    }
}
