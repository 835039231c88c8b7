/*
 * Runs OriyaActivity's recording screen with Malayalam settings: the language name, the sentence
 * source address and the upload service class are overridden. The sentence file name and the rest
 * of the flow are inherited from the superclass unchanged.
 */
package com.quamelio.audiorecorder.activities;

import com.quamelio.audiorecorder.services.UploadServiceMalayalam;

/**
 * Malayalam's home screen: records sentences as OriyaActivity does, from Malayalam's sentence list, and
 * uploads them with UploadServiceMalayalam.
 */
public class MalayalamActivity extends OriyaActivity {

    @Override
    protected String language() {
        return "Malayalam";
    }

    @Override
    protected String sentenceUrl() {
        return "https://local.sentences.example/malayalam/text_new?unused=";
    }

    @Override
    protected Class<?> uploadService() {
        return UploadServiceMalayalam.class;
    }
}
