package photo.instadownloader.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.data.ByteArrayFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.module.GlideModule;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.UUID;

/**
 * Lets Glide load a bitmap already in memory (the full-size profile picture kept for saving).
 * Glide 3 has no loader for bitmaps, so the bitmap is encoded to PNG bytes when the request starts
 * (it may be recycled later) and Glide decodes those. Each load has its own id, so none is
 * served from a cache. Declared in the manifest.
 */
public class BitmapGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(Bitmap.class, InputStream.class, new ModelLoaderFactory<Bitmap, InputStream>() {
            @Override
            public ModelLoader<Bitmap, InputStream> build(Context context, GenericLoaderFactory factories) {
                return new StreamModelLoader<Bitmap>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(Bitmap model, int width, int height) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        model.compress(Bitmap.CompressFormat.PNG, 100, out);
                        return new ByteArrayFetcher(out.toByteArray(), UUID.randomUUID().toString());
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }
}
