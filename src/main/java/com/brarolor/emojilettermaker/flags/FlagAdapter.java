/*
 * Shows flag rows in a RecyclerView, where each row is a string split on ':' into flag, country
 * name and optional search tags. allFlags stays fixed, and visibleFlags is the subset currently
 * shown, replaced wholesale by the filter. A card tap writes the flag and country name into the
 * activity's emoji and letter inputs and dismisses the dialog. The overflow menu either does the
 * same after choosing a capitalization or copies the flag to the clipboard. Every click that runs
 * FlagClickListener also tries to send an analytics event.
 */
package com.brarolor.emojilettermaker.flags;

import android.app.Activity;
import android.app.Dialog;
import androidx.cardview.widget.CardView;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarolor.emojilettermaker.MyApp;
import com.brarolor.emojilettermaker.R;
import app.analytics.AnalyticsHelper;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FlagAdapter extends RecyclerView.Adapter implements Filterable {

    private Activity activity;
    private Dialog dialog;
    private String[] allFlags;
    /**
     * Starts as the same array as allFlags. Filtering replaces the reference instead of changing
     * either array.
     */
    private String[] visibleFlags;
    private FilterListener filterListener;

    public FlagAdapter(Activity activity, Dialog dialog, String[] allFlags) {
        this.activity = activity;
        this.dialog = dialog;
        this.allFlags = allFlags;
        this.visibleFlags = allFlags;
    }

    @Override
    public int getItemCount() {
        return visibleFlags.length;
    }

    public FlagViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.flags_cardview, viewGroup, false);
        return new FlagViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    public void bindFlag(FlagViewHolder flagViewHolder, int position) {
        // Each row needs at least one ':' or indexing [1] throws. For "F : France : french", flag
        // is "F" and country is "France".
        String[] flagContent = visibleFlags[position].split(":");
        final String flag = flagContent[0].trim();
        final String country = flagContent[1].trim();
        flagViewHolder.flagText.setText(flag);
        flagViewHolder.countryText.setText(country);
        // A card tap uses a fresh listener with normal capitalization.
        flagViewHolder.cardContainer.setOnClickListener(new FlagClickListener(flag, country));
        flagViewHolder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built on each tap, so a capitalization picked in an earlier menu does not carry
                // over to the next.
                FlagClickListener flagClickListener = new FlagClickListener(flag, country);
                showFlagMenu(flagViewHolder.overflowButton, flagClickListener);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {
        bindFlag((FlagViewHolder) v, i);
    }


    private void showFlagMenu(View view, FlagClickListener flagClickListener) {
        PopupMenu popup = new PopupMenu(activity, view);
        popup.getMenuInflater().inflate(R.menu.flag_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new FlagMenuListener(flagClickListener));
        popup.show();
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence charSequence) {
                // Android's Filter runs performFiltering on a worker thread, so this callback
                // fires off the UI thread, once per filtering pass.
                if(filterListener!=null)
                    filterListener.onFilterChanged();
                String charString = charSequence.toString();
                // The rows are built apart from visibleFlags, which the UI thread keeps reading
                // until publishResults swaps it in. An empty query shows every row again.
                String[] matchedFlags;
                if (charString.isEmpty()) {
                    matchedFlags = allFlags;
                } else {
                    List<String> filteredList = new ArrayList<String>();
                    for (String row : allFlags) {
                        String[] rowContent = row.split(":");
                        String country = rowContent[1].trim();

                        String tags = "";
                        // Rows without a third part get an empty tag string, so they can match
                        // only on country.
                        if(rowContent.length>2)
                            tags = rowContent[2].trim().toLowerCase();

                        // Trimming happens after the emptiness check, so a query of only spaces
                        // becomes "" here and every row matches, because any string contains "".
                        charString = charString.toLowerCase().trim();
                        // name match condition
                        if (country.toLowerCase().contains(charString) || tags.contains(charString))
                            filteredList.add(row);

                    }

                    matchedFlags = filteredList.toArray(new String[0]);
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = matchedFlags;
                filterResults.count = matchedFlags.length;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults filterResults) {
                try {
                    // publishResults runs on the UI thread, so the rows change just before the
                    // list refreshes.
                    visibleFlags = (String[]) filterResults.values;
                    // Logs the query and every visible row on each filter result.
                    Log.d("EmojiApp", "filterResults.values:\n" + constraint + "\n" + Arrays.toString(visibleFlags));
                    notifyDataSetChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("EmojiApp", Log.getStackTraceString(ex));
                }
            }
        };
    }

    public void setFilterListener(FilterListener filterListener){
        this.filterListener = filterListener;
    }


    class FlagViewHolder extends RecyclerView.ViewHolder {

        TextView flagText;
        TextView countryText;
        CardView cardContainer;
        ImageView overflowButton;

        FlagViewHolder(View view) {
            super(view);
            cardContainer = view.findViewById(R.id.flag_card_container);
            flagText = view.findViewById(R.id.flag_textview);
            countryText = view.findViewById(R.id.country_textview);
            overflowButton = view.findViewById(R.id.flag_overflow_menu);
        }
    }


    /**
     * The three capitalization items set the case and then fall through to the shared onClick
     * call. Copy returns early, so it neither fills the inputs nor dismisses the dialog. Unknown
     * items return false.
     */
    class FlagMenuListener implements PopupMenu.OnMenuItemClickListener {

        FlagClickListener flagClick;

        FlagMenuListener(FlagClickListener flagClick) {
            this.flagClick = flagClick;

        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.uppercase:
                    flagClick.setCapitalization(FlagClickListener.CAPITALIZATION_UPPERCASE);
                    break;
                case R.id.capitalized:
                    flagClick.setCapitalization(FlagClickListener.CAPITALIZATION_NORMAL);
                    break;
                case R.id.lowercase:
                    flagClick.setCapitalization(FlagClickListener.CAPITALIZATION_LOWERCASE);
                    break;
                case R.id.copy_flag:
                    UiUtils.copyToClipboard(activity, flagClick.getEmoji());
                    return true;
                default:
                    return false;
            }
            // The view argument is not used by onClick, so null is passed.
            flagClick.onClick(null);
            return true;

        }
    }

    class FlagClickListener implements View.OnClickListener {
        static final int CAPITALIZATION_NORMAL = 0;
        static final int CAPITALIZATION_UPPERCASE = 1;
        /**
         * Any value other than 1 or -1 leaves the country name as given.
         */
        static final int CAPITALIZATION_LOWERCASE = -1;

        private String emoji;
        /**
         * Holds the country name from the row; it is written into the letter input.
         */
        private String letter;
        private int capitalization = CAPITALIZATION_NORMAL;

        FlagClickListener(String emoji, String letter) {
            this.emoji = emoji;
            this.letter = letter;
        }

        void setCapitalization(int capitalization) {
            this.capitalization = capitalization;
        }

        @Override
        public void onClick(View view) {
            try {


                // When either input is missing, the early return exits the whole method, so no
                // dismiss and no analytics event happen.
                EditText emoji_plain_input = activity.findViewById(R.id.edit_text_emoji);
                EditText letter_plain_input = activity.findViewById(R.id.edit_text_letter);

                if (activity == null || emoji_plain_input == null || letter_plain_input == null) {
                    return;
                }
                emoji_plain_input.setText(emoji);
                // With capitalization UPPERCASE, "France" becomes "FRANCE"; with LOWERCASE it
                // becomes "france".
                letter_plain_input.setText(capitalization == CAPITALIZATION_UPPERCASE ? letter.toUpperCase() :
                        capitalization == CAPITALIZATION_LOWERCASE ? letter.toLowerCase() : letter);
                dialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("EmojiApp", Log.getStackTraceString(ex));
                // Any failure while filling the inputs is shown as a short toast, and the
                // analytics step below still runs.
                Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
            try {
                // Analytics failures are only logged, so they never reach the user.
                MyApp application = (MyApp) activity.getApplication();
                // Build and send an Event.
                AnalyticsHelper.trackEvent(application.getTracker(), "Action", "Flag", letter);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("EmojiApp", Log.getStackTraceString(e));
            }
        }

        String getEmoji() {
            return emoji;
        }
    }

    /**
     * Notified at the start of each filtering pass, before results are published.
     */
    public interface FilterListener {
        public void onFilterChanged();
    }


}
