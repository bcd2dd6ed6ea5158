/*
 * Feeds a RecyclerView from one flat list of Country entries, where each entry's item type selects
 * a country row (1) or a letter header (2). Country rows show a name and a formatted code, and
 * pass taps to OnCountrySelectListener. Headers show their letter; the star entry is shown instead
 * as a fixed label in bold. findLetterPosition lets a caller jump to a header by its letter.
 */
package com.dalnezo.makefont.login;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.Country;

import java.util.ArrayList;

public class CountryCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Country> countries = new ArrayList<>();
    private OnCountrySelectListener selectListener;

    /**
     * Copies the given entries into the adapter's own list, replacing whatever was there.
     */
    public void setCountries(ArrayList<Country> countries) {
        this.countries.clear();
        this.countries.addAll(countries);
    }

    void setOnCountrySelectListener(OnCountrySelectListener listener) {
        selectListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the first parent and reused both for inflating and for
        // formatting strings in onBindViewHolder.
        if (context == null) {
            context = parent.getContext();
        }
        RecyclerView.ViewHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Any view type other than 1 or 2 leaves holder null.
        switch (viewType) {
            case 1:
                holder = new CountryViewHolder(layoutInflater.inflate(R.layout.item_country_code, parent, false));
                break;
            case 2:
                holder = new LetterViewHolder(layoutInflater.inflate(R.layout.item_country_code_letter, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Country country = countries.get(position);
        // Each row is tagged with its Country under adapter_item_object, so code holding only the
        // view can get the entry back.
        holder.itemView.setTag(R.id.adapter_item_object, country);
        switch (holder.getItemViewType()) {
            case 1:
                CountryViewHolder countryHolder = (CountryViewHolder) holder;
                countryHolder.nameText.setText(country.getName());
                countryHolder.numberText.setText(context.getString(R.string.country_code, country.getCode()));
                countryHolder.dividerView.setVisibility(View.VISIBLE);
                // Hides the divider on the last country before a header. With [A header, Angola, B
                // header], the Angola row has no divider. The very last row keeps its divider.
                if (position < countries.size() - 1 && countries.get(position + 1).getItemType() == 2) {
                    countryHolder.dividerView.setVisibility(View.GONE);
                }
                // The listener captures this position's Country, so a tap reports the entry bound
                // at that moment.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectListener != null) {
                            selectListener.onCountrySelected(country);
                        }
                    }
                });
                break;
            case 2:
                LetterViewHolder letterHolder = (LetterViewHolder) holder;
                // The star letter marks the first group and gets a fixed bold label; every other
                // letter is shown as is, in normal weight.
                if ("★".equals(country.getLetter())) {
                    letterHolder.letterText.setText("常用");
                    letterHolder.letterText.getPaint().setFakeBoldText(true);
                } else {
                    letterHolder.letterText.setText(country.getLetter());
                    letterHolder.letterText.getPaint().setFakeBoldText(false);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public int getItemViewType(int position) {
        return countries.get(position).getItemType();
    }

    int findLetterPosition(String letter) {
        Country countryLetter = new Country();
        countryLetter.setItemType(2);
        countryLetter.setLetter(letter);
        // Finds the header only if Country.equals treats this probe (type 2 with the given letter)
        // as equal; indexOf returns -1 when nothing matches.
        return countries.indexOf(countryLetter);
    }

    public static class CountryViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView numberText;
        View dividerView;

        CountryViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.item_country_code_name);
            numberText = (TextView) view.findViewById(R.id.item_country_code_number);
            dividerView = view.findViewById(R.id.item_country_code_divider);
        }
    }

    public static class LetterViewHolder extends RecyclerView.ViewHolder {

        TextView letterText;

        LetterViewHolder(View view) {
            super(view);
            letterText = (TextView) view.findViewById(R.id.item_country_code_letter_text);
        }
    }

    public interface OnCountrySelectListener {
        void onCountrySelected(Country country);
    }
}
