package app.transcode;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;

/**
 * Converts a resource of one type into another. Implementations may return null, as
 * DrawableTranscoder does.
 */
public interface ResourceTranscoder {

    Resource transcode(Resource resource, Options options);

}
