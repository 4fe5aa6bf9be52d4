/*
 * Runs a media picker screen that queries the device media store for images, videos or both, shows
 * them in a three-column grid and returns the chosen files to the caller. The caller supplies an
 * "upload_json" extra that sets the media type, selection limit and size or duration limits, and
 * the type chooses the query URI and filters. Rows are read in pages of 200 on a background
 * HandlerThread and merged on the UI thread into one flat list plus per-folder album lists, which
 * the drop-down album chooser switches between. Results, whether from the grid or from a camera
 * shot, go back as an array of JSON strings under "result_path".
 */
package com.synotor.bluemango.ui.pick

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.logging.Logger

import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.ActivityGalleryBinding
import com.synotor.bluemango.ui.base.BaseActivity
import com.synotor.bluemango.ui.pick.adapter.GalleryAdapter
import com.synotor.bluemango.ui.pick.adapter.GalleryAdapter.AlbumItem
import com.synotor.bluemango.ui.pick.adapter.PickItemAdapter
import com.synotor.bluemango.util.FileUtils
import com.synotor.bluemango.util.PermissionHelper
import com.synotor.bluemango.util.PermissionBuilder
import com.synotor.bluemango.util.UiUtil


import com.bytedance.applog.tracker.ClickTracker

import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

@SuppressLint("NotifyDataSetChanged", "Range")
class GalleryActivity : BaseActivity() {
    /**
     * One picked or pickable media row; equality uses only path and MIME type, so list removals
     * match on those two fields even if selection state or dates differ.
     */
    data class MediaItem2(
        val path: String,
        val uri: Uri,
        var isSelected: Boolean,
        val duration: Long, val mimeType: String, val dateModified: Date) {
        /**
         * True for any MIME type containing "video", such as "video/mp4"; an empty MIME type
         * counts as not video.
         */
        val isVideo:Boolean get() = mimeType.isNotEmpty() &&mimeType.contains("video")

        val file:File get() = File(path)

        override fun equals(other: Any?): Boolean {
            if(other is MediaItem2) {
                return other.path == this.path && other.mimeType == this.mimeType
            }
            return false
        }

        override fun toString(): String {
            return "(path='$path')"
        }
    }
    private lateinit var binding: ActivityGalleryBinding
    /**
     * Every loaded item in query order across all pages; it is both the "all" album and the grid's
     * default list, and is only mutated on the UI thread.
     */
    private val allImages = ArrayList<MediaItem2>()
    /**
     * Items grouped by the name of their parent folder only, so two folders with the same name in
     * different places share one entry.
     */
    private val albumMap = HashMap<String, ArrayList<MediaItem2>>()
    private var maxCount = 1
    private var mediaType = "img"
    private lateinit var queryUri: Uri
    /**
     * Positional values for the "?" placeholders in querySelection, so their count and order must
     * match the selection string.
     */
    private lateinit var selectionArgs : Array<String>
    private var querySelection = ""
    /**
     * Next page to request; processImages increments it on the UI thread after each full page.
     */
    private var pageIndex = 0
    private lateinit var mAdapter: PickItemAdapter

    private var videoDurationLimit =60
    private var videoDurationLimitAlert =""
    private var imgMinSize = 400
    private var imgMinSizeAlert = ""
    private lateinit var handlerThread: HandlerThread
    private var imageHandler: Handler? = null

    /**
     * 相册筛选列表
     */
    private val popupWindow: PopupWindow by lazy { createPopupWindow() }
    /**
     * Row 0 is always the synthetic "all" entry that configSelection inserts first, so it maps to
     * allImages; any other row is looked up in albumMap by its display name.
     */
    private fun createAlbumAdapter() = GalleryAdapter(ArrayList()) { position, info ->
        binding.tvTitle.text = info.name
        // Resets the album list to the top so the next opening of the popup starts from the first
        // row.
        albumView.findViewById<RecyclerView>(R.id.rvAlbums)
            .scrollToPosition(0)
        if (position == 0)
            mAdapter.setItems2(allImages)
        else
            mAdapter.setItems2(albumMap[info.name]!!)

        popupWindow.dismiss()
    }
    private val albumAdapter: GalleryAdapter by lazy { createAlbumAdapter() }
    private val albumView: View by lazy { createAlbumView() }
    private lateinit var mArrow: ImageView

