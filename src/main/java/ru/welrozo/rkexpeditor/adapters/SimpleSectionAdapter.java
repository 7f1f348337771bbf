/*
 * Builds two parallel lists once, in the constructor, that map each visible position either to a
 * header title or to an index in the wrapped adapter. Every adapter method then routes through
 * that map. Header rows get their own view type, one past the wrapped adapter's types, so a
 * recycled item view is never handed back for a header. Changes to the wrapped adapter after
 * construction are not reflected.
 */
package ru.welrozo.rkexpeditor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Wraps a list adapter and puts a header row before each run of items whose section title
 * differs from the item before. Positions count the headers; header rows are not enabled.
 */
public class SimpleSectionAdapter<T> extends BaseAdapter {
    private final Context _context;
    private final ListAdapter _listAdapter;
    private final int _sectionLayoutId;
    private final int _sectionTitleTextViewId;
    /**
     * For each position: the header title, or null for an item row.
     */
    private final ArrayList<String> _titles = new ArrayList<>();
    /**
     * For each position: the index in the wrapped adapter, or -1 for a header row.
     */
    private final ArrayList<Integer> _indexes = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public SimpleSectionAdapter(Context context, ListAdapter listAdapter, int sectionLayoutId,
                                int sectionTitleTextViewId, Sectionizer<T> sectionizer) {
        _context = context;
        _listAdapter = listAdapter;
        _sectionLayoutId = sectionLayoutId;
        _sectionTitleTextViewId = sectionTitleTextViewId;

        String previous = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The cast is unchecked, so the sectionizer must accept whatever the wrapped adapter's
            // getItem returns.
            String title = sectionizer.getSectionTitleForItem((T) listAdapter.getItem(i));
            // Example: item titles A, A, B give header A, item 0, item 1, header B, item 2, for a
            // count of 5. The i == 0 test makes the first item always open a section.
            if (i == 0 || !title.equals(previous)) {
                _titles.add(title);
                _indexes.add(-1);
            }
            _titles.add(null);
            _indexes.add(i);
            previous = title;
        }
    }

    private boolean isHeader(int position) {
        return _indexes.get(position) < 0;
    }

    @Override
    public int getCount() {
        return _indexes.size();
    }

    @Override
    public Object getItem(int position) {
        return isHeader(position) ? _titles.get(position) : _listAdapter.getItem(_indexes.get(position));
    }

    @Override
    public long getItemId(int position) {
        return isHeader(position) ? -1 : _listAdapter.getItemId(_indexes.get(position));
    }

    @Override
    public int getViewTypeCount() {
        return _listAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The header type equals the wrapped type count, which is the extra slot added in
        // getViewTypeCount. For example, it is 2 when the wrapped adapter uses types 0 and 1.
        return isHeader(position) ? _listAdapter.getViewTypeCount() : _listAdapter.getItemViewType(_indexes.get(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row, which keeps header rows from
        // being clicked.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position) && _listAdapter.isEnabled(_indexes.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isHeader(position))
            return _listAdapter.getView(_indexes.get(position), convertView, parent);

        // Only headers reach this point, and a recycled view here has the header view type, so it
        // contains the title TextView.
        if (convertView == null)
            convertView = LayoutInflater.from(_context).inflate(_sectionLayoutId, parent, false);
        ((TextView) convertView.findViewById(_sectionTitleTextViewId)).setText(_titles.get(position));
        return convertView;
    }
}
