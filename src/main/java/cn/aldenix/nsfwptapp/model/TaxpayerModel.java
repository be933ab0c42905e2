package cn.aldenix.nsfwptapp.model;

import java.util.List;

/**
 * One taxpayer (enterprise) of the user as the backend lists it, with the user's bound flag.
 */
public class TaxpayerModel {
    /** 纳税人识别号 */
    private String taxpayerNumber;
    /** 纳税人名称 */
    private String taxpayerName;
    /** 统一社会信用代码 */
    private String shxydm;
    /** 绑定标志: "Y" bound, "N" not bound */
    private String bdbz;
    private String roleCode;
    /** 登记序号 */
    private String djxh;
    /** The user's role; "4" may not apply for loans. */
    private String contactRoleDm;
    private String taxofficeCode;
    private List<TaxpayerTagModel> taxpayerTags;

    public String getTaxpayerNumber() {
        return taxpayerNumber;
    }

    public String getTaxpayerName() {
        return taxpayerName;
    }

    public String getShxydm() {
        return shxydm;
    }

    public void setBdbz(String bdbz) {
        this.bdbz = bdbz;
    }

    /** True when bound ("Y"). */
    public boolean getBdbzValue() {
        return "Y".equals(bdbz);
    }

    public String getRoleCode() {
        return roleCode;
    }

    public String getDjxh() {
        return djxh;
    }

    public String getContactRoleDm() {
        return contactRoleDm;
    }

    public String getTaxofficeCode() {
        return taxofficeCode;
    }

    public List<TaxpayerTagModel> getTaxpayerTags() {
        return taxpayerTags;
    }
}
