// Stand-in for EasyImage's result callbacks.
package pl.aprilapps.easyphotopicker;

/** Told how a pick ended. */
public abstract class DefaultCallback {
    public abstract void onCanceled(MediaSource source);

    public abstract void onImagePickerError(Throwable error, MediaSource source);

    public abstract void onMediaFilesPicked(MediaFile[] files, MediaSource source);
}
