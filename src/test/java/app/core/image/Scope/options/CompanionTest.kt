/*
 * Checks that each setter in a chain on the image options returns the same Companion, so the chain
 * keeps the Companion type and every value set along it. It also checks that clone produces a
 * Companion rather than a base type.
 */
package app.core.image.Scope.options

import com.bumptech.glide.load.engine.DiskCacheStrategy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CompanionTest {

    @Test
    fun aChainKeepsItsOwnTypeAndOptions() {
        val options = Companion()
        val chained: Companion = options.placeholder(7).override(30, 40).centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
        assertSame(options, chained)
        assertEquals(7, chained.placeholderId)
        assertEquals(30, chained.overrideWidth)
        assertEquals(DiskCacheStrategy.NONE, chained.diskCacheStrategy)
        assertEquals(Companion::class.java, chained.clone().javaClass)
    }
}
