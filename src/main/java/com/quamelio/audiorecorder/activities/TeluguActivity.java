/*
 * Sets OriyaActivity's three per-language hooks for Telugu: the language name, the address
 * sentences come from and the upload service class. The sentence file name and the rest of the
 * flow are inherited.
 */
package com.quamelio.audiorecorder.activities;

import com.quamelio.audiorecorder.services.UploadServiceTelugu;

/**
 * Telugu's home screen: records sentences as OriyaActivity does, from Telugu's sentence list, and
 * uploads them with UploadServiceTelugu.
 */
public class TeluguActivity extends OriyaActivity {

    @Override
    protected String language() {
        return "Telugu";
    }

    @Override
    protected String sentenceUrl() {
        return "https://language.sentences.example/telugu/text_new?unused=";
    }

    @Override
    protected Class<?> uploadService() {
        return UploadServiceTelugu.class;
    }
}
