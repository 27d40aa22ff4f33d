package com.cybezo.decoder.imageContainer;

/**
 * The still image's tap, forwarded as the GIF's is.
 */
class ImageDecoderFragment$2 extends ImageDecoderFragment$1 {

    ImageDecoderFragment$2(ImageDecoderFragment fragment) {
        super(fragment);
    }
}
