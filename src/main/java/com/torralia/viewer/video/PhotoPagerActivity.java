/*
 * Shows the album files passed in the intent in a swipeable pager, one page per FileData, starting
 * at the tapped position. The adapter builds each page on demand, either a VideoView with a
 * MediaController or an ImageView loaded by Glide. It removes the page when the pager drops it.
 */
package com.torralia.viewer.video;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Album viewer: swipes through the files of extra "list_key", starting at extra "cur_postion".
 * Pictures are shown whole; videos play in place with the media controls.
 */
public class PhotoPagerActivity extends Activity {

    private ArrayList<LocalVideoListFragment.FileData> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is missing; getCount then reports zero pages.
        mData = getIntent().getParcelableArrayListExtra("list_key");
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PhotoPagerAdapter());
        // Comes after setAdapter so the pager already has pages to move to.
        pager.setCurrentItem(getIntent().getIntExtra("cur_postion", 0));
        setContentView(pager);
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LocalVideoListFragment.FileData data = mData.get(position);
            View page;
            // Any type other than VIDEO_MP4 is shown as a picture.
            if (data.mType == LocalVideoListFragment.VIDEO_MP4) {
                VideoView videoView = new VideoView(PhotoPagerActivity.this);
                videoView.setMediaController(new MediaController(PhotoPagerActivity.this));
                // Only loads the file; playback starts from the media controls.
                videoView.setVideoPath(data.mFullPath);
                page = videoView;
            } else {
                ImageView imageView = new ImageView(PhotoPagerActivity.this);
                Glide.with(PhotoPagerActivity.this).load(new File(data.mFullPath)).into(imageView);
                page = imageView;
            }
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity and destroyItem casts it back to View.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
