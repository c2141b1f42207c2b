/*
 * Serializable data passed as an Intent extra: page title, tips, privacy URL and the permission
 * items, each carrying a permission, name, description, link url and link text.
 */
package com.calneno.common.tool.permission.ui;

import java.io.Serializable;
import java.util.List;

/**
 * 系列权限说明信息
 */
public class PermissionsInfo implements Serializable {
    public String title;
    public String tips;
    public String privacyUrl;
    public List<PermissionItem> permissionItems;

    public static class PermissionItem implements Serializable {
        public String permission;
        public String name;
        public String desc;
        public String url;
        public String urlText;
    }
}
