/*
 * Shows a GIF in the layout's gifImage view, taking the file path from the intent extra "gif_path"
 * and loading it with Glide. Nothing is loaded if the extra is missing or does not name a regular
 * file.
 */
package com.torralia.viewer.video;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torralia.viewer.R;

import java.io.File;

/**
 * 显示Gif
 */
public class GifPagerActivity extends Activity {
    private static final String TAG = "GifPagerActivity";

    private ImageView gifImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gif_pager_layout);
        gifImage = (ImageView) findViewById(R.id.gifImage);
        String gifPath = getIntent().getStringExtra("gif_path");
        if (gifPath != null){
            File gifFile = new File(gifPath);
            if (gifFile.isFile()){
                // SOURCE caches the original file data on disk rather than decoded frames.
                Glide.with(this).load(gifFile).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gifImage);
            }
        }
    }

}
