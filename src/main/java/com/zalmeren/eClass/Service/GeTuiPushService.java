package com.zalmeren.eClass.Service;

import com.igexin.sdk.PushService;

/**
 * The push SDK's own service, run under the app's name (PushManager.initialize is given it).
 */
public class GeTuiPushService extends PushService {
}
