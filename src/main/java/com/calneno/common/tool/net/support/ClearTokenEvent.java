/*
 * Empty serializable type; an instance carries no data beyond its class.
 */
package com.calneno.common.tool.net.support;

import java.io.Serializable;

public class ClearTokenEvent implements Serializable {
}
