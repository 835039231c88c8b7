/*
 * Gives OriyaActivity's recording flow the English settings: the language name, the sentence
 * source address and UploadServiceEnglish as the upload service. Everything else, including the
 * sentence file name, is inherited unchanged.
 */
package com.quamelio.audiorecorder.activities;

import com.quamelio.audiorecorder.services.UploadServiceEnglish;

/**
 * English's home screen: records sentences as OriyaActivity does, from English's sentence list, and
 * uploads them with UploadServiceEnglish.
 */
public class EnglishActivity extends OriyaActivity {

    @Override
    protected String language() {
        return "English";
    }

    @Override
    protected String sentenceUrl() {
        return "https://english.sentences.example/english/text?unused=";
    }

    @Override
    protected Class<?> uploadService() {
        return UploadServiceEnglish.class;
    }
}
