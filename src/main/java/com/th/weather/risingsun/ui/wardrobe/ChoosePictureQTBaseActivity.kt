/*
 * Lets the user pick pictures from the device album in a four-column grid and passes the chosen
 * file paths on to AddWardrobeActivity. refreshPictures asks for storage permission and then runs
 * queryImages, which rebuilds the shared pictures list from MediaStore. The selectedPaths list is
 * the record of what is chosen: grid checkbox taps and deletions from the horizontal strip both
 * edit it, and the strip is redrawn from it. Because queryImages checks each new bean against
 * selectedPaths, choices survive the re-query in onRestart and the one after the storage-access
 * result.
 */
package com.th.weather.risingsun.ui.wardrobe

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.th.weather.risingsun.R
import AppHolder.base.core.common.ext.getCameraPermissions
import AppHolder.base.core.common.ext.getStoragePermissions
import AppHolder.base.core.common.ext.requestCode
import AppHolder.base.core.common.ext.requestPermissions
import AppHolder.base.core.common.ext.requestStorageAccess
import AppHolder.base.core.common.ext.runOnActivity
import com.th.weather.risingsun.ad.AdLoader
import com.th.weather.risingsun.ui.base.WGBaseActivity
import com.th.weather.risingsun.util.CacheUtils
import com.th.weather.risingsun.util.ClickUtils
import com.th.weather.risingsun.util.StatusBarUtil
import com.th.weather.risingsun.util.ToastUtils
import kotlinx.android.synthetic.main.activity_choose__qt_picture.*
import java.io.File

/**
 * Select pictures from album
 *
 */
class ChoosePictureQTBaseActivity : WGBaseActivity() {

    /**
     * Created in initData, so queryImages only reaches it through safe calls and still works if it
     * runs before the adapter exists.
     */
    private var picAdapter: QTChoosePicAdapter? = null
    private var checkedAdapter = QTCheckedPicAdapter()

    /**
     * initData gives this same list instance to picAdapter, so queryImages changes the grid's data
     * in place and then only needs to notify.
     */
    private val pictures: MutableList<ChoosePicBean> = ArrayList()

    /**
     * Holds paths in the order they were checked, feeds the checked strip and becomes the
     * "imageUriList" extra; positions from the strip's delete listener index into it.
     */
    private val selectedPaths = ArrayList<String>()

    override fun getLayoutId() = R.layout.activity_choose__qt_picture


    /**
     * Both checks run on their own: a camera result with RESULT_TAKEN closes this screen, and a
     * result carrying the storage request code re-queries the album once access is granted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 7008 is the request code used by startCamera()
        if (requestCode == 7008
            && resultCode == TakeCamWMActivity.RESULT_TAKEN
        ) {
            finish()
        }
        if (requestCode == requestCode()) {
            requestStorageAccess {
                queryImages(this@ChoosePictureQTBaseActivity)
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        refreshPictures()
    }

    /** 刷新相册 */
    private fun refreshPictures() {
        // The album is queried only in the callback, so nothing is read until the storage
        // permissions are granted.
        requestPermissions(
            this,
            getStoragePermissions(),
            4
        ) {
            queryImages(this@ChoosePictureQTBaseActivity)
        }
    }

    @SuppressLint("Recycle")
    private fun queryImages(context: Context): List<String>? {
        pictures.clear()
        val imageUrls = arrayListOf<String>()
        val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val mContentResolver = context.contentResolver
        val cursor = mContentResolver.query(
            mImageUri,
            null,
            null,
            null,
            null
        )
        // The list was already cleared, so notifying here makes the grid show empty instead of
        // stale rows.
        if (cursor == null || cursor.count <= 0) {
            cursor?.close()
            picAdapter?.notifyDataSetChanged()
            return null
        }
        while (cursor.moveToNext()) {
            val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // Takes the text after the last dot, so "/a/b.JPG" gives "JPG", which is lowercased
            // and kept if the file exists; a path with no dot gives lastIndexOf -1, so the whole
            // path is used and does not match.
            val extension = path.substring(path.lastIndexOf(".") + 1, path.length)
            when (extension.toLowerCase()) {
                "png", "jpg", "jpeg", "bmp", -> File(path).also { if (it.exists()) imageUrls.add(path) }
                else -> continue
            }
        }
        cursor.close()
        // Beans are added in the reverse of the cursor order.
        for (imagePath in imageUrls.reversed()) {
            val choosePicBean = ChoosePicBean(imagePath, QTChoosePicAdapter.PICTURE)
            // A picture chosen before the refresh stays checked.
            choosePicBean.checked = imagePath in selectedPaths
            pictures.add(choosePicBean)
        }
        picAdapter?.notifyDataSetChanged()
        return imageUrls
    }

