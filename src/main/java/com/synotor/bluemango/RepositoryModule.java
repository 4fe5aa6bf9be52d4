package com.synotor.bluemango;

import dagger.Module;
import dagger.hilt.migration.DisableInstallInCheck;

// 空介面，僅供註解標記使用
@Module
@DisableInstallInCheck
interface RepositoryModule {}
