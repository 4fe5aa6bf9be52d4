/*
 * Single-method callback for the live room init flow; a lambda can implement it.
 */
package app.liveroom.engine

// 直播间初始化流程
fun interface InitCallback {

	fun onInit()

}
