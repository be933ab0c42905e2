package cn.aldenix.nsfwptapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of taxpayers: the backend's answer {"taxpayerList": [...]} and the cached bound / not-bound lists.
 */
public class TaxpayerListModel {
    private List<TaxpayerModel> taxpayerList = new ArrayList<TaxpayerModel>();

    public TaxpayerListModel() {
    }

    public TaxpayerListModel(List<TaxpayerModel> taxpayerList) {
        this.taxpayerList = taxpayerList;
    }

    public List<TaxpayerModel> getTaxpayerList() {
        return taxpayerList;
    }
}
