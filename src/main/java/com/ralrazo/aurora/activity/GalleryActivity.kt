package com.ralrazo.aurora.activity

import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.adapter.GalleryAdapter
import calendar.agenda.calendarplanner.agendaplanner.R
import intent.ViewUtils
import ui.transform.RotatePageTransformer

class GalleryActivity : BaseActivity() {
    private var imageIndex = 0
    private var uriList = ArrayList<Uri>()

    override fun isFullScreenPage(): Boolean {
        return true
    }

    override fun isTransparentStatusBar(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        // Portrait is forced on every API level except 26 and 27, which keep the default
        // orientation.
        if (Build.VERSION.SDK_INT != 26 && Build.VERSION.SDK_INT != 27) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        imageIndex = intent.getIntExtra("image_index", 0)
        // A missing extra gives an empty list instead of null.
        uriList = intent.getParcelableArrayListExtra("uri_list") ?: arrayListOf()
        // An out-of-range index resets to 0, including when the list is empty.
        if (imageIndex < 0 || imageIndex >= uriList.size) {
            imageIndex = 0
        }
        val adapter = GalleryAdapter().apply {
            setItems(uriList)
        }
        findViewById<ViewPager2?>(R.id.galleryViewPager)?.apply {
            // Keeps up to three pages on each side of the current one.
            offscreenPageLimit = 3
            setPageTransformer(RotatePageTransformer(this))
            this.adapter = adapter
            // false jumps straight to the start image without a scroll animation.
            setCurrentItem(imageIndex, false)
            // Share acts on the image shown, so the index follows the swipes.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    imageIndex = position
                }
            })
            ViewUtils.disableChangeAnimations(getChildAt(0) as? RecyclerView)
        }
        viewHolder?.apply {
            setClickListenerAt(R.id.gallery_toolbar_back) {
                onBackPressedDispatcher.onBackPressed()
            }
            setClickListenerAt(R.id.gallery_toolbar_share) {
                val uris = adapter.items
                // Bounds-checked because the list can be empty.
                if (imageIndex >= 0 && imageIndex < uris.size) {
                    val uri = uris[imageIndex] as Uri?
                    if (uri != null) {
                        shareImage(uri)
                    }
                }
            }
            setClickListenerAt(R.id.gallery_toolbar_delete) {

            }
            setVisibleAt(R.id.gallery_toolbar_back, true)
            setVisibleAt(R.id.gallery_toolbar_share, true)
            // Delete has an empty handler and stays hidden. Only back and share are shown.
            setVisibleAt(R.id.gallery_toolbar_delete, false)
        }
    }
}
