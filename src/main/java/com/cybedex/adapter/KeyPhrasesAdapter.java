/*
 * A RecyclerView adapter listing key phrases, each with the short name of its language. removeItem
 * does not remove at once; it opens a confirmation dialog. OK deletes the phrase through
 * ActionProcessor, removes it from the list and redraws. Cancel, Back or a tap outside re-notifies
 * the row's position so the row is drawn again in place. The list passed to setKeyPhrases is the
 * one that removal changes, so the caller's list shrinks too.
 */
package com.cybedex.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cybedex.R;
import com.cybedex.model.KeyPhrase;
import com.cybedex.processor.ActionProcessor;

import java.util.List;

public class KeyPhrasesAdapter extends RecyclerView.Adapter<KeyPhrasesAdapter.ViewHolder> {
    private static final String TAG = KeyPhrasesAdapter.class.getSimpleName();

    /**
     * Used to build the dialog, so it must be able to show one, such as an Activity.
     */
    private Context mContext;
    private List<KeyPhrase> mListKeyPhrases;

    public KeyPhrasesAdapter(Context context) {
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_key_phrase,
                viewGroup, false);

        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        KeyPhrase keyPhrase = mListKeyPhrases.get(i);

        viewHolder.tvKeyPhrase.setText(keyPhrase.getKeyPhrase());
        viewHolder.tvKeyPhraseLanguage.setText(keyPhrase.getShortLanguageName());
    }

    @Override
    public int getItemCount() {
        // Until setKeyPhrases is called the list is null and the list shows no rows.
        return mListKeyPhrases != null ? mListKeyPhrases.size() : 0;
    }

    public void setKeyPhrases(List<KeyPhrase> keyPhrases) {
        mListKeyPhrases = keyPhrases;

        notifyDataSetChanged();
    }

    /**
     * The position must be an adapter position; the item is looked up only when OK is tapped.
     */
    public void removeItem(int position) {
        showDeleteDialog(position);
    }

    private void showDeleteDialog(final int position) {
        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);

        AlertDialog dialog = adb
                .setMessage(R.string.alert_delete_key_phrase)
                .setPositiveButton(mContext.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // Looks up the phrase by the saved position at the moment of
                                // confirming.
                                KeyPhrase keyPhrase = mListKeyPhrases.get(position);

                                ActionProcessor actionProcessor = new ActionProcessor();
                                // The phrase text, its myletRdns and its language id are passed
                                // together to identify what to remove.
                                actionProcessor.removeKeyPhrase(keyPhrase.getKeyPhrase(), keyPhrase.getMyletRdns(),
                                        keyPhrase.getLanguageId());

                                // Removes by object, dropping the first element equal to this
                                // KeyPhrase.
                                mListKeyPhrases.remove(keyPhrase);

                                // Redraws every row, since the positions after the removed one
                                // have shifted.
                                notifyDataSetChanged();
                            }
                        })
                .setNegativeButton(mContext.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Notifying a removal and then an insertion at the same position
                                // makes RecyclerView rebind that row, bringing it back in its
                                // normal state.
                                notifyItemRemoved(position);
                                notifyItemInserted(position);
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Back or a tap outside puts the row back as Cancel does.
                        notifyItemRemoved(position);
                        notifyItemInserted(position);
                    }
                })
                .create();

        dialog.show();
    }

    /**
     * Holds the phrase and language TextViews, which ButterKnife fills from the row view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.tv_key_phrase)
        public TextView tvKeyPhrase;

        @InjectView(R.id.tv_key_phrase_language)
        public TextView tvKeyPhraseLanguage;

        public ViewHolder(View root) {
            super(root);

            ButterKnife.inject(this, root);
        }
    }
}
