package com.calneno.common.widget.recyclerview.support;

import java.io.Serializable;

/**
 * 空布局
 **/
public class NullObject implements Serializable {
}
