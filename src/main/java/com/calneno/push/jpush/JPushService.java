/*
 * Extends JCommonService unchanged; all behavior comes from the base class.
 */
package com.calneno.push.jpush;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {

}