    /**
     * Sets the title and media-store query for mediaType, and wires the title bar to open or close
     * the album popup.
     */
    private fun configSelection() {
        val h = binding.tvTitle
        mArrow = binding.ivGalleryArrow
        Logger.d("configSelection type = $mediaType")
        binding.titleContainer.setOnClickListener { v->
            ClickTracker.track(v)
            // Nothing to show before any item is loaded; this check also guarantees allImages[0]
            // below exists.
            if(allImages.isEmpty())
                return@setOnClickListener
            if(popupWindow.isShowing) {
                popupWindow.dismiss()
                return@setOnClickListener
            }
            // Builds the album rows each time the popup opens, so counts reflect pages loaded so
            // far; empty folder lists are skipped and their sizes excluded from the total.
            val albums = ArrayList<AlbumItem>(albumMap.size + 1)
            var allCount = 0
            albumMap.keys.forEach {name ->
                val list =albumMap[name]
                if(list.isNullOrEmpty())
                    return@forEach
                allCount += list.size
                // The last argument compares by reference, marking the album whose list the
                // adapter currently holds.
                albums += AlbumItem(list[0].path, name, String.format(getString(R.string.media_count_hint), list.size), mAdapter.items2 === list)
            }
            val typeName = when(mediaType) {
                "img"-> getString(R.string.all_image_hint)
                "video"-> getString(R.string.all_video_hint)
                else->getString(R.string.all_image_and_video_hint)
            }
            // The "all" entry goes in at index 0 and is counted from the folder totals, so items
            // without a parent folder are not counted.
            albums.add(0, AlbumItem(allImages[0].path, typeName, String.format(getString(R.string.media_count_hint), allCount), mAdapter.items2 === allImages))
            albumAdapter.setAlbums(albums)
            UiUtil.rotateArrow(mArrow, true)
            PopupWindowCompat.showAsDropDown(popupWindow, binding.toolbar, 0, 0, Gravity.END)
        }


        when(mediaType) {
            "img" -> {
                h.text = getString(R.string.upload_image_title)
                queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                // Images are limited to three JPEG or PNG MIME strings with a non-zero size;
                // selectionArgs supplies them in the same order.
                querySelection = "(${MediaStore.Images.Media.MIME_TYPE} =? OR " +
                        "${MediaStore.Images.Media.MIME_TYPE} =? OR " +
                        "${MediaStore.Images.Media.MIME_TYPE} =?) " +
                        "AND ${MediaStore.Images.Media.SIZE}>0"

                selectionArgs =
                    arrayOf("image/jpg", "image/png", "image/jpeg")
            }
            "video" -> {
               h.text = getString(R.string.upload_video_title)
                queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                querySelection = "${MediaStore.Video.Media.MIME_TYPE} =? OR " +
                        "${MediaStore.Video.Media.MIME_TYPE} =?"

                selectionArgs =
                    arrayOf("video/mp4", "video/avc")
            }
            else -> {
               h.text = getString(R.string.upload_image_or_video_title)
                queryUri = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    MediaStore.Files.getContentUri("external")
                else {
                    Uri.parse("content://media").buildUpon().appendPath("external").appendPath("file").build()
                }
                // The mixed query needs seven arguments: the image and video media-type codes
                // first, then five MIME strings, matching the placeholders left to right.
                querySelection = "(${MediaStore.Files.FileColumns.MEDIA_TYPE}=? OR ${MediaStore.Files.FileColumns.MEDIA_TYPE}=?) AND ${MediaStore.Files.FileColumns.SIZE}>0 AND " +

                        "(${MediaStore.MediaColumns.MIME_TYPE}=? OR " +
                        "${MediaStore.MediaColumns.MIME_TYPE}=? OR " +
                        "${MediaStore.MediaColumns.MIME_TYPE}=? OR " +
                        "${MediaStore.MediaColumns.MIME_TYPE}=? OR " +
                        "${MediaStore.MediaColumns.MIME_TYPE}=?)"

                selectionArgs =
                    arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(),
                        MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString(),
                        "image/jpeg", "image/png", "image/jpg", "video/mp4", "video/avc")
            }
        }


    }

    /**
     * Inflates the popup body and attaches the album adapter; the lazy chain popupWindow to
     * albumView to albumAdapter is first triggered from the title click.
     */
    private fun createAlbumView(): View {
        val alView = LayoutInflater.from(this).inflate(R.layout.gallery_select_window, null)
        val rv = alView.findViewById<RecyclerView>(R.id.rvAlbums)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = this.albumAdapter
        return alView
    }

    /**
     * A focusable, outside-touchable popup, so a tap outside or the back key dismisses it and the
     * dismiss listener turns the arrow back.
     */
    private fun createPopupWindow() = PopupWindow(albumView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
        setOnDismissListener {
            UiUtil.rotateArrow(mArrow, false)
        }
        isOutsideTouchable = true
        isTouchable = true
    }

    /**
     * Reads caller options before the grid is built; for example {"max_count":9,"type":"video"}
     * gives maxCount 9, mediaType "video", imgMinSize 400 and videoDurationLimit 60.
     */
    private fun configUploadJson() {
        val json = intent.getStringExtra("upload_json")
        // An absent or empty extra shows an error toast and closes the screen with no result set.
        if(TextUtils.isEmpty(json)) {
            Logger.w("upload json is null, return")
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        Logger.d("configUploadJson, json = $json")
        try {
            val obj = JSONObject(json!!)
            maxCount = obj.optInt("max_count", 1)
            mediaType = obj.optString("type", "img_and_video")
            imgMinSize = obj.optInt("img_min_size", 400)
            imgMinSizeAlert = obj.optString("img_min_size_alert")
            // Runs as soon as the type is known, since it only needs mediaType; the remaining
            // fields are read afterwards and used by setupRecyclerView.
            configSelection()
            videoDurationLimit = obj.optInt("video_duration_limit", 60)
            videoDurationLimitAlert = obj.optString("video_duration_limit_alert")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * Packs each selected item as a JSON string such as {"path":"...","mime_type":"image/png"}
     * into a String array and finishes with RESULT_OK; an empty selection yields an empty array.
     */
    private fun returnSelectedPaths() {
        val selectedList = mAdapter.selectedItems
        val paths = Array(selectedList.size) {""}
        for(i in selectedList.indices) {
            val obj = JSONObject()
            obj.put("path", selectedList[i].path)
            obj.put("mime_type", selectedList[i].mimeType)
            paths[i] = obj.toString()
        }

        val intent = Intent()
        intent.putExtra("result_path", paths)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Must run after configUploadJson because the adapter takes maxCount, mediaType and the size
     * and duration limits at construction.
     */
    private fun setupRecyclerView() {

        val recyclerView = binding.recyclerView
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        // Removing the item animator stops change animations when the selection state of a cell is
        // redrawn.
        recyclerView.itemAnimator = null
        mAdapter = PickItemAdapter(this, maxCount, mediaType, videoDurationLimit, videoDurationLimitAlert, imgMinSize, imgMinSizeAlert)
        recyclerView.adapter = mAdapter
        val decoration = resources.getDimensionPixelSize(R.dimen.gallery_item_decoration)
        recyclerView.addItemDecoration(GridItemDecoration(3, decoration, false))
        // With a single allowed pick the done button is hidden, because the first selection
        // returns at once below.
        if(maxCount==1) {
            binding.doneText.visibility = View.GONE
        }

        mAdapter.setListener(object : PickItemAdapter.PickListener {
            override fun onSelectionChanged() {
                val selectedList = mAdapter.selectedItems
                // Deselecting down to zero does nothing here, so the done label is not updated.
                if (selectedList.isEmpty()) {
                    return
                }

                if (maxCount > 1) {
                    binding.doneText.text = "${getString(R.string.action_save_image_alert_ok)}(${selectedList.size})"
                } else {
                    returnSelectedPaths()
                }
            }

            override fun onCameraClick() {
                // Requests camera permission and only opens the camera once it is granted; a
                // denial is just logged.
                requestCameraPermission()
            }

        })

        binding.doneText.setOnClickListener { v ->
            ClickTracker.track(v)
            returnSelectedPaths()
        }


    }

    private fun requestCameraPermission() {
        PermissionHelper.requestCameraPermission(this, PermissionBuilder {
            setOnGranted {
                openCamera()
            }

            setOnDenied { p ->
                Logger.i("denied permission for galleryActivity.")
            }
        })

    }

    /**
     * Target file of the pending camera capture; set by openCamera and read in onActivityResult.
     */
    private lateinit var photoFile: File

    /**
     * Creates a timestamp-named .jpg in the photo directory and asks a camera app to write into
     * it, using request code 36.
     */
    private fun openCamera() {
        val imageDir = FileUtils.getPhotoDir()
        photoFile = File(imageDir, ("${System.currentTimeMillis()}.jpg"))
        Logger.i("create photoFile")
        val imageUri : Uri = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(this, "com.synotor.bluemango.android.provider", photoFile)
            } else {
                Uri.fromFile(photoFile)
            }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, 36)
    }

    /**
     * The progress indicator shown here is hidden by processImages once page 0 arrives, the query
     * returns no rows, or the query fails.
     */
    private fun init() {
        showProgress("")
        initStatusAndToolbar()
        configUploadJson()
        setupRecyclerView()

        loadResourceByType(pageIndex)
    }

    /**
     * Runs the query on the HandlerThread; after onDestroy the handler is null and the call does
     * nothing.
     */
    private fun loadResourceByType(pageIndex: Int) {
        Logger.d("loadResourceByType $pageIndex")
        val activity = this
        imageHandler?.post {
            processImages(pageIndex, activity)
        }
    }
    /**
     * 是否还有下一页
     */
    private var hasMorePages = false

    /**
     * Queries one page of 200 rows, filters them, appends them on the UI thread, and schedules the
     * next page when the page was full.
     */
    private fun processImages(pageIndex: Int, activity: Activity) {
        var cursor: Cursor? = null
        try {
            // Page 0 starts from scratch; later pages append to the same lists. The lists are
            // written on the UI thread, which reads them.
            if (pageIndex == 0) activity.runOnUiThread {
                albumMap.clear()
                allImages.clear()
            }
            val columns =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    arrayOf(MediaStore.Files.FileColumns._ID,
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.SIZE,
                        MediaStore.MediaColumns.MIME_TYPE,
                        MediaStore.MediaColumns.DATE_ADDED,
                        MediaStore.MediaColumns.DURATION
                    )
                } else {
                    arrayOf(MediaStore.Files.FileColumns._ID,
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.SIZE,
                        MediaStore.MediaColumns.MIME_TYPE,
                        MediaStore.MediaColumns.DATE_ADDED
                    )
                }

            val pageSize = 200

            // From Android R paging goes through the QUERY_ARG_LIMIT and QUERY_ARG_OFFSET bundle
            // keys; for example pageIndex 2 sets offset 400 and returns rows 400 to 599 newest
            // first by date added.
            cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val queryArgs =  Bundle()
                // 限制查询结果的个数(分页查询）
                queryArgs.putInt(
                    ContentResolver.QUERY_ARG_LIMIT,
                    pageSize
                )
                // 限制起始页偏移量
                if (pageIndex != 0) {
                    queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET,
                        pageSize * pageIndex)
                }
                queryArgs.putString(
                    ContentResolver.QUERY_ARG_SQL_SELECTION,
                    querySelection
                )
                queryArgs.putStringArray(
                    ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                    selectionArgs
                )

                // 按添加时间排序
                queryArgs.putStringArray(
                    ContentResolver.QUERY_ARG_SORT_COLUMNS,
                    arrayOf(MediaStore.Video.Media.DATE_ADDED)
                )

                queryArgs.putInt(
                    ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
                ) // 排序规则，降序
                contentResolver.query(queryUri, columns, queryArgs, null)
            } else {
                // Before R, paging is written into the sort-order string and sorting is by date
                // modified, not date added.
                val sortOrder = if (pageIndex == 0) {
                    "${MediaStore.MediaColumns.DATE_MODIFIED} DESC limit $pageSize"
                } else {
                    "${MediaStore.MediaColumns.DATE_MODIFIED} DESC limit $pageSize offset ${pageSize * pageIndex}"
                }
                contentResolver.query(queryUri, columns, querySelection, selectionArgs, sortOrder)
            }
            Logger.d("current pageIndex: $pageIndex")
            if (cursor != null && cursor.count > 0) {
                val idIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
                val dataIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                val fileSizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)
                val mimeIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)
                val dateIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)
                // The duration column is only requested on Q and later, so older versions use -1
                // here and every item gets duration 0.
                val duration2Index =  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    cursor.getColumnIndex(MediaStore.MediaColumns.DURATION) else -1

                Logger.d("cursor count == ${cursor.count}")
                // A full page means more may follow; if the media holds exactly 200 rows, one
                // extra query returns none and goes to the else branch.
                hasMorePages = cursor.count == pageSize

                while (cursor.moveToNext()) {

                    val fileSize = cursor.getLong(fileSizeIndex)
                    // Entries under 1024 bytes are skipped even though the query already requires
                    // a non-zero size.
                    if (fileSize < 1024) continue

                    val path = cursor.getString(dataIndex)

                    val file = File(path)

                    val parentFile = file.parentFile

                    // 非空和文件要存在
                    if (!file.exists() || !file.isFile) {
                        continue
                    }

                    val id = cursor.getLong(idIndex)
                    val mimeType = cursor.getString(mimeIndex)
                    val dataModified =
                        Date(TimeUnit.SECONDS.toMillis(cursor.getLong(dateIndex)))
                    val duration2 = if (duration2Index == -1) 0L else cursor.getLong(duration2Index)
                    // Videos get a URI under the video collection and everything else under the
                    // image collection, both keyed by the row id.
                    val uri= if(!TextUtils.isEmpty(mimeType)&&mimeType.contains("video"))
                        ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            id
                        ) else ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            id
                        )
                        var path2 = path

                    val mediaItem = MediaItem2(path2, uri, false, duration2, mimeType, dataModified)

                    // Each item is added on the UI thread so the lists are never written from this
                    // worker; an item whose path has no parent folder is dropped entirely.
                    if (parentFile != null) activity.runOnUiThread {
                        val folderName = parentFile.name
                        var list = albumMap[folderName]
                        if(list==null) {
                            list = ArrayList()
                            albumMap[folderName] = list
                        }
                        list.add(mediaItem)
                        allImages.add(mediaItem)
                    }
                }

                // Posted after all the per-item runnables, so the UI thread runs it once every
                // item of this page has been added.
                activity.runOnUiThread {
                    // Page 0 hands the list to the adapter and hides progress; later pages only
                    // notify that the data changed.
                    if (pageIndex == 0) {
                        mAdapter.setItems2(allImages)
                        hideLoading()
                    } else {
                        Logger.d("current mAllImage size: ${allImages.size}")
                        mAdapter.notifyDataSetChanged()
                    }
                    // The next page is queued on the main looper after 200 ms, which then posts
                    // its query back to the worker thread.
                    if (hasMorePages) {
                        this.pageIndex++
                        Handler(Looper.getMainLooper()).postDelayed({ loadResourceByType(this.pageIndex) }, 200)
                    }
                }
            }
            else {
                // An empty or null cursor ends paging and removes the progress indicator.
                hasMorePages = false

                activity.runOnUiThread {
                    hideLoading()
                }

                Logger.i("cursor null or count == 0")
            }

            // Returning from inside try still runs the finally block, so the cursor is closed on
            // every path.
            return
        } catch (e: Exception) {
            // Any query or cursor failure hides progress and stops paging; the items loaded so far
            // stay visible.
            activity.runOnUiThread {
                hideLoading()
            }
            e.printStackTrace()
            Logger.w("query media files error = ${e.message}")
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
    }

    /**
     * A successful capture with request code 36 returns the photo at once, bypassing the grid
     * selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode==36 && resultCode == Activity.RESULT_OK)  {
            // 直接返回拍照的picture

            if(!this::photoFile.isInitialized) {
                Logger.e("photoFile is not Initialized")
            } else {
                val intent = Intent()
                val path = photoFile.absolutePath
                // The MIME type comes from the file extension, so a ".jpg" name yields
                // "image/jpeg".
                val extension = MimeTypeMap.getFileExtensionFromUrl(path)
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                val paths = Array(1) {""}
                val obj = JSONObject()
                obj.put("path", path)
                obj.put("mime_type", mimeType)
                paths[0] = obj.toString()
                intent.putExtra("result_path", paths)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = inflateContent(R.layout.activity_gallery)
        binding = ActivityGalleryBinding.bind(contentChild)
        setContentView(view)

        // The worker thread and its handler must exist before init, because init immediately posts
        // the first page query to it.
        handlerThread = HandlerThread("ImageLoader")
        handlerThread.start()
        val looper = handlerThread.looper
        imageHandler = Handler(looper)

        init()
    }

    /**
     * Pending queries are dropped and the thread is stopped; nulling the handler makes any later
     * delayed page request a no-op.
     */
    override fun onDestroy() {
        super.onDestroy()

        if(this::mAdapter.isInitialized) {
            mAdapter.reset()
        }

        if(this::handlerThread.isInitialized) {
            imageHandler?.removeCallbacksAndMessages(null)
            handlerThread.quit()
            imageHandler = null
        }
    }

    /**
     * Back from another screen, selected items whose files are gone are dropped from the
     * selection, allImages and their folder album.
     */
    override fun onRestart() {
        super.onRestart()

        val selectedItems = mAdapter.selectedItems
        // An explicit iterator lets items be removed from the selection while it is traversed.
        val it = selectedItems.iterator()

        while (it.hasNext()) {
            val item = it.next()
            val itemFile = item.file
            if(!itemFile.isFile) {
                it.remove()
                allImages.remove(item)
                val parentFile = itemFile.parentFile
                if(parentFile != null) {
                    albumMap[parentFile.name]?.remove(item)
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Only multi-select shows a count, so the label is left alone for single-pick or an empty
     * selection.
     */
    fun refreshSaveButton() {
        val selectedList = mAdapter.selectedItems
        if (selectedList.isNotEmpty() && maxCount > 1) {
            binding.doneText.text = "${getString(R.string.action_save_image_alert_ok)}(${selectedList.size})"
        }
    }

    companion object
}
