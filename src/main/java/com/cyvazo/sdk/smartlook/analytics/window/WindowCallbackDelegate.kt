/*
 * Forwards the Window.Callback methods to a wrapped delegate while inheriting MultitouchDetector,
 * so subclasses can override selected callbacks, do their own work and call super to keep the
 * original chain intact. A null delegate makes boolean callbacks report false and turns the other
 * callbacks into no-ops. Touch dispatch differs from the rest: a delegate that throws gets one
 * delayed second attempt, through retryDispatchTouchEvent.
 */
package com.cyvazo.sdk.smartlook.analytics.window

import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import com.cyvazo.sdk.smartlook.analytics.touch.MultitouchDetector

internal abstract class WindowCallbackDelegate(
    private val delegate: Window.Callback?
) : MultitouchDetector(), Window.Callback {

    /**
     * False here tells the window the key event was not consumed, which lets default handling
     * continue when there is no delegate.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return delegate?.dispatchKeyEvent(event) ?: false
    }

    override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
        return delegate?.dispatchKeyShortcutEvent(event) ?: false
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // If the wrapped callback fails, the dispatch is retried once
        return try {
            delegate?.dispatchTouchEvent(event) ?: false
        } catch (exception: Exception) {
            retryDispatchTouchEvent(event)
        }
    }

    override fun dispatchTrackballEvent(event: MotionEvent): Boolean {
        return delegate?.dispatchTrackballEvent(event) ?: false
    }

    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
        return delegate?.dispatchGenericMotionEvent(event) ?: false
    }

    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent): Boolean {
        return delegate?.dispatchPopulateAccessibilityEvent(event) ?: false
    }

    override fun onCreatePanelView(featureId: Int): View? {
        return delegate?.onCreatePanelView(featureId)
    }

    override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
        return delegate?.onCreatePanelMenu(featureId, menu) ?: false
    }

    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        return delegate?.onPreparePanel(featureId, view, menu) ?: false
    }

    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        return delegate?.onMenuOpened(featureId, menu) ?: false
    }

    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
        return delegate?.onMenuItemSelected(featureId, item) ?: false
    }

    override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams) {
        delegate?.onWindowAttributesChanged(attrs)
    }

    override fun onContentChanged() {
        delegate?.onContentChanged()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        delegate?.onWindowFocusChanged(hasFocus)
    }

    /**
     * TouchTrackingWindowCallback reaches this and onDetachedFromWindow through super after
     * notifying its attachment callback, so the delegate is always informed second.
     */
    override fun onAttachedToWindow() {
        delegate?.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        delegate?.onDetachedFromWindow()
    }

    override fun onPanelClosed(featureId: Int, menu: Menu) {
        delegate?.onPanelClosed(featureId, menu)
    }

    override fun onSearchRequested(): Boolean {
        return delegate?.onSearchRequested() ?: false
    }

    override fun onSearchRequested(searchEvent: SearchEvent): Boolean {
        return false
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback): ActionMode? {
        return delegate?.onWindowStartingActionMode(callback)
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback, type: Int): ActionMode? {
        return null
    }

    override fun onActionModeStarted(mode: ActionMode) {
        delegate?.onActionModeStarted(mode)
    }

    override fun onActionModeFinished(mode: ActionMode) {
        delegate?.onActionModeFinished(mode)
    }

    // Waits briefly and dispatches the touch event to the wrapped callback again
    private fun retryDispatchTouchEvent(event: MotionEvent): Boolean {
        try {
            // Blocks the calling thread for 150 ms before the second attempt; an interrupt during
            // the sleep skips the retry and falls through to return false.
            Thread.sleep(150)
            // Exceptions other than InterruptedException from this second call are not caught and
            // propagate to the caller of dispatchTouchEvent.
            return delegate?.dispatchTouchEvent(event) ?: false
        } catch (ex: InterruptedException) {
        }
        return false
    }

    companion object
}
