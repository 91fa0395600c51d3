/*
 * Builds map cluster icons that show how many markers a cluster holds. The plugin calls
 * getClusterOptions with a cluster's markers. The marker count picks one of five base bitmaps by
 * size threshold, and the count is drawn centered on a copy of that bitmap. Each finished
 * descriptor is cached by count, so a count seen before reuses its icon and is not drawn again.
 * All icons are anchored at their center.
 */
package app.cluster

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import androidx.collection.LruCache
import com.DalmeVia.ScooterHelper.R
import com.androidmapsextensions.ClusterOptions
import com.androidmapsextensions.ClusterOptionsProvider
import com.androidmapsextensions.Marker
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

class ClusterIconGenerator(context: Context, resources: Resources?) : ClusterOptionsProvider {
    /**
     * Each drawable is decoded once, at construction, and its index matches clusterThresholds.
     */
    private val iconBitmaps = Array(clusterIcons.size) { i -> BitmapFactory.decodeResource(resources, clusterIcons[i]) }
    /**
     * Keyed by marker count and holding at most 128 counts; the least recently used count is
     * evicted first.
     */
    private val iconCache = LruCache<Int, BitmapDescriptor>(128)
    private val clusterOptions = ClusterOptions().anchor(0.5f, 0.5f)
    private val textPaint: Paint
    private val textBounds: Rect

    override fun getClusterOptions(markers: List<Marker>): ClusterOptions {
        val markerCount = markers.size
        val iconFromCache = iconCache[markerCount]
        if (iconFromCache != null) {
            return clusterOptions.icon(iconFromCache)
        }
        // Uses the first icon whose threshold is above the marker count
        var k = 0
        while (true) {
            val bitmap = iconBitmaps[k]
            // For 57 markers, k=0 fails (57 < 10 is false) and k=1 matches (57 < 100), so the
            // second icon is used. The last threshold is Int.MAX_VALUE, so every smaller count
            // ends at the fifth icon.
            if (markerCount < clusterThresholds[k]) {
                // Drawing goes onto a mutable copy so the shared base bitmap stays free of text
                // for later counts.
                val mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                val countStr = markerCount.toString()
                textPaint.getTextBounds(countStr, 0, countStr.length, textBounds)
                val textX = mutableBitmap.width / 2.0f
                // textBounds.top is negative (above the baseline). With height 60 and bounds top
                // -20 and height 20, the baseline is (60-20)/2+20 = 40, so the text spans 20..40
                // and is centered.
                val textY = (mutableBitmap.height - textBounds.height()) / 2.0f - textBounds.top
                Canvas(mutableBitmap).drawText(countStr, textX, textY, textPaint)

                val icon = BitmapDescriptorFactory.fromBitmap(mutableBitmap)
                iconCache.put(markerCount, icon)
                return clusterOptions.icon(icon)
            }
            ++k
        }
    }

    companion object {
        private val clusterIcons: IntArray
        private val clusterThresholds: IntArray

        init {
            clusterIcons = intArrayOf(R.drawable.m1, R.drawable.m2, R.drawable.m3, R.drawable.m4, R.drawable.m5)
            clusterThresholds = intArrayOf(10, 100, 1000, 10000, Int.MAX_VALUE)
        }
    }

    init {
        // Initialize textBounds and textPaint in init block
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.isAntiAlias = true
            it.color = Color.WHITE
            it.textAlign = Paint.Align.CENTER
            it.textSize = context.resources.getDimension(R.dimen.textSizeSecondary)
        }
        textBounds = Rect()
    }
}
