/*
 * Turns a stream of MotionEvents into tap, move, pointer-down and pointer-up notifications, which
 * subclasses receive through four abstract hooks. handleTouchEvent dispatches on the masked
 * action. ACTION_DOWN must come first: it creates the start and last pointer maps, records the
 * raw-to-local offset and arms the tap flag, and the other handlers mostly return early while
 * those maps are null. Moves add pointer travel into one shared total, which clears the tap flag
 * past tapSlop and fires onMove each time it reaches moveSlop.
 */
package com.cyvazo.sdk.smartlook.analytics.touch

import android.view.MotionEvent
import com.cyvazo.sdk.smartlook.analytics.data.MultitouchEvent
import com.cyvazo.sdk.smartlook.analytics.data.TouchPointer
import com.cyvazo.sdk.smartlook.util.DeviceInfo
import kotlin.math.abs
import kotlin.math.hypot

internal abstract class MultitouchDetector {

    /**
     * Per pointer id, where each pointer first touched. It is null until the first ACTION_DOWN and
     * replaced on each later one.
     */
    private var startPointers: MutableMap<Int, FloatPoint>? = null
    /**
     * Per pointer id, the latest position seen, used to measure each move's step length.
     */
    private var lastPointers: MutableMap<Int, FloatPoint>? = null

    /**
     * Travel summed over all pointers since the last onMove or ACTION_DOWN. Example at moveSlop
     * 33.6: moves of 12, 12 and 12 pixels reach 36, which fires onMove and resets it to 0.
     */
    private var accumulatedDistance = 0f

    // Difference between raw screen coordinates and view-local coordinates
    private var offsetX = 0f
    private var offsetY = 0f

    /**
     * Stays true from ACTION_DOWN until accumulated travel reaches tapSlop, and decides whether
     * the final lift reports a tap or a move.
     */
    private var isTap = false

    protected abstract fun onTap(multitouch: MultitouchEvent)

    protected abstract fun onMove(multitouch: MultitouchEvent)

    protected abstract fun onPointerDown(multitouch: MultitouchEvent)

    protected abstract fun onPointerUp(multitouch: MultitouchEvent)

    protected fun handleTouchEvent(event: MotionEvent) {
        // The mask strips the pointer index bits from the action, so POINTER_DOWN and POINTER_UP
        // match for any pointer.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> handleDown(event)
            MotionEvent.ACTION_MOVE -> handleMove(event)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> handleUp(event)
            MotionEvent.ACTION_POINTER_DOWN -> handlePointerDown(event)
            MotionEvent.ACTION_POINTER_UP -> handlePointerUp(event)
        }
    }

    private fun handleDown(event: MotionEvent) {
        val pointerIndex = 0
        val pointerId = event.getPointerId(pointerIndex)

        val x = event.getX(pointerIndex)
        val y = event.getY(pointerIndex)
        val newStartPoint = FloatPoint(x, y)

        // The offset is taken once per gesture from the first pointer and applied to every pointer
        // reported until the next ACTION_DOWN.
        offsetX = event.rawX - x
        offsetY = event.rawY - y

        // The two maps start from the same point but are separate maps, so later writes to one
        // leave the other unchanged.
        startPointers = hashMapOf(pointerId to newStartPoint)
        lastPointers = hashMapOf(pointerId to newStartPoint)
        accumulatedDistance = 0f
        isTap = true
    }

    private fun handleMove(event: MotionEvent) {
        // Because forEach is inline, the return below leaves handleMove entirely, not just one
        // iteration.
        pointerIndices(event).forEach { pointerIndex ->
            if (startPointers == null || lastPointers == null) return

            val pointerId = event.getPointerId(pointerIndex)
            val currentFloatPoint = FloatPoint(
                event.getX(pointerIndex),
                event.getY(pointerIndex)
            )

            // A pointer id with no last position adds no distance on this step, but it is recorded
            // at the end, so it counts from its next move.
            val lastFloatPoint = lastPointers!![pointerId]
            if (lastFloatPoint != null) {
                accumulatedDistance += distanceBetween(lastFloatPoint, currentFloatPoint)
            }

            // Once cleared, the tap flag stays false until the next ACTION_DOWN, even after
            // accumulatedDistance is reset.
            if (isTap && accumulatedDistance >= tapSlop) {
                isTap = false
            }

            // Each time moveSlop is reached, onMove reports every current pointer, not only the
            // one that moved.
            if (accumulatedDistance >= moveSlop) {
                accumulatedDistance = 0f
                onMove(MultitouchEvent(currentPointers(event)))
            }

            lastPointers!![pointerId] = currentFloatPoint
        }
    }

    private fun handleUp(event: MotionEvent) {
        // Without a preceding ACTION_DOWN nothing is reported.
        val startPointers = startPointers ?: return

        // A tap is reported at the start positions, and a movement at the positions at lift time.
        // ACTION_CANCEL takes the same path.
        if (isTap) {
            onTap(MultitouchEvent(pointersOf(startPointers)))
        } else {
            onMove(MultitouchEvent(currentPointers(event)))
        }
    }

    private fun handlePointerDown(event: MotionEvent) {
        val startPointers = startPointers ?: return
        val lastPointers = lastPointers ?: return

        // The action index is the newly added pointer's, wherever it sits among the others.
        val pointerIndex = event.actionIndex
        val pointerId = event.getPointerId(pointerIndex)

        val floatPoint = FloatPoint(
            event.getX(pointerIndex),
            event.getY(pointerIndex)
        )

        // Putting the new pointer in both maps makes its first move measure from its down
        // position.
        startPointers[pointerId] = floatPoint
        lastPointers[pointerId] = floatPoint

        onPointerDown(MultitouchEvent(currentPointers(event)))
    }

    /**
     * The maps are left unchanged, so a lifted pointer's entries stay until the next ACTION_DOWN.
     */
    private fun handlePointerUp(event: MotionEvent) {
        onPointerUp(MultitouchEvent(currentPointers(event)))
    }

    private fun distanceBetween(p1: FloatPoint, p2: FloatPoint): Float {
        // The result is the straight-line distance, for example dx 3 and dy 4 give 5.
        val dx = abs(p2.x - p1.x)
        val dy = abs(p2.y - p1.y)

        return hypot(dx, dy)
    }

    /**
     * The offset is added before truncation toward zero, for example local x 10.7 with offset 100
     * gives 110.
     */
    private fun currentPointers(event: MotionEvent) =
        pointerIndices(event).map { pointerIndex ->
            val pointerId = event.getPointerId(pointerIndex)

            TouchPointer(
                (event.getX(pointerIndex) + offsetX).toInt(),
                (event.getY(pointerIndex) + offsetY).toInt(),
                pointerId
            )
        }

    private fun pointersOf(pointers: Map<Int, FloatPoint>) =
        pointers.map { (pointerId, floatPoint) ->
            TouchPointer(
                (floatPoint.x + offsetX).toInt(),
                (floatPoint.y + offsetY).toInt(),
                pointerId
            )
        }

    private fun pointerIndices(event: MotionEvent): IntRange {
        // These are pointer indices, 0 to pointerCount - 1, which differ from the pointer ids that
        // stay stable across events.
        return 0 until event.pointerCount
    }

    private data class FloatPoint(
        var x: Float,
        var y: Float
    )

    companion object {

        /**
         * Thresholds are inches of screen; at 480 dpi, tapSlop is 14.4 and moveSlop 33.6 pixels.
         */
        private val tapSlop = DeviceInfo.density() * 0.03f
        private val moveSlop = DeviceInfo.density() * 0.07f
    }
}
