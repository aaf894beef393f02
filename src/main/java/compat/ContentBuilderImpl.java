package compat;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

/** The content builder before API 31, where the platform has no ContentInfo: it keeps the fields. */
public final class ContentBuilderImpl implements ContentBuilder {
    public ClipData clip;
    public int source;
    public Uri linkUri;
    public Bundle extras;

    @Override
    public void setLinkUri(Uri linkUri) {
        this.linkUri = linkUri;
    }

    @Override
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public ContentPayload build() {
        return new ContentPayload(this);
    }
}
