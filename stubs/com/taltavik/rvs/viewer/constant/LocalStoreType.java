package com.taltavik.rvs.viewer.constant;

public enum LocalStoreType {
    EN_CBMD_ALLSAPCE_QUERY, EN_CBMD_OTHERSAPCE_DEL, EN_CBMD_CLOUDSPACE_DEL;
}
