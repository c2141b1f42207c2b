package com.calneno.push.jiguang;

import cn.jpush.android.service.JCommonService;

/**
 * JPush SDK 内部业务服务，须在 AndroidManifest 配置
 * 内部不要添加任何逻辑
 */

public class JPushService extends JCommonService {

}
