package app.uk.co.incase.mayowynnebaxter.ui.questiontypes;

/**
 * Outcome of Questionnaires.sendAttachments; it is called on the thread that ran the upload.
 */
public interface SendAttachmentListener {
  void onSuccessfulResponse();

  void onErrorResponse();

  void onException();

  /**
   * A required question has no attachment, neither new nor already uploaded.
   */
  void onAttachmentsError();
}
