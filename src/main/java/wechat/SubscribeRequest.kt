package wechat

import com.synotor.bluemango.util.officialAccount.SubscribeScene

/**
 * A request to subscribe to the official account in the given scene; callback gets the launch
 * state.
 */
class SubscribeRequest(val scene: SubscribeScene, val callback: (LaunchState) -> Unit)
