package app.transcode;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries are searched in registration order, and the first match wins.
 */
public class TranscoderRegistry {

    public final List<TranscoderEntry> entries = new ArrayList<>();

    // Guarded by this.
    public synchronized ResourceTranscoder getTranscoder(
            @NonNull Class fromClass, @NonNull Class toClass) {
        // No need to transcode if the classes are the same and the transcode is an identity transcode.
        if (toClass.isAssignableFrom(fromClass)) {
            return IdentityTranscoder.getInstance();
        }
        // The first matching entry wins, so more specific transcoders must be registered before
        // broader ones.
        for (TranscoderEntry entry : entries) {
            if (entry.handles(fromClass, toClass)) {
                return entry.transcoder;
            }
        }
        throw new IllegalArgumentException("No transcoder registered to transcode from " + fromClass + " to "
                + toClass);
    }

    @NonNull
    public synchronized List getTranscodeClasses(
            @NonNull Class fromClass, @NonNull Class toClass) {
        List<Class> transcodeClasses = new ArrayList<>();
        // No need to transcode if the classes are the same and the transcode is an identity transcode.
        if (toClass.isAssignableFrom(fromClass)) {
            transcodeClasses.add(toClass);
            return transcodeClasses;
        }
        for (TranscoderEntry entry : entries) {
            // Duplicate target classes are dropped, and the order of first appearance is kept.
            if (entry.handles(fromClass, toClass) && !transcodeClasses.contains(entry.toClass)) {
                transcodeClasses.add(entry.toClass);
            }
        }
        return transcodeClasses;
    }

    public synchronized void register(
            @NonNull Class fromClass,
            @NonNull Class toClass,
            @NonNull ResourceTranscoder transcoder) {
        entries.add(new TranscoderEntry(fromClass, toClass, transcoder));
    }

    @SuppressWarnings("rawtypes")
    public static final class TranscoderEntry {
        public final Class fromClass;
        public final Class toClass;
        public final ResourceTranscoder transcoder;

        public TranscoderEntry(Class fromClass, Class toClass, ResourceTranscoder transcoder) {
            this.fromClass = fromClass;
            this.toClass = toClass;
            this.transcoder = transcoder;
        }

        public boolean handles(Class fromClass, Class toClass) {
            // Matches when the requested source is a subtype of fromClass and this entry's output
            // is a subtype of the requested target.
            return this.fromClass.isAssignableFrom(fromClass) && toClass.isAssignableFrom(this.toClass);
        }
    }
}
