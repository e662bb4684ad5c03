// Stand-in for Fotoapparat's preview frame (the library is not served): VisionImageProcessor only
// names the type.
package io.fotoapparat.preview;

/**
 * Fotoapparat's frame carries the image bytes, their size and the rotation. This one holds
 * nothing.
 */
public class Frame {
}
