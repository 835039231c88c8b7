/*
 * Adapts OriyaActivity to Kannada through three overrides: the language name, the address
 * sentences are fetched from and the upload service class. No other behaviour differs from the
 * superclass, including the sentence file name.
 */
package com.quamelio.audiorecorder.activities;

import com.quamelio.audiorecorder.services.UploadServiceKannada;

/**
 * Kannada's home screen: records sentences as OriyaActivity does, from Kannada's sentence list, and
 * uploads them with UploadServiceKannada.
 */
public class KannadaActivity extends OriyaActivity {

    @Override
    protected String language() {
        return "Kannada";
    }

    @Override
    protected String sentenceUrl() {
        return "https://language.sentences.example/text_new?unused=";
    }

    @Override
    protected Class<?> uploadService() {
        return UploadServiceKannada.class;
    }
}
