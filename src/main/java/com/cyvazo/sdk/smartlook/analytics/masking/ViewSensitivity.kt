package com.cyvazo.sdk.smartlook.analytics.masking

import android.view.View
import com.cyvazo.sdk.smartlook.R
import java.lang.ref.WeakReference

/**
 * Only a shown view with an area can appear in a frame.
 */
internal fun View.isCandidate(): Boolean = visibility == View.VISIBLE && width > 0 && height > 0

/**
 * An ignored view (listed or tagged smartlook_blacklisted_view) is never masked; a secure view
 * (listed or tagged smartlook_whitelisted_view) or an instance of a secure class is.
 */
internal fun View.isSensitive(
    blacklistedViews: List<WeakReference<View>>,
    whitelistedViews: List<WeakReference<View>>,
    blacklistedClasses: List<Class<*>>
): Boolean = when {
    // The ignore checks come first, so a view both ignored and secure is not masked. A reference
    // whose view was collected matches nothing.
    getTag(R.id.smartlook_blacklisted_view) == true || blacklistedViews.any { it.get() === this } -> false
    getTag(R.id.smartlook_whitelisted_view) == true || whitelistedViews.any { it.get() === this } -> true
    else -> blacklistedClasses.any { it.isInstance(this) }
}
