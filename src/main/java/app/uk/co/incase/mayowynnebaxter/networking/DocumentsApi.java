package app.uk.co.incase.mayowynnebaxter.networking;

/**
 * The document calls; the documents repository adds the ones it makes.
 */
public interface DocumentsApi {
}
