// Stand-in for the image-picker library's result callbacks.
package picker;

/** Told how a pick ended. */
public interface PickerCallbacks {
    void onCanceled(PickSource source);

    void onPickerError(Throwable error, PickSource source);

    void onFilesPicked(PickedFile[] files, PickSource source);
}
