package compat;

import android.content.ClipData;
import android.os.Build;
import android.view.ContentInfo;
import android.widget.EditText;

/** View calls that differ by API level. */
public final class ViewHelper {
    /**
     * Lets the view receive the content the platform's way and answers what it left, or null
     * when it took all. Before API 31 the content goes in as text at the cursor.
     */
    public static ContentPayload performReceiveContent(EditText view, ContentPayload payload) {
        if (Build.VERSION.SDK_INT >= 31) {
            ContentInfo rest = view.performReceiveContent((ContentInfo) payload.info);
            return rest == null ? null : new ContentPayload(rest);
        }
        ClipData clip = ((ContentBuilderImpl) payload.info).clip;
        for (int i = 0; i < clip.getItemCount(); i++) {
            view.getText().insert(Math.max(view.getSelectionEnd(), 0),
                    clip.getItemAt(i).coerceToText(view.getContext()));
        }
        return null;
    }
}
