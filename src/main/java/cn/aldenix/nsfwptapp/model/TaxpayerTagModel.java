package cn.aldenix.nsfwptapp.model;

/** A tag the backend gives a taxpayer, e.g. its credit grade. */
public class TaxpayerTagModel {
    private String tagName;

    public String getTagName() {
        return tagName;
    }
}
