/*
 * Binds each TaxpayerModel of the caller's list to an item_taxpayer row showing name and number,
 * plus a mark view whose visibility subclasses decide through isMarked. The list is held by
 * reference, so later edits show after notifyDataSetChanged.
 */
package cn.aldenix.nsfwptapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.model.TaxpayerModel;
import cn.aldenix.nsfwptapp.util.ViewFinder;

import java.util.List;

/**
 * Rows of taxpayers: name and taxpayer number.
 */
public class TaxpayerListAdapter extends BaseAdapter {
    private final Context context;
    private final List<TaxpayerModel> list;

    public TaxpayerListAdapter(Context context, List<TaxpayerModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_taxpayer, parent, false);
        }
        TaxpayerModel taxpayer = list.get(position);
        ((TextView) ViewFinder.find(convertView, R.id.text_name)).setText(taxpayer.getTaxpayerName());
        ((TextView) ViewFinder.find(convertView, R.id.text_number)).setText(taxpayer.getTaxpayerNumber());
        // Visibility is set both ways on every bind because a recycled row may still carry the
        // mark of its previous taxpayer.
        ViewFinder.find(convertView, R.id.text_default).setVisibility(isMarked(taxpayer) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /** Whether the row shows the "默认" mark; none here. */
    protected boolean isMarked(TaxpayerModel taxpayer) {
        // Subclasses such as BoundTaxpayerAdapter override this; it is called once per getView.
        return false;
    }
}
