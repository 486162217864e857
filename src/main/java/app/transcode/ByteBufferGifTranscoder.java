package app.transcode;

import com.bumptech.glide.load.engine.Resource;

import java.nio.ByteBuffer;

import app.bytes.ByteArrayResource;
import app.image.decode.BitmapProvidingDrawable;
import com.bumptech.glide.load.Options;
import util.ByteBufferUtil;

public class ByteBufferGifTranscoder implements ResourceTranscoder {

    @Override
    public Resource transcode(Resource resource, Options options) {
        // Anything other than a BitmapProvidingDrawable fails this cast with ClassCastException.
        // The buffer's contents are copied into a new byte array.
        BitmapProvidingDrawable gifData = (BitmapProvidingDrawable) resource.get();
        ByteBuffer byteBuffer = gifData.getBuffer();
        return new ByteArrayResource(ByteBufferUtil.toBytes(byteBuffer));
    }
}
