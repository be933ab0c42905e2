/*
 * Binds each TaxLoanOrderDetail of the caller's list to an item_taxloan_loan row, inflating a row
 * only when there is none to recycle. The list is kept by reference, so the caller edits it and
 * then calls notifyDataSetChanged.
 */
package cn.aldenix.nsfwptapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.model.TaxLoanOrderDetail;
import cn.aldenix.nsfwptapp.util.ViewFinder;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Rows of "my loans": enterprise, status, amount and time applied, over the caller's list.
 */
public class TaxLoanListAdapter extends BaseAdapter {
    private final List<TaxLoanOrderDetail> list;
    private final Context context;

    public TaxLoanListAdapter(List<TaxLoanOrderDetail> list, Context context) {
        this.list = list;
        this.context = context;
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
        // Ids are just positions, so an id does not stay with its order when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_taxloan_loan, parent, false);
        }
        // rzje must be a whole number of yuan written in digits, since Long.parseLong throws
        // NumberFormatException on anything else; the pattern "#,###" groups thousands, so
        // "1500000" shows as 1,500,000元.
        TaxLoanOrderDetail order = list.get(position);
        ((TextView) ViewFinder.find(convertView, R.id.text_enterprise)).setText(order.getNsrmc());
        ((TextView) ViewFinder.find(convertView, R.id.text_action)).setText(order.getAction());
        ((TextView) ViewFinder.find(convertView, R.id.text_rzje))
                .setText(new DecimalFormat("#,###").format(Long.parseLong(order.getRzje())) + "元");
        ((TextView) ViewFinder.find(convertView, R.id.text_sqsj)).setText(order.getSqsj());
        return convertView;
    }
}
