// Stand-in for Firebase ML's exception (the library is not served): VisionImageProcessor only
// declares that it may be thrown.
package com.google.firebase.ml.common;

/**
 * Firebase ML's exception takes a message and an error code. This one has only the no-argument
 * constructor and carries no code.
 */
public class FirebaseMLException extends Exception {
}
