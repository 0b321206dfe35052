/*
 * Shows countries by name and code and narrows the list as the user types. The shown list and the
 * original start as the same list passed in. The filter always searches the original and swaps the
 * shown list in publishResults, then notifies the view. resetData points the shown list back at
 * the original without notifying, so the view needs a refresh afterwards to show it.
 */
package com.pelreria.kaybee.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.pelreria.kaybee.model.Country;
import com.pelreria.kaybee.view.CountryItemView;

import java.util.ArrayList;
import java.util.List;

public class CountryListViewAdapter extends BaseAdapter implements Filterable{

    private List<Country> countryList;
    /**
     * Left untouched by filtering so every query searches the full set.
     */
    private List<Country> originalCountryList;
    private int lastPosition = -1;
    private Filter myFilter;

    public CountryListViewAdapter(List<Country> countries) {
        super();
        countryList = countries;
        originalCountryList = countries;
    }

    @Override
    public int getCount() {
        return countryList.size();
    }

    @Override
    public Object getItem(int position) {
        return countryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CountryItemView item;

        if (convertView != null) {
            item = (CountryItemView) convertView;
        } else {
            item = new CountryItemView(parent.getContext());
        }

        final Country c = countryList.get(position);

        item.setName(c.getName());
        item.setCode(c.getCode());

        if (position > lastPosition) {
            lastPosition = position;
        }

        return item;
    }

    @Override
    public Filter getFilter(){
        // Created on first request and reused, so every caller shares one filter instance.
        if (myFilter == null)
        {
            myFilter= new CountryFilter();
        }
        return myFilter;
    }

    public void resetData()
    {
        countryList = originalCountryList ;
    }

    // Filters all countries by name; an empty query restores the full list
    private class CountryFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            // The query must not be null; surrounding spaces are dropped, so a query of only
            // spaces counts as empty and restores the full list.
            String s = charSequence.toString().trim();


            if (TextUtils.isEmpty(s))
            {
                results.values = originalCountryList;
                results.count = originalCountryList.size();
            }
            else
            {
                List<Country> filteredList = new ArrayList<Country>();

                // Filtering runs over the original list, so a shorter query brings back the
                // countries a longer one dropped.
                for (Country country : originalCountryList)
                {
                    // Case-insensitive substring match, e.g. the query "LAN" keeps both "Finland"
                    // and "Iceland".
                    if (country.getName().toLowerCase().contains(s.toLowerCase()))
                    {
                        filteredList.add(country);

                    }
                }
                results.values = filteredList;
                results .count = filteredList.size();

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults)
        {
            // The cast holds because performFiltering only ever stores a List<Country> in values;
            // notifying afterwards makes the list view re-read getCount and getView.
            countryList = (List<Country>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
