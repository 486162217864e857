package com.lorberio.resimpl.skin.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import caldav.DownloadListener
import caldav.FileUtils
import caldav.SkinManager
import com.lorberio.libserverres.ResourceFilter
import com.lorberio.resimpl.skin.SkinDownloadListener
import com.lorberio.resimpl.skin.SkinImageParams
import com.lorberio.resimpl.skin.constant.SkinAttrImage
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide
import com.ralrazo.aurora.utils.BitmapUtils
import com.ralrazo.aurora.utils.IoUtils
import com.ralrazo.aurora.manager.ImageLoader
import intent.ColorUtils
import intent.DensityUtils
import intent.StringUtils
import resourcecache.AssetListCache
import resourcecache.isCachedFile
import app.AppContext
import java.io.File
import java.io.FileOutputStream
import java.util.Objects

class SkinEntry : ResourceFilter, Parcelable {
    var firstShowTime: Long = 0
    var progress = 0
    var light = false
    var downloading = false
    var downloaded = false
    var newSkin = false

    var type = TYPE_COLOR

    var hide = false
    var premium = false

    override var filterCountry: ArrayList<String>? = null
    override var filterLan: ArrayList<String>? = null

    override var selectCountry: ArrayList<String>? = null
    override var selectedLan: ArrayList<String>? = null

    var zipUrl: String? = null
    var tabType: String? = null
    var skinId: String? = null
    var skinKey: Long = 0
    var eventName: String? = null
    var invalidateTime: String? = null

    var proPageParams: ProPageParams = ProPageParams()

    var bgImg: String? = null
    var drawerImg: String? = null
    var coverImg: String? = null
    var tabCalImg: String? = null
    var tabEventImg: String? = null
    var tabMemoImg: String? = null
    var tabMineImg: String? = null
    var bgImgPaddingBottom = 0
    var tabSize = 0

    var chPrimary: String? = null
    var chText: String? = null
    var chBg: String? = null
    var chDialog: String? = null
    var chPicBgDialog: String? = null
    var chSpecialBgDialog: String? = null
    var chMainTab: String? = null
    var chMineCardBg: String? = null
    var chMemoCardBg: String? = null
    var chMineBg: String? = null
    var chLine: String? = null
    var chEditBg: String? = null

    var chCalTopBg: String? = null

    // 顶部背景色
    var chDrawerTopBg: String? = null
    var chLayoutTopBg: String? = null

    var chCalTypeBg: String? = null
    var chTabText: String? = null
    var chDragBar: String? = null
    var chQuickBg: String? = null
    var chPreviewBg: String? = null
    var chWidgetBg: String? = null
    var chWidgetTipBg: String? = null


