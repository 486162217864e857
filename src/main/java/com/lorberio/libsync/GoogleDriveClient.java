package com.lorberio.libsync;

import java.io.File;
import java.io.FileNotFoundException;

import kotlin.coroutines.Continuation;

/**
 * Each method is a Kotlin suspend function. The continuation receives the result, and the returned
 * Object is either that result or a suspension marker.
 */
public interface GoogleDriveClient {

    Object cancelSync(Object uri, Continuation state);

    Object downloadToFile(Object uri, File file, Continuation continuation);

    Object fetchConfig(Object config, Continuation continuation);

    Object fetchText(String url, Continuation state);

    Object readFile(Object uri, Continuation continuation) throws FileNotFoundException;

    Object sendRequest(FileSpec request, Continuation continuation);

    Object sendRequestWithHeaders(Object url, FileSpec request, Continuation continuation);

    Object uploadData(Object data, Continuation continuation);
}