    /** 打开相机 */
    private fun startCamera() {
        val intent = Intent(this,TakeCamWMActivity::class.java)
        intent.putExtra("isTake",true)
        startActivityForResult(intent,7008)
    }

    override fun initData() {
        picAdapter = QTChoosePicAdapter(this, pictures)
        // The grid has 4 spans, so view type 2 fills a whole row while type 1 and any other type
        // take one cell.
        picAdapter?.setGridSpanSizeLookup { gridLayoutManager, viewType, position ->
            when (viewType) {
                1 -> 1
                2 -> 4
                else -> 1
            }
        }
        picAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val choosePicBean = adapter.data[position] as ChoosePicBean
            when (view.id) {
                R.id.take_camera_rl_chose->{//相机
                    requestPermissions(this, getCameraPermissions(), 1) {
                        startCamera()
                    }
                }
                R.id.picture_checkbox->{//选中图片
                    // The bean's flag and selectedPaths are changed together so the grid check and
                    // the strip agree.
                    choosePicBean.checked = !choosePicBean.checked

                    if (choosePicBean.checked) {
                        selectedPaths.add(choosePicBean.path)
                    } else {
                        selectedPaths.remove(choosePicBean.path)
                    }
                    picAdapter?.notifyItemChanged(position)
                    checkedAdapter.setNewData(selectedPaths)

                    // The complete button is enabled only while at least one picture is chosen,
                    // and the strip scrolls to show the newest choice.
                    if (selectedPaths.size > 0) {
                        choose_picture_recycler_checked.smoothScrollToPosition(selectedPaths.size-1)

                        choose_picture_complete.isEnabled = true
                    }else{
                        choose_picture_complete.isEnabled = false
                    }
                    choose_picture_selected_quantity.text = selectedPaths.size.toString()
                }
            }
        }
        picAdapter?.setNewData(pictures)
        choose_picture_recycler_list.adapter = picAdapter
    }

    override fun initView(savedInstanceState: Bundle?) {
        CacheUtils.put("isFirst",true)
        CacheUtils.put("isFirst3", true)
        StatusBarUtil.setStatusBarPadding(this, choose_picture_rl)
        AdLoader.load(this, fl_a_container)
        intent.getStringExtra("again")
        //相册列表
        choose_picture_recycler_list.apply {
            // Four columns match the span count of 4 used by the span size lookup in initData.
            layoutManager = GridLayoutManager(this@ChoosePictureQTBaseActivity, 4).apply {
                orientation = RecyclerView.VERTICAL
            }
            itemAnimator = null
        }
        // 选中图片列表
        choose_picture_recycler_checked.apply {
            layoutManager =
                LinearLayoutManager(this@ChoosePictureQTBaseActivity).apply { orientation = LinearLayoutManager.HORIZONTAL }
            itemAnimator = null
            adapter = checkedAdapter
        }
        // Fills the grid at startup; onRestart repeats this so pictures taken or deleted elsewhere
        // appear.
        refreshPictures()
        ClickUtils.setOnClick(choose_picture_close, object :ClickUtils.OnClickListener{
            override fun onClick() {
                finish()
            }
        })
        ClickUtils.setOnClick(choose_picture_complete, object :ClickUtils.OnClickListener {
            override fun onClick() {
                // A count over 50 shows the toast and stays on this screen, so 51 is refused and
                // 50 goes through.
                if (selectedPaths.size > 50) return ToastUtils.show("图片不能超过50张")
                runOnActivity(this@ChoosePictureQTBaseActivity) {
                    val intent = Intent(this@ChoosePictureQTBaseActivity, AddWardrobeActivity::class.java)
                    intent.putStringArrayListExtra("imageUriList", selectedPaths)
                    startActivity(intent)
                    finish()
                }
            }
        })
        //checkedAdapter 删除事件
        checkedAdapter.setOnDeleteListener(object :QTCheckedPicAdapter.OnDeleteListener{
            // position is the strip's index, which matches selectedPaths because the strip is
            // always given that list.
            override fun delete(position: Int) {
                runOnActivity(this@ChoosePictureQTBaseActivity) {
                    // Look up the bean before removeAt below, because the lookup reads
                    // selectedPaths[position] and that index changes once the path is removed. A
                    // picture gone from the album since has no bean.
                    val picBean = pictures.lastOrNull { it.path == selectedPaths[position] }
                    picBean?.checked = false
                    // The whole grid is redrawn because the unchecked bean's grid position is not
                    // known here.
                    picAdapter!!.notifyDataSetChanged()
                    selectedPaths.removeAt(position)
                    checkedAdapter.setNewData(selectedPaths)
                    choose_picture_selected_quantity.text = "${selectedPaths.size}"
                }
            }
        })
    }
}
