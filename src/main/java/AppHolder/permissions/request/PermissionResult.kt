package AppHolder.permissions.request

/** The answer to one request: granted when every permission asked for was granted. */
class PermissionResult(val granted: Boolean, val denied: List<String>)
