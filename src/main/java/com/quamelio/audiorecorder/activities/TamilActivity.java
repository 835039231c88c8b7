/*
 * Overrides OriyaActivity's hooks with Tamil's language name, sentence source address and upload
 * service class. The sentence file name and all other behaviour are inherited from the superclass
 * unchanged.
 */
package com.quamelio.audiorecorder.activities;

import com.quamelio.audiorecorder.services.UploadServiceTamil;

/**
 * Tamil's home screen: records sentences as OriyaActivity does, from Tamil's sentence list, and
 * uploads them with UploadServiceTamil.
 */
public class TamilActivity extends OriyaActivity {

    @Override
    protected String language() {
        return "Tamil";
    }

    @Override
    protected String sentenceUrl() {
        return "https://language.sentences.example/tamil/text_new?unused=";
    }

    @Override
    protected Class<?> uploadService() {
        return UploadServiceTamil.class;
    }
}
