/*
 * Exercises the wardrobe screens under Robolectric: the grid of saved clothes in WardrobeFragment,
 * the picture chooser, AddWardrobeActivity and TakeCamWMActivity. FakeMediaProvider is registered
 * under the media authority in setUp. It answers the chooser's media store query from a shared
 * companion list, which each chooser test fills before building the screen and setUp empties.
 * Saved clothes are prepared through WardrobeStorage as groups made by group, one per category and
 * sub-category. Each tap is followed by a one-second idle, so dialogs and list updates have run
 * before anything is asserted.
 */
package com.th.weather.risingsun.ui.wardrobe

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.common.core.shared.feature.wardrobe.WardrobeStorage
import com.th.weather.risingsun.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/** The media store's images table as the picture chooser reads it: one row per path in [paths]. */
class FakeMediaProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Ignores projection, selection and sort order. It returns a single DATA column with one row
     * per path, in list order, and filters nothing, so the chooser itself has to drop non-image or
     * missing paths.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { paths.forEach { addRow(arrayOf(it)) } }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        /**
         * Shared by all tests and read at every query. setUp resets it to an empty list.
         */
        var paths = listOf<String>()
    }
}

@RunWith(RobolectricTestRunner::class)
class WardrobeTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun setUp() {
        // Granting camera and storage up front keeps permission requests out of every flow below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Registers the fake under the media authority, so queries on MediaStore content addresses
        // reach it.
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, "media")
        FakeMediaProvider.paths = emptyList()
    }

    /** A saved group: category [status], sub-category [code], one item per path as AddWardrobeActivity writes it. */
    private fun group(status: Int, code: Int, vararg paths: String) = WardrobeBean(code, "", "", status).apply {
        // Inner items get codes 0, 1, 2 and so on by position, and each carries the group's status
        // and code.
        items = ArrayList(paths.mapIndexed { i, path -> WardrobeBean(i, "", path, status, code) })
    }

    /**
     * Advances the main looper one second and runs everything posted in that time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)

    /**
     * Presses the positive button of the newest dialog, then idles. The cast fails if that dialog
     * is not an AlertDialog.
     */
    private fun confirmLatestDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun startWardrobe(): View {
        // A bare FragmentActivity hosts the fragment in android.R.id.content, so the fragment is
        // tested on its own. commitNow attaches it synchronously before the idle.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, WardrobeFragment()).commitNow()
        idle()
        return host.findViewById(android.R.id.content)
    }

    /**
     * The grid is the first child of the group container. Tests read it again after each switch,
     * because a category change puts a new RecyclerView there.
     */
    private fun View.grid() = findViewById<LinearLayout>(R.id.ll_wardrobe_group).getChildAt(0) as RecyclerView

    /**
     * The holder only exists for laid-out positions, so the !! fails on an off-screen position.
     * Without an id the whole row is tapped; with one, only that child view is.
     */
    private fun RecyclerView.click(position: Int, id: Int? = null) {
        val item = findViewHolderForAdapterPosition(position)!!.itemView
        (if (id == null) item else item.findViewById(id)).performClick()
        idle()
    }

    @Test
    fun gridShowsTheSavedClothesOfTheChosenCategoryAndSubCategory() {
        // Status 0 holds code 0 (a, b) and code 1 (c), and status 1 holds code 0 (d). The first
        // category opens with every sub-category, so it shows a, b, c.
        WardrobeStorage.save(group(0, 0, "a", "b"))
        WardrobeStorage.save(group(0, 1, "c"))
        WardrobeStorage.save(group(1, 0, "d"))
        val root = startWardrobe()
        assertEquals(listOf("a", "b", "c"), (root.grid().adapter as WardrobeRightAdapter).data.map { it.subtitle })

        val left = root.findViewById<RecyclerView>(R.id.recycler_wardrobe_left)
        // Position 2 of the left list filters to code 1, which leaves only c.
        left.click(2) // 长袖
        assertEquals(listOf("c"), (root.grid().adapter as WardrobeRightAdapter).data.map { it.subtitle })
        val oldGrid = root.grid()
        // Tapping the other category swaps which indicator is visible and rebuilds the grid from
        // status 1.
        root.findViewById<View>(R.id.fl_wardrobe_xiazhuang).performClick()
        idle()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.iv_wardrobe_xiazhuang).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.iv_wardrobe_shangyi).visibility)
        // A new category shows all of its clothes, "全部" selected; the old grid let go of the adapter.
        assertEquals(listOf("d"), (root.grid().adapter as WardrobeRightAdapter).data.map { it.subtitle })
        assertTrue(left.findViewHolderForAdapterPosition(0)!!.itemView.isSelected)
        assertNull(oldGrid.adapter)
        left.click(0) // 全部
        // Choosing the all entry again in status 1 still leaves one item, d.
        assertEquals(1, root.grid().adapter!!.itemCount)
    }

    @Test
    fun deleteRemovesTheTappedItemFromItsOwnGroupOnly() {
        // Codes repeat once an item was deleted and another added: b and e share 1.
        WardrobeStorage.save(group(0, 0, "a", "b").apply { items.add(WardrobeBean(1, "", "e", 0, 0)) })
        WardrobeStorage.save(group(0, 1, "c", "d"))
        val root = startWardrobe()
        // Position 1 of the grid is b. Its delete icon asks for confirmation before anything is
        // removed.
        root.grid().click(1, R.id.iv_wardrobe_right_delete)
        confirmLatestDialog()

        // Group code 0 holds a, b, e with item codes 0, 1, 1, and group code 1 holds c, d with
        // codes 0, 1. Only b may go, so matching by item code alone would fail here.
        val saved = WardrobeStorage.getWardrobeList().associate { it.code to it.items.map { item -> item.subtitle } }
        assertEquals(mapOf(0 to listOf("a", "e"), 1 to listOf("c", "d")), saved)
        // The grid lists group by group and keeps item order within each group.
        assertEquals(listOf("a", "e", "c", "d"), (root.grid().adapter as WardrobeRightAdapter).data.map { it.subtitle })
    }

    @Test
    fun chooserListsTheMediaStoreImagesAndHandsOnAtMost50() {
        // 51 images, p0 to p50, plus a text file and a path that does not exist. Only the 51
        // images may appear in the list.
        val images = (0..50).map { tmp.newFile("p$it.jpg").path }
        FakeMediaProvider.paths = images + tmp.newFile("notes.txt").path + "/gone/x.png"
        val chooser = Robolectric.buildActivity(ChoosePictureQTBaseActivity::class.java).setup().get()
        val adapter = chooser.findViewById<RecyclerView>(R.id.choose_picture_recycler_list).adapter as QTChoosePicAdapter
        // Position 0 of the adapter is the camera cell, so images start at position 1. Only the
        // set is compared, so order is not checked here.
        assertEquals(images.toSet(), adapter.data.drop(1).map { it.path }.toSet()) // the camera cell first
        val complete = chooser.findViewById<View>(R.id.choose_picture_complete)
        // The listener is handed a view carrying the checkbox id, just as a tap on the row's
        // checkbox would pass it.
        val checkbox = View(chooser).apply { id = R.id.picture_checkbox }
        fun toggle(position: Int) = adapter.getOnItemChildClickListener()!!.onItemChildClick(adapter, checkbox, position)

        // One checked picture enables complete, and unchecking the only one disables it again.
        toggle(1)
        assertTrue(complete.isEnabled)
        toggle(1)
        assertFalse(complete.isEnabled)
        (1..51).forEach { toggle(it) }
        complete.performClick()
        assertEquals("图片不能超过50张", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(chooser).nextStartedActivity)

        // Unchecking position 51 leaves 50, exactly the limit. Complete then passes positions 1 to
        // 50 in adapter order to AddWardrobeActivity and finishes the chooser.
        toggle(51)
        idle()
        complete.performClick()
        val next = shadowOf(chooser).nextStartedActivity
        assertEquals(AddWardrobeActivity::class.java.name, next.component!!.className)
        assertEquals(adapter.data.subList(1, 51).map { it.path }, next.getStringArrayListExtra("imageUriList"))
        assertTrue(chooser.isFinishing)
    }

    @Test
    fun chooserKeepsItsChoiceWhenItRefreshes() {
        val images = (0..1).map { tmp.newFile("p$it.jpg").path }
        FakeMediaProvider.paths = images
        val controller = Robolectric.buildActivity(ChoosePictureQTBaseActivity::class.java).setup()
        val chooser = controller.get()
        val adapter = chooser.findViewById<RecyclerView>(R.id.choose_picture_recycler_list).adapter as QTChoosePicAdapter
        val checkbox = View(chooser).apply { id = R.id.picture_checkbox }
        fun toggle(position: Int) = adapter.getOnItemChildClickListener()!!.onItemChildClick(adapter, checkbox, position)
        val quantity = chooser.findViewById<TextView>(R.id.choose_picture_selected_quantity)
        toggle(1)
        toggle(2)

        // p1 left the album meanwhile; back on this screen p0 is still checked.
        FakeMediaProvider.paths = images.take(1)
        // Pausing, stopping and restarting makes the chooser query again, and this time the
        // provider returns only p0.
        controller.pause().stop().restart()
        assertEquals(listOf(images[0]), adapter.data.drop(1).map { it.path })
        assertTrue(adapter.data[1].checked)
        toggle(1)
        // The count follows the checked strip below the list. Removing that strip's first entry
        // through its delete icon brings the count to 0.
        assertEquals("1", quantity.text.toString())
        val checked = chooser.findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).adapter as QTCheckedPicAdapter
        checked.getOnItemChildClickListener()!!.onItemChildClick(checked, View(chooser).apply { id = R.id.iv_checked_delete }, 0)
        assertEquals("0", quantity.text.toString())
    }

    /**
     * Starts AddWardrobeActivity with the paths under the same extra that the chooser and the
     * camera screen send.
     */
    private fun startAdd(vararg paths: String): Activity = Robolectric.buildActivity(AddWardrobeActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), AddWardrobeActivity::class.java)
            .putStringArrayListExtra("imageUriList", arrayListOf(*paths))).setup().get()

    @Test
    fun addSavesIntoTheChosenCategoryAndRefusesOnePast50() {
        // 49 items saved under status 0, code 0, one short of the 50 limit.
        WardrobeStorage.save(group(0, 0, *Array(49) { "old$it" }))
        val add = startAdd("x1", "x2")
        val categories = add.findViewById<RecyclerView>(R.id.recycler_wardrobe_add)
        val save = add.findViewById<View>(R.id.tv_wardrobe_add_save)
        // Tapping a header picks no sub-category, so save stays disabled.
        categories.click(0) // a header
        assertFalse(save.isEnabled)
        categories.click(2) // 上装/长袖
        assertNull(ShadowDialog.getLatestDialog()) // a category tap just selects
        // Save asks for confirmation first. Afterwards the new group with status 0 and code 1
        // holds x1 and x2 in that order, and the screen finishes.
        save.performClick()
        confirmLatestDialog()
        val saved = WardrobeStorage.getWardrobeList().single { it.status == 0 && it.code == 1 }
        assertEquals(listOf("x1", "x2"), saved.items.map { it.subtitle })
        assertTrue(add.isFinishing)

        val full = startAdd("y1", "y2")
        // 49 saved plus 2 new would make 51, over the cap of 50. Save shows the limit toast,
        // writes nothing and leaves the screen open.
        full.findViewById<RecyclerView>(R.id.recycler_wardrobe_add).click(1) // 上装/短袖, 49 saved
        full.findViewById<View>(R.id.tv_wardrobe_add_save).performClick()
        assertEquals("每个分类最多可添加50件衣服", ShadowToast.getTextOfLatestToast())
        assertEquals(49, WardrobeStorage.getWardrobeList().single { it.code == 0 }.items.size)
        assertFalse(full.isFinishing)
        full.findViewById<View>(R.id.iv_wardrobe_add_close).performClick()
        assertTrue(full.isFinishing)
    }

    @Test
    fun cameraPhotoOpensAddWardrobeAndClosesTheChooser() {
        // A camera screen started with isTake whose capture comes back cancelled finishes without
        // starting anything.
        val cancelled = Robolectric.buildActivity(TakeCamWMActivity::class.java,
            Intent().putExtra("isTake", true)).setup().get()
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).nextStartedActivity, Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(cancelled).nextStartedActivity)
        assertTrue(cancelled.isFinishing)

        val chooser = Robolectric.buildActivity(ChoosePictureQTBaseActivity::class.java).setup().get()
        val adapter = chooser.findViewById<RecyclerView>(R.id.choose_picture_recycler_list).adapter as QTChoosePicAdapter
        // The camera cell, tapped by its own id at position 0, asks for TakeCamWMActivity for a
        // result under request code 7008.
        adapter.getOnItemChildClickListener()!!.onItemChildClick(adapter, View(chooser).apply { id = R.id.take_camera_rl_chose }, 0)
        val takeRequest = shadowOf(chooser).nextStartedActivityForResult
        assertEquals(7008, takeRequest.requestCode)

        val cam = Robolectric.buildActivity(TakeCamWMActivity::class.java, takeRequest.intent).setup().get()
        val capture = shadowOf(cam).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The capture result carries a small bitmap in the data extra. The camera screen writes it
        // to a file, passes that single path on, sets result 7009 and finishes.
        shadowOf(cam).receiveResult(capture, Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
        val add = shadowOf(cam).nextStartedActivity
        assertEquals(AddWardrobeActivity::class.java.name, add.component!!.className)
        assertTrue(File(add.getStringArrayListExtra("imageUriList")!!.single()).exists())
        assertEquals(7009, shadowOf(cam).resultCode)
        assertTrue(cam.isFinishing)

        // Feeding result 7009 back to the chooser's request finishes the chooser too.
        shadowOf(chooser).receiveResult(takeRequest.intent, 7009, null)
        assertTrue(chooser.isFinishing)
    }
}
