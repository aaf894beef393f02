package content;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

import compat.ContentBuilder;
import compat.ContentPayload;
import support.ContentInfoImpl;

/**
 * Either content that a keyboard commits (impl, a support.ContentInfoImpl), or, from API 31, the
 * builder of the platform's ContentInfo that a view receives.
 */
public final class ContentInfoWrapper implements ContentBuilder {
    public final Object impl;
    private final ContentInfo.Builder builder;

    public ContentInfoWrapper(ContentInfoImpl impl) {
        this.impl = impl;
        this.builder = null;
    }

    public ContentInfoWrapper(ClipData clip, int source) {
        this.impl = null;
        this.builder = new ContentInfo.Builder(clip, source);
    }

    @Override
    public void setLinkUri(Uri linkUri) {
        builder.setLinkUri(linkUri);
    }

    @Override
    public void setExtras(Bundle extras) {
        builder.setExtras(extras);
    }

    @Override
    public ContentPayload build() {
        return new ContentPayload(builder.build());
    }
}
