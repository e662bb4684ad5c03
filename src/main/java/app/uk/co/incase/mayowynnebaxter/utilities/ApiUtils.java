package app.uk.co.incase.mayowynnebaxter.utilities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import app.uk.co.incase.mayowynnebaxter.R;
import app.uk.co.incase.mayowynnebaxter.networking.NetworkConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import timber.log.Timber;

/**
 * Static helpers for the server address and for multipart uploads.
 */
public class ApiUtils {

    /**
     * Points the client at the server the api_base_url setting names; an empty setting keeps
     * NetworkConfiguration's own value.
     */
    public static void setEnvironmentSwitcherValues(Context context) {
        String baseUrl = context.getString(R.string.api_base_url);
        // An empty setting means none was given for this build, so the default address stays.
        if (!baseUrl.isEmpty()) {
            NetworkConfiguration.INCASE_API_BASEURL = baseUrl;
        }
    }

    /**
     * The name the content provider shows for the file, else the last segment of its path.
     */
    public static String getFileName(Context context, Uri uri) {
        // Only the display name column is asked for, so it is column 0. A provider that throws is
        // logged and the path segment used instead.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Timber.e(e);
        }
        // Can be null when the URI has no path.
        return uri.getLastPathSegment();
    }

    /**
     * The file as one "files" part of an upload; null when it cannot be read.
     */
    public static MultipartBody.Part prepareFilePart(Context context, Uri fileUri) {
        // The whole file is read into memory before the request is built, so a large file costs
        // its full size in heap.
        try (InputStream in = context.getContentResolver().openInputStream(fileUri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            // An unknown type falls back to application/octet-stream, so the part always has one.
            String type = context.getContentResolver().getType(fileUri);
            RequestBody body = RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), bytes.toByteArray());
            return MultipartBody.Part.createFormData("files", getFileName(context, fileUri), body);
        } catch (IOException | RuntimeException e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * A plain-text form field to go beside the file parts of one multipart request.
     */
    public static RequestBody createPartFromString(String text) {
        return RequestBody.create(MultipartBody.FORM, text);
    }
}
