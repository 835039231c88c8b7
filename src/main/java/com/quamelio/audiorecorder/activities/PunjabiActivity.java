/*
 * Points OriyaActivity's recording flow at Punjabi: language name, sentence source address, upload
 * service and, like Marati, its own sentence file name.
 */
package com.quamelio.audiorecorder.activities;

import com.quamelio.audiorecorder.services.UploadServicePunjabi;

/**
 * Punjabi's home screen: records sentences as OriyaActivity does, from Punjabi's sentence list, and
 * uploads them with UploadServicePunjabi.
 */
public class PunjabiActivity extends OriyaActivity {

    @Override
    protected String language() {
        return "Punjabi";
    }

    @Override
    protected String sentenceUrl() {
        return "https://others.sentences.example/punjabi/text?unused=";
    }

    /**
     * Replaces the inherited file name with one that carries the language name, so Punjabi's
     * sentences don't share the superclass's name.
     */
    @Override
    protected String sentenceFileName() {
        return "sentences-Punjabi.txt";
    }

    @Override
    protected Class<?> uploadService() {
        return UploadServicePunjabi.class;
    }
}
