// Stand-in for EasyImage's pick source enum: where a picked file came from.
package pl.aprilapps.easyphotopicker;

/** Where a picked file came from. */
public enum MediaSource {
    GALLERY
}
