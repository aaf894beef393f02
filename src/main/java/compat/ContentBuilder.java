package compat;

import android.net.Uri;
import android.os.Bundle;

/** Builds the content that a view receives: content.ContentInfoWrapper from API 31, ContentBuilderImpl before. */
public interface ContentBuilder {
    void setLinkUri(Uri linkUri);

    void setExtras(Bundle extras);

    ContentPayload build();
}
