/*
 * Shows favorite phrases as chips in a horizontal RecyclerView and reports taps on them. It reads
 * straight from the list it was given, so the owner changes that list and calls
 * notifyDataSetChanged to redraw. Each bound chip forwards its phrase to the listener, which
 * AidInputHelper uses to insert the text at the cursor.
 */
package ui.phrase;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.servicejdc.app.R;

import java.util.List;

public class FavoritePhraseAdapter extends RecyclerView.Adapter<FavoritePhraseAdapter.PhraseViewHolder> {

    public interface OnPhraseClickListener {
        void onPhraseClick(FavoritePhrase phrase);
    }

    /**
     * Raw list whose elements are cast to FavoritePhrase at bind time; a null list counts as
     * empty.
     */
    private final List items;
    private final OnPhraseClickListener listener;

    public FavoritePhraseAdapter(List items, OnPhraseClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public PhraseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_signing_agree_favorite_phrase, parent, false);
        return new PhraseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhraseViewHolder holder, int position) {
        FavoritePhrase item = (FavoritePhrase) items.get(position);
        holder.phraseText.setText(item.getPhrase());
        // Rebound on every bind so a recycled view reports the phrase it now shows.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPhraseClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class PhraseViewHolder extends RecyclerView.ViewHolder {
        android.widget.TextView phraseText;

        PhraseViewHolder(View itemView) {
            super(itemView);
            phraseText = itemView.findViewById(R.id.signing_agree_phrase_tvChip);
        }
    }
}
