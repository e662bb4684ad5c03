package app.uk.co.incase.mayowynnebaxter.passportreader.mlkit

/** Describes a camera frame handed to VisionImageProcessor; nothing reads any detail yet. */
class FrameMetadata
