/*
 * Toggles voice recording in a chat. While recording, it stops the recorder, sends the file at
 * recordingFilePath as a "recording" and hides the recording layout. Otherwise it prepares and
 * starts the recorder on that same path.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;

import java.io.IOException;

class RecordToggleClickListener implements View.OnClickListener {

    final ChatFragment fragment;

    RecordToggleClickListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.isRecording) {
            fragment.stopRecording();
            fragment.sendFile(fragment.recordingFilePath, "recording");
            fragment.recordingLayout.setVisibility(View.GONE);
        } else {
            try {
                fragment.prepareRecorder(fragment.recordingFilePath);
                fragment.startRecording(fragment.recordingFilePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
