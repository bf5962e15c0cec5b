package com.zallalio.servicejdc.app;

import cn.jpush.android.service.JCommonService;

/**
 * 	繼承極光後台服務
 *
 */
public class JiguangPushService extends JCommonService {

}
