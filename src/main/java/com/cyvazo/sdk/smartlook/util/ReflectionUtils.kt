package com.cyvazo.sdk.smartlook.util

internal object ReflectionUtils {

    /**
     * Reads a field declared on the target's class or one of its superclasses, private or not.
     */
    fun getField(fieldName: String, target: Any): Any? {
        var type: Class<*>? = target.javaClass
        while (type != null) {
            try {
                // Searches from the object's own class upward, so a subclass field hides a
                // same-named one above it.
                return type.getDeclaredField(fieldName).apply { isAccessible = true }.get(target)
            } catch (e: NoSuchFieldException) {
                type = type.superclass
            }
        }
        // Reached once the walk passes the top of the hierarchy without a match.
        throw NoSuchFieldException(fieldName)
    }
}
