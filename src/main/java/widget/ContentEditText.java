package widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;
import android.widget.EditText;

import app.wallet.web.ActivityCallbacks;
import content.ContentInfoWrapper;
import support.ContentInfoImpl;

/**
 * An EditText that takes what the keyboard commits (an image, say) through
 * ActivityCallbacks.commitContent. The keyboard is told the types that its
 * setOnReceiveContentListener takes.
 */
public class ContentEditText extends EditText {
    public ContentEditText(Context context) {
        super(context);
    }

    public ContentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection connection = super.onCreateInputConnection(editorInfo);
        if (connection == null) return null;
        ActivityCallbacks callbacks = new ActivityCallbacks(this, 0);
        return new InputConnectionWrapper(connection, false) {
            @Override
            public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
                return callbacks.commitContent(new ContentInfoWrapper(new ContentInfoImpl(info)), flags, opts);
            }
        };
    }
}
