/*
 * Serializable plain data bean with public, unvalidated fields.
 */
package com.calneno.common.widget.recyclerview.support;

import java.io.Serializable;

public class LoadNullBean implements Serializable {
    public String parameter;
    public int status;
    public String parameterCityId;
}
