/*
 * Wires a labeled text input to a character counter and a horizontal strip of favorite phrases,
 * and inserts chosen text at the cursor. The constructor binds the views, installs listeners and
 * draws the initial counter and strip. attach then registers a result launcher that opens the aid
 * list screen when either icon is tapped. Results insert the returned text and, when favorites
 * changed, reload them from the database into the list shared with FavoritePhraseAdapter before
 * refresh redraws it. Tapping a chip goes back through onPhraseClick to insertText.
 */
package ui.phrase;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.schedule.schedule_note_aidlist;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.widget.edittext.ClearableEditTextHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import text.TextWatchers;

public class AidInputHelper implements FavoritePhraseAdapter.OnPhraseClickListener {

    /**
     * Run when the favorite or aid icon is tapped; attach installs one that launches the aid list
     * screen.
     */
    public interface OnFavoriteClickListener {
        void onFavoriteClick();
    }

    private final Activity activity;
    private final TextView titleView;
    private final EditText editText;
    private final TextView countView;
    private final RecyclerView favoritesView;
    private final ImageView favoriteIcon;
    private final ImageView aidIcon;
    private final View favoriteContainer;
    private final TextView emptyText;
    /**
     * The same list instance the adapter reads; loadFavorites refills it in place so the adapter
     * sees new contents without being replaced.
     */
    private final List favorites;
    /**
     * Read from an integer resource; caps input through a length filter and is the right-hand
     * number of the counter text.
     */
    private final int maxLength;

    private FavoritePhraseAdapter favoritesAdapter;
    private OnFavoriteClickListener favoriteListener;
    /**
     * Stays null until attach runs; while null, loadFavorites only redraws the current list.
     */
    private ItemAid.eAidType aidType = null;

    /**
     * Registered at most once per helper, so repeated attach calls reuse the first launcher.
     */
    private ActivityResultLauncher aidLauncher = null;



    public AidInputHelper(Activity activity, int rootViewId, List favorites
            , int maxLengthResId) {

        View root = activity.findViewById(rootViewId);
        // activity, maxLength and favorites must be set before bindViews, which reads them for the
        // layout manager, the length filter and the adapter.
        this.activity = activity;
        this.maxLength = activity.getResources().getInteger(maxLengthResId);
        this.favorites = favorites;


        InputViews views = bindViews(root
                , R.id.view_labeled_text_input_tvTitle
                , R.id.view_labeled_text_input_edtContent
                , R.id.view_labeled_text_input_tvCount
                , R.id.view_labeled_text_input_rvFavorites
                , R.id.view_labeled_text_input_ivFavorite
                , R.id.view_labeled_text_input_llFavoriteContext
                , R.id.view_labeled_text_input_tvFavoriteIsEmpty
        );
        this.titleView = views.titleView;
        this.editText = views.editText;
        this.countView = views.countView;
        this.favoritesView = views.favoritesView;
        this.favoriteIcon = views.favoriteIcon;
        this.aidIcon = views.aidIcon;
        this.favoriteContainer = views.favoriteContainer;
        this.emptyText = views.emptyText;
        this.favoritesAdapter = views.favoritesAdapter;


        setupListeners();
        updateCounter();
        
        updateFavoritesVisibility();
    }
    public AidInputHelper(ComponentActivity activity, int rootViewId, List favorites
            , int maxLengthResId, ItemAid.eAidType aidTypeArg) {
        this(activity, rootViewId, favorites, maxLengthResId);
        attach(activity, aidTypeArg);
    }
    public AidInputHelper(ComponentActivity activity, List favorites
            , int maxLengthResId, ItemAid.eAidType aidTypeArg) {
        this(activity, R.id.view_labeled_text_input_root, favorites, maxLengthResId, aidTypeArg);
    }

    public AidInputHelper setHint(int hintResId) {
        if (editText != null) {
            editText.setHint(hintResId);
        }
        return this;
    }

    public AidInputHelper setTitle(int titleResId) {
        if (titleView != null) {
            titleView.setText(titleResId);
        }
        return this;
    }



