/*
 * Carries one registration page index, set through setPosition, as an event object.
 */
package com.quamelio.audiorecorder.models;

/**
 * The registration page the Next button was pressed on.
 */
public class MessageEvent {
    private int position;

    public void setPosition(int position) {
        this.position = position;
    }
}
