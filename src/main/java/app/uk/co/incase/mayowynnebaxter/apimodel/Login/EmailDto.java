package app.uk.co.incase.mayowynnebaxter.apimodel.Login;

/**
 * Reply to the verify and check-email calls; callers only look at the status code, so no field
 * is read.
 */
public class EmailDto {
}