    private InputViews bindViews(View view, int titleViewId, int editTextId, int countViewId, int favoritesViewId
            , int favoriteIconId, int favoriteContainerId, int emptyTextId ) {
        InputViews intViews = new InputViews();
        // A zero id skips the lookup and leaves that view null; each later use of these optional
        // views checks for null.
        intViews.titleView = titleViewId == 0 ? null : (TextView) view.findViewById(titleViewId);
        // The edit text and counter have no zero check: the filter below and updateCounter use
        // them directly.
        intViews.editText = (EditText) view.findViewById(editTextId);
        intViews.countView = (TextView) view.findViewById(countViewId);
        intViews.favoritesView = favoritesViewId == 0 ? null : (RecyclerView) view.findViewById(favoritesViewId);
        intViews.favoriteIcon = favoriteIconId == 0 ? null : (ImageView) view.findViewById(favoriteIconId);
        // Always looked up by its fixed id; setupListeners copes with it being absent.
        intViews.aidIcon = (ImageView) view.findViewById(R.id.view_labeled_text_input_ivAid);
        intViews.favoriteContainer = favoriteContainerId == 0 ? null : view.findViewById(favoriteContainerId);
        intViews.emptyText = emptyTextId == 0 ? null : (TextView) view.findViewById(emptyTextId);

        // Replaces any filters set in the layout, so typed text is capped at maxLength characters.
        intViews.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});


        if (intViews.favoritesView != null) {
            intViews.favoritesView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            // The adapter gets the favorites list itself and this helper as its chip click
            // listener.
            intViews.favoritesAdapter = new FavoritePhraseAdapter(favorites, this);
            intViews.favoritesView.setAdapter(intViews.favoritesAdapter);
        } else {
            intViews.favoritesAdapter = null;
        }
        return intViews;
    }

    /**
     * Carries the bound views out of bindViews so the constructor can assign its final fields.
     */
    private static class InputViews {
        TextView titleView;
        EditText editText;
        TextView countView;
        RecyclerView favoritesView;
        ImageView favoriteIcon;
        ImageView aidIcon;
        View favoriteContainer;
        TextView emptyText;
        FavoritePhraseAdapter favoritesAdapter;

        public InputViews() {
        }
    }



    private void setupListeners() {
        editText.addTextChangedListener(TextWatchers.afterTextChanged(editable -> {
            updateCounter();
        }));

        new ClearableEditTextHelper(editText, ClearableEditTextHelper.Mode.INPUT ,
                (textview)->{
                    updateCounter();
                });

        // Both icons share one listener that reads favoriteListener at tap time, so one set later
        // by attach still takes effect; before that, taps do nothing.
        View.OnClickListener favoriteClickListener = v -> {
            if (favoriteListener != null) {
                favoriteListener.onFavoriteClick();
            }
        };

        if (favoriteIcon != null) {
            favoriteIcon.setOnClickListener(favoriteClickListener);
        }
        if (aidIcon != null) {
            aidIcon.setOnClickListener(favoriteClickListener);
        }
    }

    private void updateCounter() {
        // A null text counts as length 0; e.g. 12 characters with a maxLength of 200 shows 12/200.
        int length = editText.getText() == null ? 0 : editText.getText().length();
        countView.setText(length + "/" + maxLength);
    }

    private void updateFavoritesVisibility() {
        if (favoritesAdapter == null) {
            return;
        }
        int favoritesAdapterItemCount = favoritesAdapter.getItemCount();
        // The list shows when it holds at least one phrase, the empty text otherwise; the
        // container is shown either way.
        boolean hasItem = favoritesAdapterItemCount > 0;
        if (favoritesView != null) {
            favoritesView.setVisibility(hasItem ? View.VISIBLE : View.GONE);
        }
        if (emptyText != null) {
            emptyText.setVisibility(hasItem ? View.GONE : View.VISIBLE);
        }
        if (favoriteContainer != null) {
            favoriteContainer.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onPhraseClick(FavoritePhrase phrase) {
        // Null phrases and empty text are ignored, so a blank chip inserts nothing.
        if (phrase == null || TextUtils.isEmpty(phrase.getPhrase())) {
            return;
        }
        insertText(phrase.getPhrase());
    }

    public AidInputHelper attach(ComponentActivity activity, ItemAid.eAidType eaidType) {
        this.aidType = eaidType;
        if (this.aidLauncher == null) {
            // AndroidX requires registerForActivityResult to run before the activity is started,
            // so attach has to be called early in the activity lifecycle.
            this.aidLauncher = activity.registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        int resultCode = result.getResultCode();
                        Intent data = result.getData();
                        // Results without data are dropped whatever their code.
                        if (data == null) return ;

                        boolean useAid = resultCode == AppConfig.ACT_AID;
                        boolean favoriteChanged = resultCode == AppConfig.ACT_AID_EXIT;

                        // Only a non-empty aid_value returned with ACT_AID is inserted;
                        // ACT_AID_EXIT can still report a favorites change below.
                        if (useAid && data.hasExtra("aid_value")) {
                            String aidValue = data.getStringExtra("aid_value");
                            if (!TextUtils.isEmpty(aidValue)) {
                                insertText(aidValue);
                            }
                        }

                        // Reloads only when the aid_favorite_change extra is true; posting to the
                        // list view defers the reload to the UI message queue.
                        if ((useAid || favoriteChanged) && data.getBooleanExtra("aid_favorite_change", false)) {
                            if (favoritesView != null) {
                                favoritesView.post(AidInputHelper.this::loadFavorites);
                            } else {
                                loadFavorites();
                            }
                        }
                    }
            );
        }
        // Each attach replaces the listener; it captures this call's activity and aid type,
        // sending the enum constant name as aid_type.
        setFavoriteListener(() -> {
            if (aidLauncher == null) {
                return;
            }
            Intent intent = new Intent(activity, schedule_note_aidlist.class);
            intent.putExtra("aid_type", eaidType.name());
            aidLauncher.launch(intent);
        });
        if (favoritesView != null) {
            favoritesView.post(this::loadFavorites);
        } else {
            loadFavorites();
        }
        return this;
    }

    private void loadFavorites() {
        // Without an aid type there is nothing to query.
        if (this.aidType == null) {
            refresh();
            return;
        }
        List<ItemAid> loaded = null;
        try {
            // A database failure leaves loaded null, which ends with the shown favorites cleared.
            loaded = AppUtility.baseDBHelper.getFavoriteAids(this.aidType);
        } catch (Exception ignore) {
        }

        List<FavoritePhrase> latestFavorites = new ArrayList<>();
        if (loaded != null) {
            for (ItemAid item : loaded) {
                if (item == null) {
                    continue;
                }
                try {
                    // Only rows whose favorite flag equals Y ignoring case pass; e.g. y and Y
                    // pass, N and null are skipped, and createPhrase drops empty text.
                    if (!"Y".equalsIgnoreCase(item.getAid_favorite())) {
                        continue;
                    }
                    FavoritePhrase phrase = createPhrase(item.getAidDesc());
                    if (phrase != null) {
                        latestFavorites.add(phrase);
                    }
                } catch (Exception ignore) {
                }
            }
        }

        try {
            // Replaced in place on the list the adapter holds; an exception from the list is
            // swallowed and refresh still runs.
            this.favorites.clear();
            this.favorites.addAll(latestFavorites);
        } catch (Exception ignore) {
        }
        refresh();
    }

    /**
     * Returns null for empty text or when both reflective attempts fail; the String constructor is
     * tried first.
     */
    private FavoritePhrase createPhrase(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            Constructor<FavoritePhrase> ctor = FavoritePhrase.class.getDeclaredConstructor(String.class);
            // setAccessible lets the constructor be used even when it is not public.
            ctor.setAccessible(true);
            return ctor.newInstance(text);
        } catch (Exception ignore) {
        }

        // Fallback: no-arg constructor plus the setter looked up by name
        try {
            Constructor<FavoritePhrase> ctor = FavoritePhrase.class.getDeclaredConstructor();
            ctor.setAccessible(true);
            FavoritePhrase phrase = ctor.newInstance();
            Method setter = FavoritePhrase.class.getMethod("b", String.class);
            setter.invoke(phrase, text);
            return phrase;
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * Private, so only attach installs the listener.
     */
    private AidInputHelper setFavoriteListener(OnFavoriteClickListener listener) {
        this.favoriteListener = listener;
        return this;
    }

    /**
     * Inserts at the selection start when it lies inside the text, otherwise appends, then moves
     * the cursor after the phrase; e.g. abcd with the cursor at 2 and phrase xy gives abxycd with
     * the cursor at 4.
     */
    public void insertText(String phrase) {
        Editable editable = editText.getEditableText();
        if (editable == null) {
            return;
        }
        int cursorStart = editText.getSelectionStart();
        if (cursorStart >= 0 && cursorStart < editable.length()) {
            editable.insert(cursorStart, phrase);
        } else {
            editable.append(phrase);
        }
        // Clamped so setSelection never gets a position past the end of the text.
        int newPosition = Math.min(editable.length(), Math.max(0, cursorStart) + phrase.length());
        editText.setSelection(newPosition);
        updateCounter();
    }

    public String getTrimmedText() {
        return getInputText();
    }

    public String getInputText() {
        // Empty string when the view or its text is null, otherwise the text with surrounding
        // whitespace removed.
        return editText == null || editText.getText() == null
                ? "" : editText.getText().toString().trim();
    }

    public void setText(String value) {
        editText.setText(value);
        updateCounter();
    }

    /**
     * Call after the favorites list changes: notifies a full data change, then reapplies list and
     * empty-text visibility.
     */
    public void refresh() {
        if (this.favoritesAdapter != null) {
            this.favoritesAdapter.notifyDataSetChanged();
        }
        updateFavoritesVisibility();
    }
}
