package AppHolder.base.core.common.ext

import com.google.gson.Gson
import com.tencent.mmkv.MMKV

private val gson by lazy { Gson() }

// 默认主题样式资源
fun themeId() = MMKV.defaultMMKV().getInt("theme", 2131820552)
