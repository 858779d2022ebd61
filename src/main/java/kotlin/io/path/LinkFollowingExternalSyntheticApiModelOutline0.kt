package kotlin.io.path

import android.content.Context
import android.content.res.TypedArray
import android.content.res.loader.ResourcesLoader
import android.util.AttributeSet
import android.view.ViewStructure
import android.view.WindowInsets
import android.view.autofill.AutofillId
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.textfield.TextInputLayout
import dalvik.system.DelegateLastClassLoader
import java.nio.file.FileSystemException

/**
 * Each member wraps exactly one platform call, so callers reach these newer Android APIs through
 * one place. Calls must be made only on API levels that provide them.
 */
object `LinkFollowing$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(): ResourcesLoader {
        // ResourcesLoader exists only from API 30.
        return ResourcesLoader()
    }

    @JvmStatic
    fun m(
            snackbarBaseLayout: android.widget.FrameLayout): WindowInsets? {
        // Null while the layout is not attached to a window.
        return snackbarBaseLayout.rootWindowInsets
    }

    @JvmStatic
    fun m(
            textInputLayout: TextInputLayout): AutofillId? {
        return textInputLayout.autofillId
    }

    @JvmStatic
    fun m(
            s: String?,
            classLoader: ClassLoader?): DelegateLastClassLoader {
        // The class loader searches its own path before delegating to the parent, the reverse of
        // the usual order.
        return DelegateLastClassLoader(s, classLoader)
    }

    @JvmStatic
    fun m(
            str: String?): FileSystemException {
        // The string is taken as the file name; other file and reason stay null.
        return FileSystemException(str)
    }

    @JvmStatic
    fun m_2() {}

    @JvmStatic
    fun m(
            viewPager2: ViewPager2,
            context: Context,
            iArr: IntArray,
            attributeSet: AttributeSet?,
            typedArray: TypedArray,
            i: Int,
            i2: Int) {
        viewPager2.saveAttributeDataForStyleable(
                context,
                iArr,
                attributeSet,
                typedArray,
                i,
                i2)
    }

    @JvmStatic
    fun m(
            appBarLayout: AppBarLayout,
            z: Boolean) {
        appBarLayout.setKeyboardNavigationCluster(z)
    }

    @JvmStatic
    fun m(
            bottomAppBar: BottomAppBar,
            i: Int) {
        bottomAppBar.setOutlineAmbientShadowColor(i)
    }

    @JvmStatic
    fun m(
            navigationBarItemView: NavigationBarItemView,
            z: Boolean) {
        navigationBarItemView.setDefaultFocusHighlightEnabled(z)
    }

    @JvmStatic
    fun m(
            textInputLayout: TextInputLayout,
            viewStructure: ViewStructure,
            i: Int) {
        textInputLayout.onProvideAutofillStructure(viewStructure, i)
    }

    @JvmStatic
    fun `m$1`() {}

    /**
     * Named apart from m because the parameter list matches m(BottomAppBar, Int).
     */
    @JvmStatic
    fun `m$1`(
            bottomAppBar: BottomAppBar,
            i: Int) {
        bottomAppBar.setOutlineSpotShadowColor(i)
    }

    /**
     * Named apart from m because the parameter list matches m(TextInputLayout, ViewStructure,
     * Int).
     */
    @JvmStatic
    fun `m$1`(
            textInputLayout: TextInputLayout,
            viewStructure: ViewStructure,
            i: Int) {
        textInputLayout.onProvideAutofillVirtualStructure(viewStructure, i)
    }

    @JvmStatic
    fun `m$2`() {}
}
