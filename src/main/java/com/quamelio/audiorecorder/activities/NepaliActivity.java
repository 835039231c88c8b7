/*
 * Supplies OriyaActivity with Nepali's language name, the address its sentences come from and
 * UploadServiceNepali as the upload service. The sentence file name and all other behaviour are
 * inherited from the superclass.
 */
package com.quamelio.audiorecorder.activities;

import com.quamelio.audiorecorder.services.UploadServiceNepali;

/**
 * Nepali's home screen: records sentences as OriyaActivity does, from Nepali's sentence list, and
 * uploads them with UploadServiceNepali.
 */
public class NepaliActivity extends OriyaActivity {

    @Override
    protected String language() {
        return "Nepali";
    }

    @Override
    protected String sentenceUrl() {
        return "https://nepali.voice-api.example/api/text_new?unused=";
    }

    @Override
    protected Class<?> uploadService() {
        return UploadServiceNepali.class;
    }
}
