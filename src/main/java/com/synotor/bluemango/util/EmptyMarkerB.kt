package com.synotor.bluemango.util

/**
 * 空标记接口。
 */
interface EmptyMarkerB
