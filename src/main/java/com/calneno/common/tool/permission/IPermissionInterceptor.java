/*
 * Project-local name for the XXPermissions interceptor interface, adding no members.
 */
package com.calneno.common.tool.permission;

public interface IPermissionInterceptor extends com.hjq.permissions.IPermissionInterceptor {
}
