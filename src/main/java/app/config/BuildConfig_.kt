/*
 * Exposes one fixed string key as a constant and through a static accessor.
 */
package app.config

class BuildConfig_ {

    companion object {

        const val CREAT_WG_ONE = "creat_wg_one";

        @JvmStatic
        fun creatWgOne(): String {
            return CREAT_WG_ONE
        }
    }
}
