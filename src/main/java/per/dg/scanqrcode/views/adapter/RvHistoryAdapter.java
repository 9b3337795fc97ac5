/*
 * RecyclerView adapter for the scan history list. Each row shows a thumbnail decoded from the
 * entry's stored image path, the result text and the result timestamp. A tap on a row hands that
 * row's HistoryModel to the one listener given through setOnClickListener, if one is set. The
 * decoding helpers repeat the two-pass sampling used by the scanner screen, so the thumbnails come
 * out at about the size of the full image.
 */
package per.dg.scanqrcode.views.adapter;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.DateFormat;
import java.util.List;

import per.dg.scanqrcode.HistoryModel;
import per.dg.scanqrcode.R;

public class RvHistoryAdapter extends RecyclerView.Adapter<RvHistoryAdapter.HistoryViewHolder> {
    List<HistoryModel> list;
    Context context;

    /**
     * The raw List is stored as given, not copied, so changes the caller makes show after the next
     * notify.
     */
    public RvHistoryAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_history, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        final HistoryModel historyModel = list.get(position);
        // The stored value is used as a file path, matching the absolute path saveHistory records.
        File file = new File(historyModel.getUri());
        // Decoded on the main thread at each bind; a missing or empty file gives null, which
        // clears the image view.
        Bitmap bitmap = getBitmapNearestSize(file, 612);
        holder.img.setImageBitmap(bitmap);
        holder.tvContent.setText(historyModel.getResult().getText());
        DateFormat dtf = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        holder.tvTime.setText(dtf.format(historyModel.getResult().getTimestamp()));

        // historyModel is final so the click listener reports this row's entry, not the position
        // at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a registered listener, taps do nothing.
                if (onClickListener != null) {
                    onClickListener.onClickListener(historyModel);
                }
            }
        });

    }
    /**
     * Two-pass decode: bounds first, then pixels sampled so the shorter side lands near size;
     * errors are logged and null is returned.
     */
    public Bitmap getBitmapNearestSize(File file, int size) {
        Bitmap bitmap = null;

        try {
            if (file != null && file.exists()) {
                //文件大小为0，直接删掉。
                if(file.length()==0) {
                    file.delete();
                    return null;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                // A failed bounds pass leaves negative dimensions, which give a sample size of 1.
                options.inSampleSize = getSampleSize(Math.min(options.outHeight, options.outWidth), size);
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inInputShareable = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Log.e("getBitmapNearestSize: ",""+ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }
    /**
     * Same choice as in the scanner screen: srcSize 900 and size 612 give 2; srcSize 2000 picks 3,
     * since 2000/3 = 666 is closest to 612.
     */
    private static int getSampleSize(int srcSize, int size) {
        int inSampleSize = 1;
        if (srcSize > size * 2)
        {
            // 如果图片较大，多次调整大小比较容易得到zui佳图
            int samples = 0;
            do {
                samples++;
            }while( ( srcSize / samples) > size);

            int nBestSampleSize = 1;
            for(int i = 1; i <= samples; i++){
                // Ties go to the larger divisor.
                if(Math.abs((srcSize / i) - size) <= Math.abs((srcSize / nBestSampleSize) - size))
                    nBestSampleSize = i;
            }
            inSampleSize = nBestSampleSize;
        }else
            if (srcSize > size){
                inSampleSize = 2;
            }

        return inSampleSize;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return list == null ? 0 : list.size();
    }

    /**
     * Caches the row's image and text views so binding skips repeated view lookups.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView tvContent, tvTime;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }

    OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Callback that receives the tapped row's history entry.
     */
    public interface OnClickListener {
        void onClickListener(HistoryModel historyModel);
    }
}
