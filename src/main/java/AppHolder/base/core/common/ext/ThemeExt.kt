/*
 * Reads the saved theme style id from default MMKV, falling back to AppTheme.
 */
package AppHolder.base.core.common.ext

import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.th.weather.risingsun.R

private val gson by lazy { Gson() }

// 默认主题样式资源
fun themeId() = MMKV.defaultMMKV().getInt("theme", R.style.AppTheme)