    // 侧边栏背景色
    var drawerBgColor: String? = null

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is SkinEntry) return false
        // Entries are equal when their skinId matches ignoring case; an entry with a null skinId
        // equals only itself.
        return skinId?.equals(other.skinId, ignoreCase = true) ?: false
    }

    override fun hashCode(): Int {
        // The hash takes skinId with its case as is, so two entries equal by case-insensitive
        // skinId can hash differently.
        return Objects.hash(skinId)
    }

    override fun setSelectCountry(selectCountry: List<String>) {
        // The cast throws ClassCastException when the list passed in is not an ArrayList.
        this.selectCountry = selectCountry as ArrayList<String>
    }

    override fun setSelectedLan(selectedLan: List<String>) {
        this.selectedLan = selectedLan as ArrayList<String>
    }

    override fun setFilterCountry(filterCountry: List<String>) {
        this.filterCountry = filterCountry as ArrayList<String>
    }

    override fun setFilterLan(filterLan: List<String>) {
        this.filterLan = filterLan as ArrayList<String>
    }

    fun getTabIcon(index: Int): String {
        val imgName = when (index) {
            0 -> getImageByAttrName(SkinAttrImage.TABCALIMG)
            1 -> getImageByAttrName(SkinAttrImage.TABEVENTIMG)
            2 -> getImageByAttrName(SkinAttrImage.TABMEMOIMG)
            else -> getImageByAttrName(SkinAttrImage.TABMINEIMG)
        }
        val tabType = this.tabType
        // Each tab type builds a different drawable spec string from the image name; for example
        // imgName "cal" with no matching type gives
        // "selector/normal:#drawable/cal/0.3~selected:#drawable/cal".
        return when (tabType) {
            "layer/#drawable/white" -> "layer/#drawable/" + imgName + "1" + "/[selected:white-90,normal:white-30];#drawable/" + imgName + "/[selected:white,normal:white-30]"
            "#graydrawable" ->
                "selector/normal:#graydrawable/" + imgName + "~selected:#drawable/" + imgName

            "layer/#drawable" ->
                "layer/#drawable/" + imgName + "1" + "/[selected:text-87,normal:text-30];#drawable/" + imgName + "/[selected:primary,normal:text-30]"

            else -> {
                "selector/normal:#drawable/$imgName/0.3~selected:#drawable/$imgName"
            }
        }
    }

    @JvmOverloads
    fun getColorByAttrName(
        attrName: String,
        defaultColor: Int? = getDefaultColor(light)
    ): Int? {
        if (StringUtils.isEmpty(attrName)) {
            return defaultColor
        }

        // 根据light判断，要哪一种颜色
        if (attrName.contains("|")) {
            // The value is "light|dark": the first half is used when light is set, the second
            // otherwise. Any other count of "|" parts falls through to defaultColor.
            val attrNames = attrName.split("|")
            if (attrNames.size == 2) {
                return getColorByAttrName(if (light) attrNames[0] else attrNames[1], defaultColor)
            }
        } else {
            // 如果有"-"，表示这个颜色还需要设置透明度
            var alphaPercent = -1
            var finalAttrName = attrName
            // A name like "text-5-6" means base attribute "text" with alpha 5 in light mode and 6
            // in dark; "white-30" applies 30 in both modes. An alpha that fails to parse stays -1
            // and the color is used unchanged.
            val attrs = attrName.split("-")
            if (attrs.size > 1) {
                finalAttrName = attrs[0]
                alphaPercent = if (attrs.size == 3) {
                    StringUtils.parseIntOr(if (light) attrs[1] else attrs[2], -1)
                } else {
                    StringUtils.parseIntOr(attrs[1], -1)
                }
            }
            var processColor: Int? = null
            // Only a bare "#RRGGBB" or "#AARRGGBB" string counts as final; anything with "|" or
            // "-" still needs resolving.
            if (isColorFinal(attrName)) {
                processColor = StringUtils.parseColorOr(attrName, null)
            } else {
                if (finalAttrName.startsWith("@")) {
                    processColor = loadResourceColor(finalAttrName, attrName)
                } else {
                    val attrColorName = findColorByAttrName(finalAttrName)
                    // A named attribute may resolve to another expression, such as "text-5-6" for
                    // line, so it is resolved again with the same default. Two attributes that map
                    // to each other would recurse without end.
                    processColor = if (attrColorName == null || isColorFinal(attrColorName)) {
                        StringUtils.parseColorOr(attrColorName, null)
                    } else {
                        getColorByAttrName(attrColorName, defaultColor)
                    }
                }
            }
            if (processColor != null) {
                return if (alphaPercent < 0) {
                    processColor
                } else {
                    ColorUtils.applyAlpha(processColor, alphaPercent)
                }
            }
        }
        // Reached for a malformed "|" value and for any name that resolves to no color, so callers
        // passing null as the default can tell "no color" apart.
        return defaultColor
    }

    fun isColorFinal(colorString: String): Boolean {
        return colorString.startsWith("#") && !colorString.contains("|") && (!colorString.contains("-"))
    }

    fun findColorByAttrName(attrName: String): String? {
        return when (attrName) {
            "base" -> {
                if (light) {
                    BLACK
                } else {
                    "#FFFFFF"
                }
            }

            "baser" -> {
                if (light) {
                    "#FFFFFF"
                } else {
                    BLACK
                }
            }

            "transparent" -> {
                "#00000000"
            }

            "white" -> {
                "#FFFFFF"
            }

            "black" -> {
                BLACK
            }
            "gray" -> GRAY

            "primary" -> {
                chPrimary
            }
            "text" -> {
                chText
            }
            "bg" -> {
                chBg
            }
            "dialog" -> {
                chDialog
            }
            "picBgDialog" -> {
                chPicBgDialog
            }
            "specialBgDialog" -> {
                chSpecialBgDialog
            }
            "mainTab" -> {
                chMainTab
            }

            "mineCardBg" -> {
                chMineCardBg
            }

            "memoCardBg" -> {
                chMemoCardBg
            }

            "mineBg" -> {
                chMineBg
            }

            "line" -> {
                // When no line color is set, it is derived from the text color with a small alpha.
                if (chLine.isNullOrEmpty()) {
                    "text-5-6"
                } else {
                    chLine
                }
            }

            "editBg" -> {
                // When no edit background is set, a fixed light color is used in light mode and
                // white at 10 percent in dark mode.
                if (chEditBg.isNullOrBlank()) {
                    "#F5F8FF|white-10"
                } else {
                    chEditBg
                }
            }

            "calTypeBg" -> {
                chCalTypeBg
            }
            "tabText" -> {
                chTabText
            }
            "dragBar" -> {
                chDragBar
            }

            "quickBg" -> {
                chQuickBg
            }

            "widgetBg" -> {
                chWidgetBg
            }
            "drawerBgColor" -> {
                drawerBgColor
            }
            "widgetTipBg" -> {
                chWidgetTipBg
            }
            "previewBg" -> {
                chPreviewBg
            }
            "layoutTopBg" -> {
                chLayoutTopBg
            }
            else -> proPageParams.findColorParam(attrName)
        }
    }

    fun getFloatValueByAttrName(attrName: String, default: Float): Float {
        val attrs = attrName.split("-")
        // A value "a-b" picks a for light mode and b for dark; three or more parts are parsed
        // whole and fall back to the default.
        if (attrs.size > 1) {
            if (attrs.size == 2) {
                return StringUtils.parseFloatOr(
                    if (light) attrs[0] else attrs[1],
                    default
                )
            }
        }
        return StringUtils.parseFloatOr(attrName, default)
    }


    fun getIntByAttrName(attrName: String): Int {
        when (attrName) {
            "bgImgPaddingBottom" -> {
                return bgImgPaddingBottom
            }

            "tabSize" -> {
                return tabSize
            }

            else -> return 0
        }
    }

    fun getImageByAttrName(attrName: String): String? {
        // Unknown attribute names return null rather than throwing.
        SkinAttrImage.entries.firstOrNull { it.attrName == attrName }?.let {
            return getImageByAttrName(it)
        }
        return null
    }

    fun getImageByAttrName(attrName: SkinAttrImage): String? {
        when (attrName) {
            SkinAttrImage.BGIMG -> {
                return bgImg
            }

            SkinAttrImage.DRAWERIMG -> {
                return drawerImg
            }

            SkinAttrImage.COVERIMG -> {
                return coverImg
            }

            SkinAttrImage.TABCALIMG -> {
                return tabCalImg
            }

            SkinAttrImage.TABEVENTIMG -> {
                return tabEventImg
            }

            SkinAttrImage.TABMEMOIMG -> {
                return tabMemoImg
            }

            SkinAttrImage.TABMINEIMG -> {
                return tabMineImg
            }
            SkinAttrImage.CALTOPBG -> {
                return chCalTopBg
            }
            SkinAttrImage.DRAWER_TOP_BG -> {
                return chDrawerTopBg
            }
            SkinAttrImage.ProBg, SkinAttrImage.ProButtonBg, SkinAttrImage.ProCountdownBg, SkinAttrImage.ProCountdownBgDialog,
            SkinAttrImage.ProSkuCardBg, SkinAttrImage.ProSkuCardBgHighlight, SkinAttrImage.ProSkuCardBestValueBg, SkinAttrImage.ProSkuCardPopularBg,
            SkinAttrImage.ProSkuCardBarBg, SkinAttrImage.ProSkuCardBarBgHighlight -> {
                return proPageParams.getImageByAttrName(attrName)
            }
        }
    }

    // Looks up an "@name" color resource; falls back to parsing the full attribute
    private fun loadResourceColor(resName: String, attrName: String): Int? {
        val context = AppContext.getAppContext()
        val resId = context.resources.getIdentifier(
            resName.replace("@", ""),
            "color",
            context.packageName
        )
        return if (resId != 0) {
            ContextCompat.getColor(context, resId)
        } else {
            StringUtils.parseColorOr(attrName, null)
        }
    }

    fun getDefaultColor(light: Boolean): Int {
        return if (light) Color.BLACK else Color.WHITE
    }

    private fun getSkinImageNameAndUrl(attrName: String): Pair<String, String?> {
        val url = getImageByAttrName(attrName)
        // Full http or https URLs are kept; other names are resolved through the skin manager, and
        // an empty image uses the skin's cover name.
        val URL = if (!StringUtils.isEmpty(url)) {
            if (url!!.startsWith("http://") || url.startsWith("https://")) {
                url
            } else {
                SkinManager.getSkin().getSkinResourceUrl(url)
            }
        } else {
            SkinManager.getSkin().getSkinResourceUrl("skin_cover_${skinId}")
        }
        val name: String = try {
            // The name is the last path segment without its extension, for example
            // ".../bg_01.webp" gives "bg_01". A dot at position 0 is left in place.
            var fileName = URL.substring(URL.lastIndexOf("/") + 1)
            val lastIndex = fileName.indexOf(".")
            if (lastIndex > 0) {
                fileName = fileName.substring(0, lastIndex)
            }
            fileName
        } catch (e: Exception) {
            ""
        }
        return Pair(name, URL)
    }

    private fun glideSetBg(context: Context, model: Any?, view: View) {
        Glide.with(context)
            .applyDefaultRequestOptions(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
            .asDrawable()
            .load(model)
            .listener(BgLoadListener(view))
            .submit()
    }

    fun isSkinImageExists(attrName: String): Boolean {
        if (StringUtils.isEmpty(attrName)) {
            return false
        }
        // An attribute that resolves to a color counts as existing, so no image lookup is needed.
        val color = getColorByAttrName(attrName, null)
        if (color != null) {
            return true
        }
        val name = getSkinImageNameAndUrl(attrName).first
        // Blank names and shape drawables are treated as present since nothing needs downloading
        // for them.
        if (name.isNullOrBlank() || name.contains("shape_")) {
            return true
        }
        return if (!StringUtils.isEmpty(name)) {
            val context = AppContext.getAppContext()
            val imgRes = getLocalRes(context, name)
            imgRes != null
        } else {
            false
        }
    }

    fun showInImageView(
        imageView: ImageView,
        attrName: String,
        p: SkinImageParams?
    ) {
        showInImageViewInner(imageView, attrName, p)
    }

    private fun showInImageViewInner(
        view: ImageView,
        attrName: String,
        p: SkinImageParams?
    ) {
        if (StringUtils.isEmpty(attrName)) {
            return
        }

        val context = AppContext.getAppContext()

        // A local drawable, bundled asset or cached file is used first; only otherwise is the
        // remote URL loaded and the file queued for download to the cache.
        var model: Any? = getLocalRes(context, attrName)
        var options = RequestOptions()
        if (model == null) {
            options = options.diskCacheStrategy(DiskCacheStrategy.ALL)
            model = getResUrl(attrName)
            val targetFile = getResourceFile(attrName)
            if (!targetFile.isCachedFile()) {
                SkinManager.getDownloader().download(
                    getResUrl(attrName),
                    getResourceFileTemp(attrName),
                    targetFile,
                    null
                )
            }
        } else {
            options = options.diskCacheStrategy(DiskCacheStrategy.NONE)
        }

        var transformation: BitmapTransformation? = null
        var width: Int? = null
        var height: Int? = null
        var placeholderDrawable: Drawable? = null
        var errorDrawable: Drawable? = null

        p?.let {
            if (it.cornerRadii?.isNotEmpty() == true) {
                if ((it.cornerRadii?.size ?: 0) == 1) {
                    // A single radius applies to all corners and is converted from dp; four radii
                    // are passed to GranularRoundedCorners as given, without conversion.
                    transformation = RoundedCorners(DensityUtils.dpToPx(it.cornerRadii!![0]).toInt())
                } else if ((it.cornerRadii?.size ?: 0) == 4) {
                    transformation = GranularRoundedCorners(
                        it.cornerRadii!![0],
                        it.cornerRadii!![1],
                        it.cornerRadii!![2],
                        it.cornerRadii!![3]
                    )
                }
            }
            width = it.width
            height = it.height

            placeholderDrawable = it.placeholder
            errorDrawable = it.error
        }

        // Size is overridden only when both width and height are given.
        if (width != null && height != null) {
            options = options.override(width!!, height!!)
        }

        var builder = Glide.with(context)
            .applyDefaultRequestOptions(options)
            .asDrawable()
            .load(model)

        transformation?.let {
            builder = builder.transform(it)
        }

        placeholderDrawable?.let {
            builder = builder.placeholder(it)
        }

        errorDrawable?.let {
            builder = builder.error(it)
        }

        builder.into(view)

    }

    fun setBgInView(view: View, attrName: String) {
        val url = getImageByAttrName(attrName)
        if (StringUtils.isEmpty(url)) {
            // With no image configured the view's background is cleared rather than left from a
            // previous skin.
            view.background = null
            return
        }
        val context = AppContext.getAppContext()
        val imgRes = getLocalRes(context, url)
        if (imgRes != null) {
            glideSetBg(context, imgRes, view)
        } else {
            // The remote URL is shown at once, and the file is downloaded in parallel so later
            // calls find it in the cache.
            glideSetBg(context, getResUrl(url), view)
            val targetFile = getResourceFile(url)
            if (!targetFile.isCachedFile()) {
                SkinManager.getDownloader().download(
                    getResUrl(url),
                    getResourceFileTemp(url),
                    targetFile,
                    null
                )
            }
        }
    }

    private class BgLoadListener(val view: View) : RequestListener<Drawable> {
        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: com.bumptech.glide.request.target.Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            view.post { view.background = resource }
            // Returning false lets Glide continue its normal handling after the background is set.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: com.bumptech.glide.request.target.Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            view.post { view.background = null }
            return false
        }
    }

    fun getLocalRes(context: Context, name: String?): Any? {
        if (StringUtils.isEmpty(name)) {
            return null
        }

        val resId = context.resources.getIdentifier(
            name,
            "drawable",
            context.packageName
        )

        // Lookup order is drawable resource, then bundled png, then cached file, then bundled
        // webp; a png or cached file wins over a webp asset.
        var localRes: Any? = if (resId != 0) {
            resId
        } else null

        if (localRes == null) {
            var webp: String? = null
            if (AssetListCache.getInstance()
                    .hasMaterialAsset(name + ".webp")
            ) {
                webp = SkinManager.getDownloader().getResourceDirPath() + "$name.webp"
            }
            if (AssetListCache.getInstance()
                    .hasMaterialAsset(name + ".png")
            ) {
                return SkinManager.getDownloader().getResourceDirPath() + "$name.png"
            }

            // 缓存目录
            val cacheFile = getResourceFile(name)
            if (cacheFile.isCachedFile()) {
                return cacheFile
            }

            localRes = webp
        }

        return localRes
    }

    fun getResUrl(name: String?): String? {
        return SkinManager.getSkin().getSkinResourceUrl(name)
    }

    fun getResourceFile(name: String?): File {
        // Cached skin images are always stored with a webp extension, whatever the source format.
        return File(FileUtils.getSkinResourceDir(), "${name}.webp")
    }

    fun getResourceFileTemp(name: String?): File {
        return File(FileUtils.getSkinResourceTempDir(), "${name}.webp")
    }

    fun getDefaultTextColor(): Int {
        return getDefaultColor(light)
    }

    fun loadBitmap(context: Context?, resName: String): Bitmap? {
        if (StringUtils.isEmpty(resName)) {
            return null
        }
        if (AssetListCache.getInstance()
                .hasMaterialAsset("$resName.webp")
        ) {
            return com.ralrazo.aurora.manager.ImageLoader.getInstance().loadAsset(
                context,
                "material/$resName.webp",
                false
            )
        }
        if (AssetListCache.getInstance()
                .hasMaterialAsset("$resName.png")
        ) {
            return com.ralrazo.aurora.manager.ImageLoader.getInstance().loadAsset(
                context,
                "material/$resName.png",
                false
            )
        }

        // 判断缓存中是否有
        val cacheFile = getResourceFile(resName)
        // On a cache miss a download is started and null is returned, so the bitmap is only
        // available on a later call.
        if (!cacheFile.isCachedFile()) {
            SkinManager.getDownloader().download(
                getResUrl(resName),
                getResourceFileTemp(resName),
                cacheFile,
                null
            )
        } else {
            val bitMap =
                com.ralrazo.aurora.manager.ImageLoader.getInstance().loadBitmapFromFiles(
                    AppContext.getAppContext(),
                    resName,
                    arrayOf(getResourceFile(resName))
                )
            if (BitmapUtils.isBitmapValid(bitMap)) return bitMap
        }
        return null
    }

    fun loadDrawable(context: Context, resName: String?): Drawable? {
        if (StringUtils.isEmpty(resName)) {
            return null
        }
        val resId = context.resources.getIdentifier(
            resName,
            "drawable",
            context.packageName
        )
        if (resId != 0) {
            return ContextCompat.getDrawable(context, resId)
        }
        return null
    }

    fun isPackUpdateAndNoShow(): Boolean {
        // True for a new theme that has never been shown.
        return isNewTheme() && firstShowTime <= 0
    }

    fun getCompleteZipUrl(): String {
        return SkinManager.getSkin().getSkinZipUrl(skinId, zipUrl)
    }

    fun isNewTheme(): Boolean {
        return newSkin
    }

    fun downloadSkinImage(
        attrName: String,
        downloadListener: SkinDownloadListener?
    ) {
        val nameAndUrl = getSkinImageNameAndUrl(attrName)
        val name = nameAndUrl.first
        val URL = nameAndUrl.second
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(URL)) {
            return
        }
        SkinManager.getDownloader().download(URL, getResourceFileTemp(name), getResourceFile(name), object : DownloadListener {
            override fun onFinished(url: String, success: Boolean, failReason: String) {
                downloadListener?.onSkinFlagChanged(url, success, failReason)
            }

            override fun onProgress(url: String, current: Long, total: Long) {
                downloadListener?.onSkinProgressChanged(url, current, total)
            }

            override fun onComplete(url: String) {
                downloadListener?.onSkinValueChanged(url)
            }

            override fun getUrl(): String {
                // Only reached after the empty check above, so URL is not null here.
                return URL!!
            }
        })
    }

    fun saveSkinImage(context: Context) {
        for (item in SkinAttrImage.entries) {
            val attrName = getImageByAttrName(item.attrName) ?: continue
            // Entries already cached or naming shape drawables are skipped.
            if (!isSkinImageNeedCopy(item.attrName)) {
                continue
            }
            val resId = context.resources.getIdentifier(
                attrName,
                "drawable",
                context.packageName
            )
            if (resId == 0) {
                continue
            }
            val name = getSkinImageNameAndUrl(attrName).second
            if (name.isNullOrBlank() || SkinManager.getDownloader().isDownloading(name)) {
                continue
            }
            val bitmap = ImageLoader.getInstance().decodeResource(
                context, resId,
                0
            )
            if (bitmap != null) {
                var fileStream: FileOutputStream? = null
                try {
                    // Marking the name as downloading keeps the downloader from writing the same
                    // file while it is copied; the finally block always clears the mark.
                    SkinManager.getDownloader().addPending(name)
                    val destinationFileTemp = getResourceFileTemp(attrName)
                    val destinationFile = getResourceFile(attrName)
                    if (!destinationFileTemp.exists()) {
                        destinationFileTemp.createNewFile()
                    }
                    fileStream = FileOutputStream(destinationFileTemp)
                    // Lossless WEBP is used from Android R, where the plain WEBP format is
                    // deprecated.
                    val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        bitmap.compress(
                            Bitmap.CompressFormat.WEBP_LOSSLESS,
                            99,
                            fileStream
                        )
                    } else {
                        bitmap.compress(
                            Bitmap.CompressFormat.WEBP,
                            99,
                            fileStream
                        )
                    }
                    if (result) {
                        // Writing to a temporary file and renaming keeps a partly written file out
                        // of the cache directory.
                        destinationFileTemp.renameTo(destinationFile)
                    } else {
                        destinationFileTemp.delete()
                    }
                } finally {
                    IoUtils.closeQuietly(fileStream)
                    SkinManager.getDownloader().removePending(name)
                }
            }
        }
    }

    private fun isSkinImageNeedCopy(attrName: String): Boolean {
        if (StringUtils.isEmpty(attrName)) {
            return false
        }
        val name = getSkinImageNameAndUrl(attrName).first
        return if (name == null || name.contains("shape_") || StringUtils.isEmpty(name)) {
            false
        } else {
            val targetFile = getResourceFile(name)
            if (!targetFile.isCachedFile()) {
                return true
            }
            false
        }
    }

    companion object {
        const val TYPE_ALL = -1
        const val TYPE_COLOR = 0
        const val TYPE_COLOR_VIP = 1
        const val TYPE_SCENE = 3
        const val TYPE_WIDGET_DAY_PRO2_COLOR = 4
        const val TYPE_WIDGET_DAY_PRO_COLOR = 5
        const val TYPE_WIDGET_MEMO_COLOR = 6
        const val TYPE_COLOR_WIDGET = 7

        const val FONT_BLACK_COLOR = "#000000"
        const val BLACK = "#000000"
        const val WHITE = "#FFFFFF"
        const val TRANSPARENT = "#00000000"
        const val GRAY = "#808080"


        @JvmField
        val CREATOR = object : Parcelable.Creator<SkinEntry> {
            override fun createFromParcel(source: Parcel): SkinEntry {
                // Only a marker int is written and read, so an unparcelled entry has default
                // values and no skin data.
                source.readInt()
                val p = SkinEntry()
                return p
            }

            override fun newArray(size: Int): Array<SkinEntry?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

}
