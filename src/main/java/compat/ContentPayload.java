package compat;

/** Content for a view: the platform's ContentInfo from API 31, a ContentBuilderImpl before. */
public final class ContentPayload {
    public final Object info;

    public ContentPayload(Object info) {
        this.info = info;
    }
}
