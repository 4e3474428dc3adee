/*
 * Helpers that drive the chat screens as a user would and read back what they show. openSheet taps
 * the attachment button and fetches the sheet by its "bottom_sheet" tag. labels lists the sheet's
 * items in order, so tap can find an item's position by its label, click it in the grid and return
 * the activity it started for result. pick then feeds a result back through the same shadow
 * activity. shownMessage and background read a row's visible text and its plain-colour background.
 */
package com.torroza.chdev.firebasechat.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;

import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the chat tests that reach into the fragments: the attachment sheet, a row's text. */
final class ChatTestSupport {

    private ChatTestSupport() {
    }

    static AttachmentBottomSheet openSheet(ContainerActivity activity) {
        activity.findViewById(R.id.btattectment).performClick();
        // The sheet is added through the fragment manager, so pending work is let run before the
        // lookup by tag.
        TestSupport.idle();
        return (AttachmentBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("bottom_sheet");
    }

    static List<String> labels(AttachmentBottomSheet sheet) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < sheet.attachments.size(); i++) {
            labels.add(sheet.attachments.get(i).getLabel());
        }
        return labels;
    }

    /** Taps the sheet item and returns the device's picker it started, if any. */
    static ShadowActivity.IntentForResult tap(ContainerActivity activity, AttachmentBottomSheet sheet, String label) {
        // indexOf gives -1 for a label the sheet lacks, and that position goes straight into
        // getView, so the label must match an item exactly.
        int position = labels(sheet).indexOf(label);
        sheet.gridView.performItemClick(sheet.gridView.getAdapter().getView(position, null, sheet.gridView),
                position, position);
        // Null when the click started nothing for result; pick relies on that.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Taps the sheet item; the device's picker (if one was started) answers with the given result. */
    static void pick(ContainerActivity activity, AttachmentBottomSheet sheet, String label, int resultCode,
                     Intent result) {
        ShadowActivity.IntentForResult started = tap(activity, sheet, label);
        // Items that start no picker return null, and then no result is delivered.
        if (started != null) {
            shadowOf(activity).receiveResult(started.intent, resultCode, result);
        }
    }

    /** The row's message text, or null when it is not on screen. */
    static String shownMessage(View row) {
        TextView text = row.findViewById(R.id.text_view_chat_message);
        // Hidden text reads as null, so callers can tell an absent text from an empty one.
        return text.isShown() ? text.getText().toString() : null;
    }

    static int background(View view) {
        // The cast requires a ColorDrawable background; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
