package com.synotor.bluemango;

// 空介面，僅供註解標記使用
@dagger.h
@y8.b_2
interface ActivityModule {}
