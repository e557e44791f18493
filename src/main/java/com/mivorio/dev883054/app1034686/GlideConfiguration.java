package com.mivorio.dev883054.app1034686;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
    @Override
    public final void a(GlideBuilder builder) {
        // Prefers 32-bit ARGB_8888 bitmaps, using more memory per image.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
