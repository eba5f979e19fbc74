/*
 * Reports whether the second dot-separated numeric version string is newer than the first.
 */
package AppHolder.core.common.Scope.utils

class VersionUtils {
    companion object{
       fun isNewerVersion( version1: String?,  version2: String?):Boolean{
            if (version1 != null && version2 != null){
                val currentVersions = version1.split("\\.".toRegex()).toTypedArray()
               val superVersions = version2.split("\\.".toRegex()).toTypedArray()
                // Only the second version's segments are compared, so extra trailing segments in
                // the first are ignored. For example, "1.2" versus "1.10" returns true at the
                // second segment because 10 > 2.
                for (i in superVersions.indices) {
                    // a segment missing from the current version counts as 0
                    val current = if (i < currentVersions.size) Integer.valueOf(currentVersions[i]) else 0
                    val latest = Integer.valueOf(superVersions[i])
                    if (latest > current) {
                        return true

                    } else if (latest < current) {
                        return false

                    }
                }
            }
            // A null argument, or all compared segments being equal, gives false.
            return false

        }
    }
}
