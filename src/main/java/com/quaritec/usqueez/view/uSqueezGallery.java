/*
 * Shows a swipeable gallery of four drawable images with a CountIndicatorView pinned to the bottom
 * that tracks the current position. initContent builds the indicator in code, installs an adapter
 * that decodes each image from its raw resource, and keeps the indicator in step through both the
 * selection and click listeners. setupTopBarListener must be called before onCreateView, because
 * initContent calls the listener unconditionally.
 */
package com.quaritec.usqueez.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaritec.usqueez.CountIndicatorView;
import com.quaritec.usqueez.R;
import com.quaritec.usqueez.apptaskGallery;
import com.quaritec.usqueez.topbarListener;

import java.io.IOException;
import java.io.InputStream;

public class uSqueezGallery extends Fragment
{
    private RelativeLayout thelayout;
    private topbarListener mTopBarListener;
    private CountIndicatorView indicator;
    private apptaskGallery myGallery;
    private Bitmap CacheBmp = null;
    /**
     * Array order fixes gallery positions and sets the indicator's item count.
     */
    private Integer[] mImageIds = {R.drawable.gallery_1,
            R.drawable.gallery_2,
            R.drawable.gallery_3,
            R.drawable.gallery_4};

    public void setupTopBarListener(topbarListener _mTopBarListener)
    {
        mTopBarListener = _mTopBarListener;
    }

    @Override
    public View onCreateView(LayoutInflater lf,ViewGroup vg, Bundle savedInstanceState)
    {
        if(vg== null)
            return null;
        thelayout = (RelativeLayout)lf.inflate(R.layout.gallery, vg, false);
        initContent();
        return thelayout;
    }

    public void initContent()
    {
        indicator = new CountIndicatorView(getActivity());
        // The count comes from the array, here 4, and position 0 is marked first.
        indicator.setNumberOfItems(mImageIds.length);
        indicator.setNumberSelected(0);
        indicator.setItemSpacing(20);
        indicator.setPadding(5, 5, 5, 5);
        // Full width, wrapped height, centred and aligned to the parent bottom; the 10 margin is
        // in raw pixels, not dp.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.bottomMargin=10;
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indicator.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        thelayout.addView(indicator, rl);

        // The layout's gallery view must be an apptaskGallery or this cast throws.
        myGallery = (apptaskGallery) thelayout.findViewById(R.id.gallery_gallery);
        myGallery.setAdapter(new SimpleImageAdapter(getActivity()));
        myGallery.setHorizontalFadingEdgeEnabled(false);
        myGallery.setOnItemClickListener(new GalleryItemListener());
        myGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3)
            {
                // arg2 is the adapter position, so it indexes the indicator directly.
                indicator.setNumberSelected(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });

        // Turns the back button on; a missing listener throws here.
        mTopBarListener.backbutton_onOff(1);
    }

    /**
     * Clicking logs the position and sets the indicator, matching what selection already does.
     */
    class GalleryItemListener implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3)
        {
            Log.d("Gallery", "you select "+arg2);
            indicator.setNumberSelected(arg2);

        }

    }


    class SimpleImageAdapter extends BaseAdapter {

        private Context mContext;

        public SimpleImageAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return mImageIds.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed resource id, not a decoded image.
            return mImageIds[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because items never change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled view is reused as is; a new ImageView is only created when none is passed
            // in.
            if (convertView == null)
            {
                convertView = new ImageView(mContext);
                convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
            }

            ImageView imageview = (ImageView) convertView;
            imageview.setAdjustViewBounds(true);
            imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);//縮小裁剪成ImageView的大小
            // Every call decodes the image again; CacheBmp only keeps the most recently decoded
            // bitmap.
            CacheBmp = readBitMap(mContext,mImageIds[position]);
            imageview.setImageBitmap(CacheBmp);
            return convertView;
        }

        private Bitmap readBitMap(Context context, int resId)
        {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, halving memory for
            // these opaque images.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            // Lets older Android versions purge the pixel data and decode it again from the shared
            // input.
            opt.inPurgeable = true;
            opt.inInputShareable = true;

            InputStream is = context.getResources().openRawResource(resId);

            // decodeStream returns null for undecodable data, which leaves the ImageView empty.
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
            // A failure to close is ignored and the decoded bitmap is still returned.
            try {
                is.close();
            } catch (IOException e) {
            }
            return bitmap;
        }
    }
}
