/*
 * Overrides only the mark test of TaxpayerListAdapter; listing and recycling are inherited.
 */
package cn.aldenix.nsfwptapp.adapter;

import android.content.Context;

import cn.aldenix.nsfwptapp.AppContext;
import cn.aldenix.nsfwptapp.model.TaxpayerModel;

import java.util.List;

/**
 * Rows of bound taxpayers; the row of AppContext's default taxpayer shows "默认".
 */
public class BoundTaxpayerAdapter extends TaxpayerListAdapter {

    public BoundTaxpayerAdapter(Context context, List<TaxpayerModel> list) {
        super(context, list);
    }

    @Override
    protected boolean isMarked(TaxpayerModel taxpayer) {
        String number = AppContext.getInstance().getDefaultTaxpayer().getTaxpayerNumber();
        // The default's number is "" when none is stored, so the length test keeps rows with an
        // empty number from being marked; the default is re-read from preferences for every row.
        return number.length() > 0 && number.equals(taxpayer.getTaxpayerNumber());
    }
}
