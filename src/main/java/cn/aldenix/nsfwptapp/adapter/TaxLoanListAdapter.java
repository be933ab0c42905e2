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
 * Rows of "my loans": enterprise, amount, application time and status, in list order. The list is
 * the caller's and is changed in place by it.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_taxloan_loan, parent, false);
        }
        TaxLoanOrderDetail order = list.get(position);

        ((TextView) ViewFinder.find(convertView, R.id.text_enterprise)).setText(order.getNsrmc());
        ((TextView) ViewFinder.find(convertView, R.id.text_rzje)).setText(formatAmount(order.getRzje()));
        ((TextView) ViewFinder.find(convertView, R.id.text_sqsj)).setText(order.getSqsj());
        ((TextView) ViewFinder.find(convertView, R.id.text_action)).setText(order.getAction());

        return convertView;
    }

    /** "50000" -> "50,000元"; a value that is no integer is shown as it is. */
    private static String formatAmount(String rzje) {
        try {
            return new DecimalFormat("###,###,###,###,###").format(Long.parseLong(rzje)) + "元";
        } catch (NumberFormatException e) {
            return rzje;
        }
    }
}
