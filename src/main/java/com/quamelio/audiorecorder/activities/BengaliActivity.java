/*
 * Plugs Bengali into OriyaActivity's recording screen by overriding three of its hooks: the
 * language name, the address its sentences are fetched from and the service class that uploads its
 * recordings.
 */
package com.quamelio.audiorecorder.activities;

import com.quamelio.audiorecorder.services.UploadServiceBengali;

/**
 * Bengali's home screen: records sentences as OriyaActivity does, from Bengali's sentence list, and
 * uploads them with UploadServiceBengali.
 */
public class BengaliActivity extends OriyaActivity {

    @Override
    protected String language() {
        return "Bengali";
    }

    @Override
    protected String sentenceUrl() {
        return "https://local.sentences.example/bengali/text_new?unused=";
    }

    @Override
    protected Class<?> uploadService() {
        return UploadServiceBengali.class;
    }
}
