// Stand-in for the image-picker library's pick source enum: where a picked file came from.
package picker;

/** Where a picked file came from. */
public enum PickSource {
    GALLERY
}
