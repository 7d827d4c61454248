/*
 * A RecyclerView adapter listing Image items. setListImages replaces the list and redraws every
 * row. Each row shows the image's version and its UTC time string converted to a short date and
 * time in the device's locale. Tapping a row passes that row's Image to the listener set by
 * setListener.
 */
package com.cybedex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cybedex.R;
import com.cybedex.net.model.Image;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ViewHolder> {
    private static final String TAG = ImagesAdapter.class.getSimpleName();

    private Context mContext;
    private List<Image> mListImages;
    /**
     * Read on every tap; while it is null, taps do nothing.
     */
    private ImagesAdapterListener mListener;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @InjectView(R.id.tv_name_image)
        public TextView tvNameImage;

        @InjectView(R.id.tv_version_image)
        public TextView tvVersionImage;

        public ViewHolder(View root) {
            super(root);

            ButterKnife.inject(this, root);

            // The holder handles its own row's clicks, so no click listener is attached during
            // binding.
            root.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() returns NO_POSITION (-1) during a pending layout change; such a
            // tap is ignored.
            int position = getAdapterPosition();
            if (mListener != null && position != RecyclerView.NO_POSITION) {
                mListener.onSelectItem(mListImages.get(position));
            }
        }
    }

    public ImagesAdapter(Context context) {
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image,
                viewGroup, false);

        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Image image = mListImages.get(i);

        // The first text view gets the version; the second gets the formatted time.
        viewHolder.tvNameImage.setText(image.getVersion());
        viewHolder.tvVersionImage.setText(getLocalTimeString(image.getTime()));
    }

    @Override
    public int getItemCount() {
        // Until setListImages is called the list is null and the list shows no rows.
        return mListImages != null ? mListImages.size() : 0;
    }

    /**
     * The list object is kept as given, not copied.
     */
    public void setListImages(List<Image> listImages) {
        mListImages = listImages;

        notifyDataSetChanged();
    }

    public void setListener(ImagesAdapterListener listener) {
        mListener = listener;
    }

    /**
     * The pattern needs a literal T, three-digit milliseconds and a trailing Z. The parser's zone
     * is UTC, so the Z time is read as UTC, and the local format then prints it in the device's
     * default zone. Text that does not match, for example one without milliseconds, throws
     * ParseException and yields "Invalid date".
     */
    private String getLocalTimeString(String strUTCDate) {

        DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date;
        String strDateTime = "Invalid date";

        try {
            date = utcFormat.parse(strUTCDate);

            DateFormat localFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
            strDateTime = localFormat.format(date);
        } catch (ParseException pe) {
        }

        return strDateTime;
    }


    /**
     * Implemented by the caller to receive the Image of a tapped row.
     */
    public static interface ImagesAdapterListener {
        public void onSelectItem(Image image);
    }
}
