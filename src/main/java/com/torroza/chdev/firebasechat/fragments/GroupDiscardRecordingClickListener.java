/*
 * Discard control for the group chat's voice recorder; recordingPath is read when tapped, so it
 * follows the fragment's current recording.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;

/**
 * On tap, hands recordingPath to GroupChatFragment.discardRecording.
 */
class GroupDiscardRecordingClickListener
    implements android.view.View.OnClickListener
{

    final GroupChatFragment fragment;

    GroupDiscardRecordingClickListener(GroupChatFragment groupchatfragment)
    {
        this.fragment = groupchatfragment;
    }

    @Override
    public void onClick(View view)
    {
        fragment.discardRecording(fragment.recordingPath);
    }
}
