package com.bravano.vvportal.datasource.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An organisation (enterprise and department) the user belongs to, as the organisation list
 * arrives from the server; select state 1 marks the one the user chose.
 */
public class OrgBean implements Serializable {
    /**
     * Gson fills these fields by the JSON names given here, so a name string must match the
     * server's key; missing keys leave 0 or null.
     */
    @SerializedName("enterprise_id")
    private int enterpriseId;
    @SerializedName("org_name")
    private String orgName;
    @SerializedName("department_name")
    private String departmentName;
    @SerializedName("logo_url")
    private String logoUrl;
    @SerializedName("org_status")
    private int status;
    @SerializedName("select_state")
    private int selectState;

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /** Status 1 is an organisation the user can enter. */
    public boolean isAvailable() {
        return status == 1;
    }

    /**
     * Only 1 counts as selected; 0, the default when the key is absent, and any other value read
     * as not selected.
     */
    public boolean isSelected() {
        return selectState == 1;
    }

    public void setSelectState(int selectState) {
        this.selectState = selectState;
    }
}
