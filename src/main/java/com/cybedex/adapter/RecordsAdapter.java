/*
 * Shows stored records in a RecyclerView as one flat list of rows, with a header row before each
 * day's group of records. refreshRecords loads records on a background thread, builds sections
 * with calculateHeaders, then installs them on the main thread through setSections and setRecords.
 * mSections is keyed by adapter row, and sectionedPositionToPosition turns a row back into an
 * index into mListRecords. Binding, click handling and deletion all depend on that mapping.
 * Deleting a record through the confirmation dialog rebuilds the headers and refreshes the whole
 * list.
 */
package com.cybedex.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cybedex.R;
import com.cybedex.UI.RecordDetailsActivity;
import com.cybedex.audio.AudioPlayer;
import com.cybedex.model.Record;
import com.cybedex.processor.ActionProcessor;
import com.cybedex.storage.DBManager;
import com.cybedex.utils.DateUtils;
import com.cybedex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Holds the records only, sorted newest first; header rows are not stored here.
     */
    private List<Record> mListRecords = new ArrayList<Record>();
    /**
     * Maps an adapter row to the header Section shown there. SparseArray keeps its keys in
     * ascending order, and sectionedPositionToPosition relies on that order.
     */
    private SparseArray<Section> mSections = new SparseArray<>();
    private Context context;
    private DBManager db;
    private AudioPlayer audioPlayer;

    public final static int CANCEL_STATUS = 0;
    public final static int UPDATED_STATUS = 1;
    public static final int TYPE_ITEM_RECORD = 2;
    public static final int TYPE_ITEM_HEADER = 3;

    public RecordsAdapter(Context context) {
        this.context = context;
        db = DBManager.get();
        audioPlayer = AudioPlayer.get();
    }

    @Override
    public int getItemCount() {
        // Each section adds one header row. With no records the count is 0, even if sections
        // remain.
        return mListRecords.isEmpty() ? 0 : mListRecords.size() + mSections.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh = null;

        if (viewType == TYPE_ITEM_RECORD) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_record, viewGroup, false);
            vh = new ItemViewHolder(view, this);
        } else if (viewType == TYPE_ITEM_HEADER) {
            //inflate your layout and pass it to view holder
            View view = LayoutInflater.from(context).inflate(R.layout.list_header_record, viewGroup, false);
            vh = new HeaderViewHolder(view);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (isSectionHeaderPosition(position)) {
            HeaderViewHolder vh = (HeaderViewHolder) viewHolder;
            // A header row's position is the key under which setSections stored the section.
            Section section = mSections.get(position);
            vh.tvHeader.setText(section.title);
            vh.tvNumberRecords.setText(String.format("%d thoughts", section.numberRecords));
        }
        else {
            ItemViewHolder vh = (ItemViewHolder) viewHolder;
            Record record = mListRecords.get(sectionedPositionToPosition(position));
            vh.tvNameRecord.setText(record.getText());
            // The tag holds the record's index in mListRecords rather than the row, so onClick can
            // index the list directly.
            vh.llContent.setTag(sectionedPositionToPosition(position));
            vh.ivIndicator.setVisibility(record.hasAssociation() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position) ? TYPE_ITEM_HEADER : TYPE_ITEM_RECORD;
    }

    /**
     * Sorting is needed because calculateHeaders returns sections in HashMap order. The loop then
     * shifts each section by the number of headers placed before it. For example, sections
     * starting at records 0 and 3 become rows 0 and 4. Records 0 to 2 fill rows 1 to 3, and record
     * 3 lands on row 5.
     */
    public void setSections(Section[] sections) {
        mSections.clear();

        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section lhs, Section rhs) {
                return (lhs.firstPosition == rhs.firstPosition) ? 0 : ((lhs.firstPosition < rhs.firstPosition) ? -1 : 1);
            }
        });

        int offset = 0; // offset positions for the headers we're adding
        for (Section section : sections) {
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }
    }

    private boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    /**
     * Returns NO_POSITION for a header row. Otherwise it subtracts one for each header at or above
     * the row. Continuing the example with headers at rows 0 and 4: row 5 gives offset -2, which
     * is record 3. The loop stops at the first header below the row, which works only because the
     * SparseArray keys are ascending.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }

        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }

        return sectionedPosition + offset;
    }

    /**
     * The list is copied and not kept, so later changes to newRecords do not affect the adapter.
     */
    public void setRecords(List<Record> newRecords) {
        mListRecords.clear();
        mListRecords.addAll(newRecords);
        Collections.sort(mListRecords, new DateComparator());
    }

    public void refreshRecords(String filter) {
        new LoadingRecordsAsyncTask().execute(filter);
    }

    /**
     * Walks the records in the order given. Whenever a record's day differs from the previous
     * record's, it starts a Section at that index with a count of 1. Records on the same day
     * increment the count of the section stored under the same date string. timePrev starts at 0
     * and is compared against the first record's time.
     */
    private Section[] calculateHeaders(List<Record> listRecords) {
        Map<String, Section> listSections = new HashMap<>();
        long timePrev = 0;
        for (int i = 0; i < listRecords.size(); i++) {
            Record record = listRecords.get(i);
            long currentTime = record.getTime();
            String strTime = StringUtils.getDateString(currentTime, context);
            if (!DateUtils.isSameDay(currentTime, timePrev)) {
                listSections.put(strTime, new Section(i, strTime,1));
            }
            else {
                Section section = listSections.get(strTime);
                if (section != null)
                    section.numberRecords++;
            }
            timePrev = currentTime;
        }

        Section[] newArray = new Section[listSections.size()];
        return listSections.values().toArray(newArray);
    }

    /**
     * The database query and header calculation run off the main thread. The adapter's lists are
     * only replaced in onPostExecute, which runs on the main thread.
     */
    private class LoadingRecordsAsyncTask extends AsyncTask<String, Void, Void> {
        private List<Record> listRecords;
        private Section[] listSections;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            // params[0] is the filter string given to refreshRecords.
            listRecords = db.getActualRecordsList(params[0]);
            listSections = calculateHeaders(listRecords);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Both sections and records are replaced before notifyDataSetChanged, so the
            // RecyclerView never sees counts taken from mismatched data.
            setSections(listSections);
            setRecords(listRecords);
            notifyDataSetChanged();
        }
    }

    public void deleteItem(int position) {

        showDeleteDialog(position);
    }

    /**
     * Opens the details screen for the tapped record. The record is found through the index stored
     * as the view's tag in onBindViewHolder.
     */
    public void onClick(View view){
        Integer position = (Integer) view.getTag();
        Record record = mListRecords.get(position);
        Intent intent = new Intent(context, RecordDetailsActivity.class);
        intent.putExtra("record_id",record.getRecordId());
        context.startActivity(intent);
    }


    /**
     * Orders records by time descending. For example, times 200 and 100 sort as 200 first, because
     * the arguments are swapped in Long.compare.
     */
    private class DateComparator implements Comparator<Record>
    {

        public int compare(Record lhs, Record rhs) {
            return Long.compare(rhs.getTime(), lhs.getTime());
        }
    }


    /**
     * firstPosition indexes the record list; sectionedPosition is the adapter row after headers
     * are inserted. numberRecords is the count shown in the header text.
     */
    public static class Section
    {
        // The point in our flattened list where we put the header.
        int firstPosition;

        // This is the adjusted position, taking into account the presence of all
        // previous section headers.
        int sectionedPosition;

        // The title to put in the header.
        String title;

        int numberRecords;

        public Section(int firstPosition, String title, int count) {
            this.firstPosition = firstPosition;
            this.title = title;
            this.numberRecords = count;
        }
    }

    /**
     * Passes the adapter itself as the click listener, so taps on llContent reach
     * RecordsAdapter.onClick.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.tv_name_record)
        protected TextView tvNameRecord;

        @InjectView(R.id.ll_content)
        protected LinearLayout llContent;

        @InjectView(R.id.iv_indicator)
        protected ImageView ivIndicator;

        public ItemViewHolder(View view, RecordsAdapter adapter)
        {
            super(view);
            ButterKnife.inject(this, view);
            llContent.setOnClickListener(adapter);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.tv_header)
        protected TextView tvHeader;

        @InjectView(R.id.tv_number_records)
        protected TextView tvNumberRecords;

        public HeaderViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

    /**
     * position is an adapter row. It is converted to a record index only when the deletion is
     * confirmed.
     */
    private void showDeleteDialog(final int position) {
        AlertDialog alert = new AlertDialog.Builder(context).setMessage(R.string.alert_delete_record)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The record is deleted through ActionProcessor and removed from the list.
                        // Headers are then recomputed from the remaining records, because section
                        // indices and counts shift after a removal.
                        Record record = mListRecords.get(sectionedPositionToPosition(position));
                        ActionProcessor actionProcessor  = new ActionProcessor();
                        actionProcessor.deleteRecord(record.getRecordId(), true);
                        mListRecords.remove(record);
                        setSections(calculateHeaders(mListRecords));
                        notifyDataSetChanged();
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Signalling a removal and then an insertion at the same row makes the
                        // RecyclerView redraw that row in place, leaving the data unchanged.
                        notifyItemRemoved(position);
                        notifyItemInserted(position);
                    }
                }).create();
        alert.show();
    }

    /**
     * Stops the shared AudioPlayer obtained in the constructor.
     */
    public void destroy() {
        audioPlayer.stop();
    }
}
