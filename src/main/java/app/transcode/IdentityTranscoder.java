package app.transcode;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;

/**
 * A transcoder that returns its input without any changes.
 */
public class IdentityTranscoder implements ResourceTranscoder {

    /**
     * The transcoder holds no state, so one shared instance serves all callers.
     */
    public static final IdentityTranscoder instance = new IdentityTranscoder();

    @SuppressWarnings("unchecked")
    public static ResourceTranscoder getInstance() {
        return instance;
    }

    @Override
    public Resource transcode(Resource toTranscode, Options options) {
        // Returns the same resource object, with nothing copied or recycled.
        return toTranscode;
    }
}
