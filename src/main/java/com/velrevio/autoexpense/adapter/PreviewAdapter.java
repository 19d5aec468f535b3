/*
 * Shows a list of bitmaps as page previews, one card per image, in a RecyclerView. A holder finds
 * each card and its image view; binding puts the bitmap at that position into the image. When a
 * listener has been set, a tap on an image reports the view and its position. Card elevation is
 * removed from new cards when cardElevationFlag is false.
 */
package com.velrevio.autoexpense.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreViewViewHolder> {
    Context mContext;
    List<Bitmap> imgList;
    PreViewViewHolder preViewViewHolder;
    /**
     * Starts true, so cards keep their layout elevation unless this is cleared before the holders
     * are created.
     */
    boolean cardElevationFlag = true;
    SimpleDateFormat simpleDateFormat;
    IViewPagerListener viewPagerListener;

    public PreviewAdapter(Context mContext, List<Bitmap> imgList) {
        this.mContext = mContext;
        this.imgList = imgList;
        simpleDateFormat = DateFormatUtils.getYeartosecond(mContext);
    }

    @NonNull
    @Override
    public PreViewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pdfperviewitemlayout,parent,false);
        // The field only keeps the most recently created holder; binding always uses the holder
        // passed in.
        preViewViewHolder = new PreViewViewHolder(view);
        if (!cardElevationFlag)
            preViewViewHolder.pdfCv.setCardElevation(0);
        return preViewViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull PreViewViewHolder holder, int position) {
        holder.preViewIv.setImageBitmap(imgList.get(position));
        // The click listener is attached only while binding, so rows bound before
        // setViewPagerListener is called do not report taps until they are bound again.
        if (viewPagerListener != null) {
            holder.preViewIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the one given when this row was bound, not read again at the
                    // time of the tap.
                    viewPagerListener.viewPagerListener(view, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return imgList.size();
    }

    class PreViewViewHolder extends RecyclerView.ViewHolder {
        CardView pdfCv;
        ImageView preViewIv;

        public PreViewViewHolder(@NonNull View itemView) {
            super(itemView);
            pdfCv = itemView.findViewById(R.id.pdf_cv);
            preViewIv = itemView.findViewById(R.id.preview_iv);
        }
    }

    public void setViewPagerListener(IViewPagerListener viewPagerListener) {
        this.viewPagerListener = viewPagerListener;
    }

    public interface IViewPagerListener {
        void viewPagerListener(View view, int position);
    }
}
