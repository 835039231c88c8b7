/*
 * Points OriyaActivity's recording flow at Marati: language name, sentence source address, upload
 * service and, unlike most language screens, its own sentence file name.
 */
package com.quamelio.audiorecorder.activities;

import com.quamelio.audiorecorder.services.UploadServiceMarati;

/**
 * Marati's home screen: records sentences as OriyaActivity does, from Marati's sentence list, and
 * uploads them with UploadServiceMarati.
 */
public class MaratiActivity extends OriyaActivity {

    @Override
    protected String language() {
        return "Marati";
    }

    @Override
    protected String sentenceUrl() {
        return "https://local.sentences.example/marati/text_new?unused=";
    }

    /**
     * Replaces the inherited file name with one that carries the language name, so Marati's
     * sentences don't share the superclass's name.
     */
    @Override
    protected String sentenceFileName() {
        return "sentences-Marati.txt";
    }

    @Override
    protected Class<?> uploadService() {
        return UploadServiceMarati.class;
    }
}
