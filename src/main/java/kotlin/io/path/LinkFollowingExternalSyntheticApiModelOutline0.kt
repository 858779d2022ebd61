/*
 * Holds static forwarders, each passing its arguments straight to one Android platform constructor
 * or view method and returning that result, if any. The members share no state, so any call order
 * works. Most share one name, so Kotlin and Java pick the overload by argument types. No forwarder
 * adds checks, so nulls and failures behave as the called platform method defines.
 */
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

object `LinkFollowing$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(): ResourcesLoader {
        // Each call builds a new ResourcesLoader; nothing is cached here.
        return ResourcesLoader()
    }

    @JvmStatic
    fun m(
            snackbarBaseLayout: android.widget.FrameLayout): WindowInsets? {
        // Can be null, for example while the view is not attached to a window.
        return snackbarBaseLayout.rootWindowInsets
    }

    @JvmStatic
    fun m(
            textInputLayout: TextInputLayout): AutofillId? {
        return textInputLayout.autofillId
    }

    @JvmStatic
    fun m(
            dexPath: String?,
            parent: ClassLoader?): DelegateLastClassLoader {
        // Classes are looked up in dexPath first and only then in parent, the reverse of the usual
        // parent-first order.
        return DelegateLastClassLoader(dexPath, parent)
    }

    @JvmStatic
    fun m(
            file: String?): FileSystemException {
        // The exception is only constructed; throwing it is left to the caller.
        return FileSystemException(file)
    }

    @JvmStatic
    fun m_2() {}

    @JvmStatic
    fun m(
            viewPager2: ViewPager2,
            context: Context,
            styleable: IntArray,
            attributeSet: AttributeSet?,
            typedArray: TypedArray,
            defStyleAttr: Int,
            defStyleRes: Int) {
        viewPager2.saveAttributeDataForStyleable(
                context,
                styleable,
                attributeSet,
                typedArray,
                defStyleAttr,
                defStyleRes)
    }

    @JvmStatic
    fun m(
            appBarLayout: AppBarLayout,
            isCluster: Boolean) {
        appBarLayout.setKeyboardNavigationCluster(isCluster)
    }

    @JvmStatic
    fun m(
            bottomAppBar: BottomAppBar,
            color: Int) {
        // Sets the ambient shadow colour; the spot shadow colour is set separately below.
        bottomAppBar.setOutlineAmbientShadowColor(color)
    }

    @JvmStatic
    fun m(
            navigationBarItemView: NavigationBarItemView,
            useDefaultFocusHighlight: Boolean) {
        navigationBarItemView.setDefaultFocusHighlightEnabled(useDefaultFocusHighlight)
    }

    @JvmStatic
    fun m(
            textInputLayout: TextInputLayout,
            viewStructure: ViewStructure,
            flags: Int) {
        // Fills the autofill structure for the view itself; the virtual-structure variant comes
        // later.
        textInputLayout.onProvideAutofillStructure(viewStructure, flags)
    }

    @JvmStatic
    fun `m$1`() {}

    @JvmStatic
    fun `m$1`(
            bottomAppBar: BottomAppBar,
            color: Int) {
        bottomAppBar.setOutlineSpotShadowColor(color)
    }

    @JvmStatic
    fun `m$1`(
            textInputLayout: TextInputLayout,
            viewStructure: ViewStructure,
            flags: Int) {
        textInputLayout.onProvideAutofillVirtualStructure(viewStructure, flags)
    }

    @JvmStatic
    fun `m$2`() {}
}
